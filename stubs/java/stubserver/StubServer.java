// Stand-in for the company's server, for local runs and tests: serves the app's /api/Main/ calls from stubs/server-data.json, held in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Answers every GET the app makes under {@code /api/Main/} from the data file, filtered by the
 * query parameters, and stores what each POST carries. {@code GET /} is the app's connection
 * probe and answers 200. Nothing is written back to the data file.
 */
public final class StubServer {

    private static final String BASE = "/api/Main/";
    private static final Pattern VISIT_ID = Pattern.compile("V\\d+D\\d{8}");
    private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Fields of each POST, in the app's order: name:type[:ref]. Types: str (required), opt
     * (optional text), int (required), int0 (optional, empty = 0; ref checked only when not 0),
     * bool (true/false/1/0), visitId (V&lt;template&gt;D&lt;yyyyMMdd&gt;), base64, date (MM/dd/yyyy or ISO).
     * A ref names a data collection (its key field is in REF_KEYS) or one of zone, newOutlet,
     * contractor, newSupplier.
     */
    private static final Map<String, String> POSTS = new LinkedHashMap<>();
    private static final Map<String, String> REF_KEYS = new LinkedHashMap<>();

    static {
        POSTS.put("PostComment", "CommentId:str CommentDriver:int:drivers CommentDate:str CommentDescription:opt");
        POSTS.put("PostNewOutlet_new", "NewOutletId:str NewOutletName:str NewOutletOwnerName:opt NewOutletPhone:opt"
                + " NewOutletCellPhone:opt NewOutletAddress:opt NewOutletCategoryId:int0:subCategories"
                + " NewOutletZoneId:int:zone NewOutletSequence:int0 NewOutletClassId:int0:classes"
                + " NewOutletNumberOfChairs:int0 NewOutletContractor:int0 NewOutletGovernorateId:int0:governorates"
                + " NewOutletDistrictId:int0:districts NewNumberofShishaMen:int0 NewExclusivityOutlet:bool");
        POSTS.put("PostNewOutlet", "NewOutletId:str NewOutletName:str NewOutletOwnerName:opt NewOutletPhone:opt"
                + " NewOutletCellPhone:opt NewOutletAddress:opt NewOutletCategoryId:int0:subCategories"
                + " NewOutletSupplier:opt NewOutletZoneId:int:zone NewOutletSequence:int0 NewOutletClassId:int0:classes");
        POSTS.put("PostNewContractor", "NewContractorId:str NewContractorName:str NewContractorPhone:opt"
                + " NewContractorCompany:opt NewContractorAddress:opt");
        POSTS.put("PostNewOutletContractor", "Id:opt OutletId:str:newOutlet ContractorId:str:contractor");
        POSTS.put("PostNewSupplier_new", "NewSupplierId:str NewSupplierName:str NewSupplierType:int:supplierTypes"
                + " NewSupplierPhone:opt NewSupplierCompany:opt NewSupplierAddress:opt");
        POSTS.put("PostNewContractorSupplier", "Id:opt ContractorId:str:contractor SupplierId:str:newSupplier");
        POSTS.put("PostNewOutletSupplier_new", "Id:opt OutletId:str:newOutlet SupplierId:str:newSupplier");
        POSTS.put("PostOutletCategoryUpdate", "OutletCategoryId:opt OutletCategoryOutlet:int:outlets"
                + " OutletCategoryCategory:int:subCategories");
        POSTS.put("PostDeletedPOSMaterial", "DeletedPOSMaterialId:opt DeletedPOSMaterialPOSMaterial:int:posMaterials"
                + " DeletedPOSMaterialOutlet:int:outlets DeletedPOSMaterialAmount:int DeletedPOSMaterialDate:str"
                + " DeletedPOSMaterialDriver:int:drivers");
        POSTS.put("PostRouteWorking", "RouteId:int:routes RouteEndingDate:date");
        POSTS.put("PostDeletedOutlet", "DeletedOutletId:int:outlets DeletedOutletDriver:int:drivers DeletedOutletDate:opt");
        POSTS.put("PostImage", "ImageId:str ImageComment:opt ImageOutlet:int0:outlets ImageBase64:base64 ImagePath:opt"
                + " ImageDriver:int:drivers ImageDate:str");
        POSTS.put("postOutletVisit", "VisitPK:opt VisitId:visitId VisitOutlet:int:outlets VisitDriver:int:drivers"
                + " VisitDate:opt VisitTimeIn:opt VisitTimeOut:opt VisitStatus:int:visitStatuses VisitStatusComment:opt"
                + " VisitGPSLattIn:opt VisitGPSLattOut:opt VisitGPSLongIn:opt VisitGPSLongOut:opt VisitComment:opt"
                + " VisitRoute:int:routes VisitSequence:int0 VisitVisited:bool VsitBarcodeReason:int0:barcodeReasons");
        POSTS.put("PostStockQuantity", "StockQuantityId:str StockQuantityVisit:visitId StockQuantityCigarette:int:products"
                + " StockQuantityAmount:int StockQuantityComment:opt");
        POSTS.put("PostPOSMaterialVisit", "POSMaterialVisitId:str POSMaterialVisitVisit:visitId"
                + " POSMaterialVisitMaterial:int:posMaterials POSMaterialVisitStatus:int:posMaterialStatuses"
                + " POSMaterialVisitComment:opt POSMaterialVisitVisibilityCompliance:bool");
        POSTS.put("PostDelivery", "DeliveryId:str DeliveryDeliverable:int:deliverables DeliveryOutlet:int:outlets"
                + " DeliveryVisit:visitId DeliveryAmount:int");
        POSTS.put("PostSale", "SalesId:str SalesOutlet:int:outlets SalesVisit:visitId SalesProduct:int:products"
                + " SalesAmount:int SalesDate:str");
        POSTS.put("PostDismissSale", "DismissSalesId:str DismissSalesVisit:visitId DismissSalesProduct:int:products"
                + " DismissSalesReasonId:int:dismissSalesReasons");
        POSTS.put("PostVisibility", "VisibilityId:str VisibilityVisit:visitId VisibilityProduct:int:products"
                + " VisibilityIn:int VisibilityOut:int");
        POSTS.put("PostNewPOSMaterial", "NewOutletPOSMaterialId:opt NewOutletPOSMaterialOutlet:int:outlets"
                + " NewOutletPOSMaterialPOSMaterial:int:posMaterials NewOutletPOSMaterialCount:int"
                + " NewOutletPOSMaterialDate:str NewOutletPOSMaterialDriver:int:drivers");
        POSTS.put("PostPOSImage", "POSImageId:str OutletId:int:outlets POSId:int:posMaterials POSImagePath:opt"
                + " VisitId:visitId ImageBase64:base64");
        POSTS.put("PostDeviceToken", "DeviceTokenValue:str DeviceTokenUserId:int:drivers DeviceTokenRoleType:int"
                + " OldToken:opt isSent:opt");

        REF_KEYS.put("drivers", "DriverId");
        REF_KEYS.put("outlets", "OutletId");
        REF_KEYS.put("routes", "RouteId");
        REF_KEYS.put("subCategories", "SubCategoryId");
        REF_KEYS.put("classes", "ClassId");
        REF_KEYS.put("governorates", "GovernorateId");
        REF_KEYS.put("districts", "DistrictId");
        REF_KEYS.put("supplierTypes", "SupplierTypeId");
        REF_KEYS.put("posMaterials", "POSMaterialId");
        REF_KEYS.put("posMaterialStatuses", "POSMaterialStatusId");
        REF_KEYS.put("visitStatuses", "VisitStatusId");
        REF_KEYS.put("barcodeReasons", "BarcodeReasonId");
        REF_KEYS.put("products", "CigarettesId");
        REF_KEYS.put("deliverables", "DeliverableId");
        REF_KEYS.put("dismissSalesReasons", "DismissSalesReasonId");
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, List<Map<String, String>>> postedLog = new LinkedHashMap<>();
    private final Map<String, Integer> refusals = new LinkedHashMap<>();
    private volatile boolean verbose;

    private StubServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    /** Loads the data file and listens on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port, Path dataFile) {
        try {
            JsonObject data;
            try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StubServer server = new StubServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's PublicIP for this server, e.g. http://127.0.0.1:8714 (the API is under /api/Main/). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every accepted POST to that method, in arrival order, as the fields it carried (copies). */
    public synchronized List<Map<String, String>> posted(String method) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : postedLog.getOrDefault(method, Collections.emptyList()))
            out.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return Collections.unmodifiableList(out);
    }

    /** Answers false to the next times posts to that method, as a server that cannot store them does. */
    public synchronized void refuse(String method, int times) {
        refusals.put(method, times);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8714;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server-data.json");
        StubServer server = start(port, file);
        server.verbose = true;
        System.out.println("Stand-in server on " + server.baseUrl() + BASE + " (data " + file + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (verbose) System.out.println(method + " " + ex.getRequestURI());
            if (path.equals("/") || path.isEmpty()) {
                send(ex, 200, "OK");
            } else if (!path.startsWith(BASE)) {
                send(ex, 404, "Not found");
            } else {
                String name = path.substring(BASE.length());
                if (method.equals("GET")) {
                    String body = get(name, query(ex.getRequestURI().getRawQuery()));
                    send(ex, body == null ? 404 : 200, body == null ? "[]" : body);
                } else if (method.equals("POST") && POSTS.containsKey(name)) {
                    byte[] raw = ex.getRequestBody().readAllBytes();
                    Map<String, String> fields = parseBody(raw, ex.getRequestHeaders().getFirst("Content-Type"));
                    if (fields == null && verbose) System.out.println("  refused " + name + ": body is not form or JSON");
                    boolean ok = fields != null && post(name, fields);
                    send(ex, 200, ok ? "true" : "false");
                } else {
                    send(ex, method.equals("POST") ? 404 : 405, "false");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "false");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = decodeForm(raw, StandardCharsets.UTF_8);
        return q == null ? new LinkedHashMap<>() : q;
    }

    /** null when the text is not valid form encoding (e.g. a stray %). */
    private static Map<String, String> decodeForm(String raw, Charset cs) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
            }
        } catch (IllegalArgumentException bad) {
            return null;
        }
        return out;
    }

    /** Form bodies (ISO-8859-1 unless a charset is given, as the app sends them) or a JSON object. */
    private static Map<String, String> parseBody(byte[] raw, String contentType) {
        String ct = contentType == null ? "" : contentType.toLowerCase();
        Charset cs = StandardCharsets.ISO_8859_1;
        int at = ct.indexOf("charset=");
        if (at >= 0) {
            try {
                cs = Charset.forName(ct.substring(at + 8).split(";")[0].trim().replace("\"", ""));
            } catch (RuntimeException ignored) {
                // keep ISO-8859-1
            }
        }
        String text = new String(raw, ct.contains("json") && at < 0 ? StandardCharsets.UTF_8 : cs);
        if (ct.contains("json") || text.trim().startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) return null;
                Map<String, String> out = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    JsonElement v = f.getValue();
                    out.put(f.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return out;
            } catch (RuntimeException bad) {
                return null;
            }
        }
        return decodeForm(text, cs);
    }

    // ---------------------------------------------------------------- GET

    private synchronized String get(String name, Map<String, String> q) {
        switch (name) {
            case "GetDrivers": return all("drivers");
            case "GetOptions": return all("options");
            case "GetRouteType": return all("routeTypes");
            case "GetSubCategories": return all("subCategories");
            case "GetClasses": return all("classes");
            case "GetSupplierType": return all("supplierTypes");
            case "GetSuppliers": return all("suppliers");
            case "GetPOSMaterials": return all("posMaterials");
            case "GetPOSMaterialStatus": return all("posMaterialStatuses");
            case "GetVisitStatuses": return all("visitStatuses");
            case "GetDismissSalesReasons": return all("dismissSalesReasons");
            case "GetBarcodeReasons": return all("barcodeReasons");
            case "GetDeliverables": return all("deliverables");
            case "GetAllProducts": return all("products");
            case "GetPlanogram": return all("planograms");
            case "GetPlanoDesign": return all("planoDesigns");
            case "GetGovernorateWithDriver": return all("governoratesWithDrivers");
            case "GetGovernorate": return all("governorates");
            case "GetDistrict": return all("districts");
            case "GetUserLoginInfo": {
                boolean ok = false;
                for (JsonObject u : list("adminUsers"))
                    ok |= q.containsKey("username") && q.get("username").equals(str(u, "username"))
                            && q.containsKey("password") && q.get("password").equals(str(u, "password"));
                JsonObject o = new JsonObject();
                o.addProperty("Succeeded", ok);
                return o.toString();
            }
            case "GetRouteCount": {
                JsonObject o = new JsonObject();
                o.addProperty("Routecount", openRoute(param(q, "driverID"), param(q, "RouteFinished")) == null ? 0 : 1);
                return o.toString();
            }
            case "GetRoute": {
                JsonObject r = openRoute(param(q, "driverID"), param(q, "RouteFinished"));
                return r == null ? JsonNull.INSTANCE.toString() : r.toString();
            }
            case "GetVisitTemplates": return json(templates(param(q, "visitTemplateRoute")));
            case "GetVisitStart": return where("visitStarts", "VisitStartRoute", param(q, "visitStartRoute"));
            case "GetVisualPOSMaterial": return where("visualPOSMaterials", "VisualPOSMaterialVisual", param(q, "visualID"));
            case "GetVisualByRouteID": return json(visualsOfRoute(param(q, "routeID")));
            case "GetProducts": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject p : list("products"))
                    if (is(p, "CigarettesCompany", ownCompany())) out.add(p);
                return json(out);
            }
            case "GetOutletInfosByZoneId": return json(zoneOutlets(param(q, "zoneID")));
            case "GetOutletPOSMaterial": return json(ofZoneOutlets("outletPOSMaterials", "OutletPOSMaterialOutlet", param(q, "zoneID")));
            case "GetContracts": return json(ofZoneOutlets("contracts", "ContractOutlet", param(q, "zoneID")));
            case "GetVisits": return json(visits(param(q, "driverID"), param(q, "routeID")));
            default: return null;
        }
    }

    /** The driver's open route (RouteEndingDate null, Active), leaving out the one the app reports finished. */
    private JsonObject openRoute(Integer driverId, Integer finishedRouteId) {
        if (driverId == null) return null;
        for (JsonObject r : list("routes"))
            if (is(r, "RouteDriver", driverId) && isOpen(r) && !is(r, "RouteId", finishedRouteId)) return r;
        return null;
    }

    private static boolean isOpen(JsonObject route) {
        JsonElement end = route.get("RouteEndingDate");
        return (end == null || end.isJsonNull()) && (!route.has("Active") || bool(route, "Active"));
    }

    /** Templates of a route template, by sequence, without deleted outlets. */
    private List<JsonObject> templates(Integer routeTemplate) {
        List<JsonObject> out = new ArrayList<>();
        if (routeTemplate == null) return out;
        for (JsonObject t : list("visitTemplates"))
            if (is(t, "VisitTemplateRoute", routeTemplate) && !isDeleted(intOf(t, "VisitTemplateOutlet"))) out.add(t);
        out.sort(Comparator.comparingInt(t -> intOr0(t, "VisitTemplateSequence")));
        return out;
    }

    private List<JsonObject> visualsOfRoute(Integer routeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject link : list("routeVisuals"))
            if (routeId != null && is(link, "RouteId", routeId)) {
                JsonObject v = find("visuals", "VisualId", intOf(link, "VisualId"));
                if (v != null) out.add(v);
            }
        return out;
    }

    private List<JsonObject> zoneOutlets(Integer zone) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list("outlets"))
            if (zone != null && is(o, "OutletZone", zone) && !isDeleted(intOf(o, "OutletId"))) out.add(o);
        return out;
    }

    private List<JsonObject> ofZoneOutlets(String collection, String outletField, Integer zone) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject o : zoneOutlets(zone)) ids.add(intOf(o, "OutletId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : list(collection))
            if (ids.contains(intOf(x, outletField))) out.add(x);
        return out;
    }

    /**
     * For the driver's open route: one visit per template for today, V&lt;templateId&gt;D&lt;yyyyMMdd&gt;,
     * the stored one where it was posted, else a fresh one as the app would make it (status 1, not
     * visited). Templates are chosen as the app's own generation does: visual route types keep
     * outlets holding a material of the route's first visual, rental types outlets with an
     * existing contract. Any other route: the stored visits of that driver and route.
     */
    private List<JsonObject> visits(Integer driverId, Integer routeId) {
        List<JsonObject> out = new ArrayList<>();
        if (driverId == null || routeId == null) return out;
        JsonObject route = find("routes", "RouteId", routeId);
        boolean current = route != null && is(route, "RouteDriver", driverId) && isOpen(route);
        String today = LocalDate.now().format(YYYYMMDD);
        Set<String> ids = new HashSet<>();
        if (current) {
            for (JsonObject t : visitTemplates(route, driverId)) {
                String id = "V" + intOf(t, "VisitTemplateId") + "D" + today;
                if (!ids.add(id)) continue;
                JsonObject stored = findVisit(id);
                out.add(stored != null && is(stored, "VisitRoute", routeId) ? stored : freshVisit(id, t, driverId, routeId));
            }
        }
        for (JsonObject v : list("visits"))
            if (is(v, "VisitDriver", driverId) && is(v, "VisitRoute", routeId) && !ids.contains(str(v, "VisitId"))
                    && (!current || String.valueOf(str(v, "VisitId")).endsWith("D" + today))) out.add(v);
        out.sort(Comparator.comparingInt(v -> intOr0(v, "VisitSequence")));
        return out;
    }

    private List<JsonObject> visitTemplates(JsonObject route, int driverId) {
        JsonObject type = find("routeTypes", "RouteTypeId", intOf(route, "RouteType"));
        boolean visual = type != null && bool(type, "RouteTypeVisuals");
        boolean rental = type != null && bool(type, "RouteTypeRental");
        List<JsonObject> all = templates(intOf(route, "RouteTemplate"));
        if (!visual && !rental) return all;
        JsonObject driver = find("drivers", "DriverId", driverId);
        Set<Integer> zone = new HashSet<>();
        for (JsonObject o : zoneOutlets(driver == null ? null : intOf(driver, "DriverZone"))) zone.add(intOf(o, "OutletId"));
        Set<Integer> allowed = new HashSet<>();
        if (visual) {
            List<JsonObject> visuals = visualsOfRoute(intOf(route, "RouteId"));
            Set<Integer> materials = new HashSet<>();
            if (!visuals.isEmpty())
                for (JsonObject m : list("visualPOSMaterials"))
                    if (is(m, "VisualPOSMaterialVisual", intOf(visuals.get(0), "VisualId")))
                        materials.add(intOf(m, "VisualPOSMaterialPOSMaterial"));
            for (JsonObject m : list("outletPOSMaterials"))
                if (materials.contains(intOf(m, "OutletPOSMaterialPOSMaterial"))) allowed.add(intOf(m, "OutletPOSMaterialOutlet"));
        } else {
            for (JsonObject c : list("contracts"))
                if (bool(c, "ContractExist")) allowed.add(intOf(c, "ContractOutlet"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : all) {
            Integer outlet = intOf(t, "VisitTemplateOutlet");
            if (zone.contains(outlet) && allowed.contains(outlet)) out.add(t);
        }
        return out;
    }

    private static JsonObject freshVisit(String id, JsonObject template, int driverId, int routeId) {
        JsonObject v = new JsonObject();
        v.addProperty("VisitId", id);
        v.addProperty("VisitOutlet", intOr0(template, "VisitTemplateOutlet"));
        v.addProperty("VisitDriver", driverId);
        v.addProperty("VisitDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        v.addProperty("VisitTimeIn", "");
        v.addProperty("VisitTimeOut", "");
        v.addProperty("VisitStatus", 1);
        v.addProperty("VisitStatusComment", "");
        v.addProperty("VisitGPSLattIn", "");
        v.addProperty("VisitGPSLattOut", "");
        v.addProperty("VisitGPSLongIn", "");
        v.addProperty("VisitGPSLongOut", "");
        v.addProperty("VisitComment", "");
        v.addProperty("VisitRoute", routeId);
        v.addProperty("VisitSequence", intOr0(template, "VisitTemplateSequence"));
        v.addProperty("VisitVisited", false);
        v.addProperty("VisitBarcodeReason", 0);
        return v;
    }

    private int ownCompany() {
        for (JsonObject o : list("options"))
            if ("CigarettesCompany".equals(str(o, "OptionName"))) {
                Integer v = parseInt(str(o, "OptionValue"));
                if (v != null) return v;
            }
        return 163;
    }

    private boolean isDeleted(Integer outletId) {
        return outletId != null && find("deletedOutlets", "OutletId", outletId) != null;
    }

    // ---------------------------------------------------------------- POST

    private synchronized boolean post(String method, Map<String, String> rec) {
        if (refusals.getOrDefault(method, 0) > 0) {
            refusals.merge(method, -1, Integer::sum);
            return false;
        }
        if (method.equals("postOutletVisit") && !rec.containsKey("VsitBarcodeReason") && rec.containsKey("VisitBarcodeReason"))
            rec.put("VsitBarcodeReason", rec.get("VisitBarcodeReason"));
        for (String spec : POSTS.get(method).split(" ")) {
            String[] p = spec.split(":");
            String problem = check(rec.getOrDefault(p[0], "").trim(), p[1], p.length > 2 ? p[2] : null);
            if (problem != null) {
                if (verbose) System.out.println("  refused " + method + ": " + p[0] + " " + problem);
                return false;
            }
        }
        List<Map<String, String>> log = postedLog.computeIfAbsent(method, k -> new ArrayList<>());
        // These two add or subtract; the app may send the same row more than once.
        boolean repeat = (method.equals("PostDeletedPOSMaterial") || method.equals("PostNewPOSMaterial")) && log.contains(rec);
        if (!repeat && !apply(method, rec)) {
            if (verbose) System.out.println("  refused " + method + ": refers to nothing it can change");
            return false;
        }
        log.add(new LinkedHashMap<>(rec));
        return true;
    }

    /** null when the value fits its type and reference, else the reason. */
    private String check(String v, String type, String ref) {
        switch (type) {
            case "opt": return null;
            case "str": return v.isEmpty() ? "missing" : ref == null || exists(ref, v) ? null : "refers to nothing";
            case "int":
            case "int0": {
                if (v.isEmpty()) return type.equals("int0") ? null : "missing";
                Integer i = parseInt(v);
                if (i == null) return "not an integer";
                if (ref == null || (type.equals("int0") && i == 0)) return null;
                return exists(ref, i) ? null : "refers to nothing";
            }
            case "bool": return parseBool(v) == null ? "not a boolean" : null;
            case "visitId": return VISIT_ID.matcher(v).matches() ? null : "not V<template>D<yyyyMMdd>";
            case "date": return isoDate(v) == null ? "not a date" : null;
            case "base64": {
                String s = v.replaceAll("\\s", "");
                if (s.isEmpty()) return "missing";
                try {
                    Base64.getDecoder().decode(s);
                    return null;
                } catch (IllegalArgumentException e) {
                    return "not Base64";
                }
            }
            default: throw new IllegalStateException(type);
        }
    }

    private boolean exists(String ref, Object value) {
        Integer i = value instanceof Integer ? (Integer) value : parseInt(String.valueOf(value));
        switch (ref) {
            case "zone":
                for (JsonObject d : list("drivers")) if (is(d, "DriverZone", i)) return true;
                for (JsonObject o : list("outlets")) if (is(o, "OutletZone", i)) return true;
                return false;
            case "newOutlet":
                return findStr("newOutletIds", "NewOutletId", String.valueOf(value)) != null
                        || (i != null && find("outlets", "OutletId", i) != null);
            case "newSupplier":
                return findStr("newSupplierIds", "NewSupplierId", String.valueOf(value)) != null
                        || (i != null && find("suppliers", "SupplierId", i) != null);
            case "contractor":
                for (Map<String, String> c : postedLog.getOrDefault("PostNewContractor", Collections.emptyList()))
                    if (String.valueOf(value).equals(c.get("NewContractorId"))) return true;
                return false;
            default:
                return i != null && find(ref, REF_KEYS.get(ref), i) != null;
        }
    }

    /** What a POST changes in the data; false if it refers to nothing it can change. */
    private boolean apply(String method, Map<String, String> rec) {
        switch (method) {
            case "postOutletVisit": {
                JsonObject route = find("routes", "RouteId", parseInt(rec.get("VisitRoute")));
                if (!is(route, "RouteDriver", parseInt(rec.get("VisitDriver")))) return false;
                JsonObject v = new JsonObject();
                v.addProperty("VisitId", rec.get("VisitId").trim());
                v.addProperty("VisitOutlet", parseInt(rec.get("VisitOutlet")));
                v.addProperty("VisitDriver", parseInt(rec.get("VisitDriver")));
                for (String f : new String[]{"VisitDate", "VisitTimeIn", "VisitTimeOut"})
                    v.addProperty(f, rec.getOrDefault(f, ""));
                v.addProperty("VisitStatus", parseInt(rec.get("VisitStatus")));
                for (String f : new String[]{"VisitStatusComment", "VisitGPSLattIn", "VisitGPSLattOut",
                        "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment"})
                    v.addProperty(f, rec.getOrDefault(f, ""));
                v.addProperty("VisitRoute", parseInt(rec.get("VisitRoute")));
                v.addProperty("VisitSequence", intOrZero(rec.get("VisitSequence")));
                v.addProperty("VisitVisited", parseBool(rec.get("VisitVisited").trim()));
                v.addProperty("VisitBarcodeReason", intOrZero(rec.get("VsitBarcodeReason")));
                JsonArray visits = array("visits");
                JsonObject old = findVisit(v.get("VisitId").getAsString());
                if (old != null) visits.remove(old);
                visits.add(v);
                return true;
            }
            case "PostRouteWorking": {
                JsonObject route = find("routes", "RouteId", parseInt(rec.get("RouteId")));
                route.addProperty("RouteEndingDate", isoDate(rec.get("RouteEndingDate").trim()));
                return true;
            }
            case "PostNewOutlet_new":
            case "PostNewOutlet": {
                String newId = rec.get("NewOutletId").trim();
                JsonObject outlet = byDeviceId("outlets", "OutletId", "newOutletIds", "NewOutletId", newId);
                outlet.addProperty("OutletName", rec.get("NewOutletName").trim());
                outlet.addProperty("OutletOwnerName", rec.getOrDefault("NewOutletOwnerName", ""));
                outlet.addProperty("OutletPhone", rec.getOrDefault("NewOutletPhone", ""));
                outlet.addProperty("OutletCellPhone", rec.getOrDefault("NewOutletCellPhone", ""));
                outlet.addProperty("OutletAddress", rec.getOrDefault("NewOutletAddress", ""));
                outlet.addProperty("OutletSubCategory", intOrZero(rec.get("NewOutletCategoryId")));
                outlet.addProperty("OutletZone", parseInt(rec.get("NewOutletZoneId")));
                outlet.addProperty("OutletClassId", intOrZero(rec.get("NewOutletClassId")));
                return true;
            }
            case "PostNewSupplier_new": {
                String newId = rec.get("NewSupplierId").trim();
                JsonObject supplier = byDeviceId("suppliers", "SupplierId", "newSupplierIds", "NewSupplierId", newId);
                supplier.addProperty("SupplierName", rec.get("NewSupplierName").trim());
                supplier.addProperty("SupplierType", parseInt(rec.get("NewSupplierType")));
                return true;
            }
            case "PostOutletCategoryUpdate": {
                JsonObject outlet = find("outlets", "OutletId", parseInt(rec.get("OutletCategoryOutlet")));
                outlet.addProperty("OutletSubCategory", parseInt(rec.get("OutletCategoryCategory")));
                return true;
            }
            case "PostDeletedPOSMaterial": {
                JsonObject held = outletMaterial(parseInt(rec.get("DeletedPOSMaterialOutlet")),
                        parseInt(rec.get("DeletedPOSMaterialPOSMaterial")));
                if (held == null) return false;
                int left = intOr0(held, "OutletPOSMaterialCount") - parseInt(rec.get("DeletedPOSMaterialAmount"));
                held.addProperty("OutletPOSMaterialCount", Math.max(0, left));
                return true;
            }
            case "PostNewPOSMaterial": {
                Integer outlet = parseInt(rec.get("NewOutletPOSMaterialOutlet"));
                Integer material = parseInt(rec.get("NewOutletPOSMaterialPOSMaterial"));
                JsonObject held = outletMaterial(outlet, material);
                if (held == null) {
                    held = new JsonObject();
                    held.addProperty("OutletPOSMaterialId", nextId("outletPOSMaterials", "OutletPOSMaterialId"));
                    held.addProperty("OutletPOSMaterialOutlet", outlet);
                    held.addProperty("OutletPOSMaterialPOSMaterial", material);
                    held.addProperty("OutletPOSMaterialCount", 0);
                    array("outletPOSMaterials").add(held);
                }
                held.addProperty("OutletPOSMaterialCount",
                        intOr0(held, "OutletPOSMaterialCount") + parseInt(rec.get("NewOutletPOSMaterialCount")));
                return true;
            }
            case "PostDeletedOutlet": {
                Integer outlet = parseInt(rec.get("DeletedOutletId"));
                if (!isDeleted(outlet)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("OutletId", outlet);
                    d.addProperty("DeletedOutletDriver", parseInt(rec.get("DeletedOutletDriver")));
                    d.addProperty("DeletedOutletDate", rec.getOrDefault("DeletedOutletDate", ""));
                    array("deletedOutlets").add(d);
                }
                return true;
            }
            case "PostDeviceToken": {
                int user = parseInt(rec.get("DeviceTokenUserId"));
                int role = parseInt(rec.get("DeviceTokenRoleType"));
                String old = rec.getOrDefault("OldToken", "").trim();
                JsonArray tokens = array("deviceTokens");
                for (JsonObject t : list("deviceTokens"))
                    if ((is(t, "DeviceTokenUserId", user) && is(t, "DeviceTokenRoleType", role))
                            || (!old.isEmpty() && old.equals(str(t, "DeviceTokenValue")))) tokens.remove(t);
                JsonObject t = new JsonObject();
                t.addProperty("DeviceTokenUserId", user);
                t.addProperty("DeviceTokenRoleType", role);
                t.addProperty("DeviceTokenValue", rec.get("DeviceTokenValue").trim());
                tokens.add(t);
                return true;
            }
            default:
                return true; // kept in the posted log only
        }
    }

    private JsonObject outletMaterial(Integer outlet, Integer material) {
        for (JsonObject m : list("outletPOSMaterials"))
            if (is(m, "OutletPOSMaterialOutlet", outlet) && is(m, "OutletPOSMaterialPOSMaterial", material)) return m;
        return null;
    }

    /** MM/dd/yyyy (the app's format) or yyyy-MM-dd[...], as yyyy-MM-ddT00:00:00; null if neither. */
    private static String isoDate(String v) {
        for (String f : new String[]{"M/d/yyyy", "yyyy-M-d"}) {
            try {
                String s = f.startsWith("y") && v.length() > 10 ? v.substring(0, 10) : v;
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(f)) + "T00:00:00";
            } catch (RuntimeException ignored) {
                // try the next format
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray array(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(name, e);
        }
        return e.getAsJsonArray();
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name))
            if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private String all(String name) {
        return array(name).toString();
    }

    private String where(String name, String field, Integer value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name))
            if (value != null && is(o, field, value)) out.add(o);
        return json(out);
    }

    private static String json(List<JsonObject> objects) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objects) a.add(o);
        return a.toString();
    }

    /** The record that an id made on the device was stored as; made, with its link, on its first post. */
    private JsonObject byDeviceId(String list, String key, String links, String linkKey, String deviceId) {
        JsonObject link = findStr(links, linkKey, deviceId);
        JsonObject rec = link == null ? null : find(list, key, intOf(link, key));
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty(key, nextId(list, key));
            array(list).add(rec);
            JsonObject l = new JsonObject();
            l.addProperty(linkKey, deviceId);
            l.addProperty(key, intOf(rec, key));
            array(links).add(l);
        }
        return rec;
    }

    private JsonObject find(String name, String field, Integer value) {
        if (value == null) return null;
        for (JsonObject o : list(name)) if (is(o, field, value)) return o;
        return null;
    }

    private JsonObject findStr(String name, String field, String value) {
        for (JsonObject o : list(name)) if (value.equals(str(o, field))) return o;
        return null;
    }

    private JsonObject findVisit(String visitId) {
        return findStr("visits", "VisitId", visitId);
    }

    private int nextId(String name, String field) {
        int max = 0;
        for (JsonObject o : list(name)) max = Math.max(max, intOr0(o, field));
        return max + 1;
    }

    private static Integer param(Map<String, String> q, String name) {
        return parseInt(q.get(name));
    }

    private static boolean is(JsonObject o, String field, Integer value) {
        Integer v = o == null ? null : intOf(o, field);
        return v != null && v.equals(value);
    }

    private static Integer intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : parseInt(e.getAsString());
    }

    private static int intOr0(JsonObject o, String field) {
        Integer v = intOf(o, field);
        return v == null ? 0 : v;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : Boolean.TRUE.equals(parseBool(p.getAsString()));
    }

    private static Integer parseInt(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s);
                return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (int) d : null;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    private static int intOrZero(String s) {
        Integer v = parseInt(s);
        return v == null ? 0 : v;
    }

    private static Boolean parseBool(String s) {
        if (s == null) return null;
        switch (s.trim().toLowerCase()) {
            case "true": case "1": return true;
            case "false": case "0": return false;
            default: return null;
        }
    }
}
