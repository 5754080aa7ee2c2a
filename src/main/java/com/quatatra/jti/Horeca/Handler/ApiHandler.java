/*
 * Moves data between a remote web API under publicIp and a local database reached through
 * DbHandler. The GetAndStore methods each issue one GET through JsonHandler.GET with the apikey
 * query parameter, parse the body with org.json, turn each element into a model object with Gson,
 * and pass its fields as strings to DbHandler.InsertQuery, with boolean fields written as 1 or 0.
 * The post methods go the other way: they read rows through a DbHandler cursor, send them one at a
 * time as a form or JSON POST, and stop at the first refusal or error. Most of the table-driven
 * post methods delete a row once the server answers true, so a later call resends only what is
 * left. All requests share the static publicIp base and API_KEY, and the context field is used
 * only to build the DbHandler that the GetAndStore methods write through.
 */
package com.quatatra.jti.Horeca.Handler;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import com.quatatra.jti.Horeca.DataBase.AllCigarettes;
import com.quatatra.jti.Horeca.DataBase.AllPOSMaterial;
import com.quatatra.jti.Horeca.DataBase.BarcodeReason;
import com.quatatra.jti.Horeca.DataBase.Cigarettes;
import com.quatatra.jti.Horeca.DataBase.Contract;
import com.quatatra.jti.Horeca.DataBase.Deliverable;
import com.quatatra.jti.Horeca.DataBase.DismissSalesReason;
import com.quatatra.jti.Horeca.DataBase.District;
import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.DataBase.Governorate;
import com.quatatra.jti.Horeca.DataBase.GovernorateWithDriver;
import com.quatatra.jti.Horeca.DataBase.Outlet;
import com.quatatra.jti.Horeca.DataBase.OutletPOSMaterial;
import com.quatatra.jti.Horeca.DataBase.POSMaterialStatus;
import com.quatatra.jti.Horeca.DataBase.PlanoDesign;
import com.quatatra.jti.Horeca.DataBase.Planogram;
import com.quatatra.jti.Horeca.DataBase.Route;
import com.quatatra.jti.Horeca.DataBase.RouteCount;
import com.quatatra.jti.Horeca.DataBase.RouteType;
import com.quatatra.jti.Horeca.DataBase.StaticOption;
import com.quatatra.jti.Horeca.DataBase.SubCategory;
import com.quatatra.jti.Horeca.DataBase.Supplier;
import com.quatatra.jti.Horeca.DataBase.SupplierType;
import com.quatatra.jti.Horeca.DataBase.Visit;
import com.quatatra.jti.Horeca.DataBase.VisitStart;
import com.quatatra.jti.Horeca.DataBase.VisitStatus;
import com.quatatra.jti.Horeca.DataBase.VisitTemplate;
import com.quatatra.jti.Horeca.DataBase.Visual;
import com.quatatra.jti.Horeca.DataBase.VisualPOSMaterial;
import com.quatatra.jti.Horeca.Model.POSMaterialVisit;
import com.quatatra.jti.Horeca.Services.Token;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandler {

    /**
     * Appended as the apikey query parameter to every GET built in this class; the POST methods
     * add it nowhere themselves, neither in the URL nor in the body.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Handed to each DbHandler that a GetAndStore method creates. The post methods receive a
     * DbHandler argument instead and never read this field. The no-argument constructor leaves it
     * null.
     */
    Context context;
    /**
     * Base URL that every request path is appended to directly, so publicIp plus "postOutletVisit"
     * is the full target of that call. It is computed once, when the class is initialised, from
     * GlobalOptionsHandler.PublicIP. Because the field is public, static and not final, any later
     * assignment changes the base for every instance at once.
     */
    public static String publicIp=GlobalOptionsHandler.PublicIP+ "/api/Main/";
    public boolean dohold = true;

    /**
     * Leaves context null. This form suits GetDrivers, AdminLogin and the post methods, none of
     * which builds a DbHandler from the context.
     */
    public ApiHandler(){

    }

    /**
     * Use this form before calling any GetAndStore method, since those build their DbHandler from
     * the stored Context.
     */
    public ApiHandler(Context context) {
        this.context=context;
    }

    /**
     * Returns the drivers without touching the database. A body that is not a JSON array gives an
     * empty list rather than null. An element that is not a JSON object is logged and skipped, so
     * a three-element reply with one bad entry yields two drivers. Gson's exceptions are unchecked
     * and are not caught here, so a malformed object ends the method with that exception.
     */
    public List<Driver> GetDrivers() {
        List<Driver> DriverList = new ArrayList<>();
        JSONArray array=null;
        String Value = JsonHandler.GET(publicIp + "GetDrivers?apikey="+ API_KEY);
        Log.d("ola",publicIp);
        try {
            array = new JSONArray(Value);
        } catch (JSONException e) {
            Log.w("GetDrivers",e.getMessage());
            return DriverList;
        }

        for(int i =0;i<array.length();i++){
            try {
                DriverList.add(new Gson().fromJson(array.getJSONObject(i).toString(), Driver.class));
            } catch (JSONException e) {
                Log.w("GetDrivers",e.getMessage());
            }
        }
        return DriverList;
    }


    /**
     * Downloads all route types and writes one tbRouteType row per element. A body that is not a
     * JSON array makes the method return before the database is opened. If open() reports false,
     * the parsed array is dropped without any log entry. The nine flag fields are stored in the
     * listed order as the strings 1 or 0. A type with only RouteTypeSales true is therefore
     * written as 0,0,0,0,0,0,1,0,0 across the flag columns. The later loaders follow this same
     * fetch, parse and insert shape unless their own comment says otherwise.
     */
    public void GetAndStoreRouteTypes(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetRouteType?apikey="+API_KEY);
        RouteType Temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("ApiHandler:",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                // Only the JSONException from getJSONObject is caught for each element. A Gson
                // exception is unchecked, so it leaves the loop and the method, and the remaining
                // elements are not stored.
                try {
                    Temp = new Gson().fromJson(array.getJSONObject(i).toString(), RouteType.class);
                    ConnectionClass.InsertQuery("tbRouteType", new String[]{
                                    "RouteTypeId","RouteTypeName",
                                    "RouteTypeCheckStock","RouteTypeCheckPOSMaterial",
                                    "RouteTypePlanogram","RouteTypeDeliverables",
                                    "RouteTypeVisuals","RouteTypeOutletCategory",
                                    "RouteTypeSales","RouteTypeRental",
                                    "RouteTypeVisibility"}, new String[]{
                            String.valueOf(Temp.RouteTypeId),Temp.RouteTypeName,
                            String.valueOf(Temp.RouteTypeCheckStock?1:0),String.valueOf(Temp.RouteTypeCheckPOSMaterial?1:0),
                            String.valueOf(Temp.RouteTypePlanogram?1:0),String.valueOf(Temp.RouteTypeDeliverables?1:0),
                            String.valueOf(Temp.RouteTypeVisuals?1:0),String.valueOf(Temp.RouteTypeOutletCategory?1:0),
                            String.valueOf(Temp.RouteTypeSales?1:0),String.valueOf(Temp.RouteTypeRental?1:0),
                            String.valueOf(Temp.RouteTypeVisibility?1:0)
                    });

                } catch (JSONException e) {
                    Log.w("ApiHandler:",e.getMessage());
                }
            }
        }
    }

    /**
     * Expects a single JSON object for the given driver and finished value, and stores its
     * Routecount field as the only column of one tbRouteCount row. A reply that is a JSON array
     * fails the JSONObject parse, and the method returns without writing anything.
     */
    public void GetAndStoreRouteCount(int driverID,int RouteFinished){
        JSONObject TempObj =null;
        String TempObjString=JsonHandler.GET(publicIp+"GetRouteCount?driverID="+driverID+"&RouteFinished="+RouteFinished+"&apikey="+API_KEY);
        RouteCount route=null;
        try {
            TempObj=new JSONObject(TempObjString);
        } catch (JSONException e) {
            Log.w("GetAndStoreRouteCount",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            // The catch here takes Exception, so a Gson failure or anything InsertQuery throws is
            // logged rather than passed to the caller.
            try {
                route = new Gson().fromJson(TempObj.toString(), RouteCount.class);
                ConnectionClass.InsertQuery("tbRouteCount", new String[]{"RouteCount"},
                        new String[]{String.valueOf(route.Routecount)});
            }catch (Exception ex){
                Log.w("GetAndStoreRouteCount",ex.getMessage());
            }
        }

    }

    /**
     * Stores each district with its GovernorateId and with Active as 1 or 0.
     */
    public void GetAndStoreDistrict(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetDistrict?apikey="+API_KEY);
        District TempDistrict;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetDistrict",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    TempDistrict = new Gson().fromJson(array.getJSONObject(i).toString(), District.class);
                    ConnectionClass.InsertQuery("tbDistrict", new String[]{
                                    "DistrictId", "DistrictName",
                                    "GovernorateId", "Active"},
                            new String[]{
                                    String.valueOf(TempDistrict.DistrictId), TempDistrict.DistrictName,
                                    String.valueOf(TempDistrict.GovernorateId), String.valueOf(TempDistrict.Active ? 1 : 0)
                            });
                } catch (JSONException e) {
                    Log.w("GetDistrict",e.getMessage());
                }
            }
        }
    }

    /**
     * GovernorateCode is passed on as the string Gson read, so a code missing from the JSON
     * reaches InsertQuery as a Java null rather than as text.
     */
    public void GetAndStoreGovernorate(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetGovernorate?apikey="+API_KEY);
        Governorate TempGovernorate;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetGovernorate",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    TempGovernorate = new Gson().fromJson(array.getJSONObject(i).toString(), Governorate.class);
                    ConnectionClass.InsertQuery("tbGovernorate", new String[]{
                                    "GovernorateId", "GovernorateName",
                                    "GovernorateCode", "Active"},
                            new String[]{
                                    String.valueOf(TempGovernorate.GovernorateId), TempGovernorate.GovernorateName,
                                    TempGovernorate.GovernorateCode, String.valueOf(TempGovernorate.Active?1:0)
                            });

                } catch (JSONException e) {
                    Log.w("GetGovernorate",e.getMessage());
                }
            }
        }

    }

    /**
     * Stores the driver-to-governorate link rows. All three values are converted with
     * String.valueOf.
     */
    public void GetAndStoreGovernorateWithDriver(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetGovernorateWithDriver?apikey="+API_KEY);
        GovernorateWithDriver temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetGovernorateDriver",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), GovernorateWithDriver.class);
                    ConnectionClass.InsertQuery("tbGovernorateWithDriver", new String[]{
                                    "Id", "DriverId",
                                    "GovernorateId" },
                            new String[]{
                                    String.valueOf(temp.Id), String.valueOf(temp.DriverId),
                                    String.valueOf(temp.GovernorateId)

                            });
                } catch (JSONException e) {
                    Log.w("GetGovernorateDriver",e.getMessage());
                }
            }
        }

    }

    /**
     * Expects a single JSON object describing the route for this driver and finished value, and
     * writes one tbRoute row. The start and end dates go in as the strings Gson read, with no
     * reformatting. HasCommonDates and Active become 1 or 0. There is no try around the Gson call
     * or the insert, so their exceptions reach the caller instead of being logged.
     */
    public void GetAndStoreRoutes(int driverID,int routeFinished){
        JSONObject TempObj=null;
        String TempObjString=JsonHandler.GET(publicIp+"GetRoute?driverID="+driverID+"&RouteFinished="+routeFinished+"&apikey="+API_KEY);
        Route route=null;
        try {
            TempObj=new JSONObject(TempObjString);
        } catch (JSONException e) {
            Log.w("ApiHandler:",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            route = new Gson().fromJson(TempObj.toString(), Route.class);
            ConnectionClass.InsertQuery("tbRoute", new String[]{
                            "RouteId","RouteDriver",
                            "RouteStartingDate","RouteEndingDate",
                            "RouteTemplate","RouteType",
                            "HasCommonDates","Active"},
                    new String[]{
                            String.valueOf(route.RouteId),String.valueOf(route.RouteDriver),
                            route.RouteStartingDate,route.RouteEndingDate,
                            String.valueOf(route.RouteTemplate),String.valueOf(route.RouteType),
                            String.valueOf(route.HasCommonDates?1:0),String.valueOf(route.Active?1:0)
                    });
        }
    }

    /**
     * Loads the visit templates of one route, sent as the visitTemplateRoute parameter, as one
     * tbVisitTemplate row each. VisitTemplateDayofWeek and VisitTemplateSubRoute go in as the
     * strings read, and the other six fields are converted with String.valueOf.
     */
    public void GetAndStoreVisitTemplateRoutes(int visitTemplateRoute){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetVisitTemplates?visitTemplateRoute="+visitTemplateRoute+"&apikey="+API_KEY);
        VisitTemplate[] temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("VisitTemplateRoutes",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp=new VisitTemplate[array.length()];
                    temp[i] = new Gson().fromJson(array.getJSONObject(i).toString(), VisitTemplate.class);
                    ConnectionClass.InsertQuery("tbVisitTemplate", new String[]{
                                    "VisitTemplateId", "VisitTemplateOutlet",
                                    "VisitTemplateRoute", "VisitTemplateSequence",
                                    "VisitTemplateDayofWeek", "VisittemplateWeek",
                                    "VisitTemplateDay", "VisitTemplateSubRoute"},
                            new String[]{
                                    String.valueOf(temp[i].VisitTemplateId), String.valueOf(temp[i].VisitTemplateOutlet),
                                    String.valueOf(temp[i].VisitTemplateRoute),String.valueOf(temp[i].VisitTemplateSequence),
                                    temp[i].VisitTemplateDayofWeek,String.valueOf(temp[i].VisittemplateWeek),
                                    String.valueOf(temp[i].VisitTemplateDay),temp[i].VisitTemplateSubRoute
                            });
                } catch (JSONException e) {
                    Log.w("VisitTemplateRoutes",e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the visits of one driver and route into tbVisit, seventeen columns per row. VisitId,
     * the date, times, GPS values and comments are copied as strings, and VisitVisited becomes 1
     * or 0. VisitStatus and VisitVisited are the columns that postPOSMaterialVisit and the joined
     * postDataFromDataBaseAcorrdingToWhere filter on.
     */
    public void GetAndStoreVisit(int driverID,int routeID){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetVisits?driverID="+driverID+"&routeID="+routeID+"&apikey="+API_KEY);
        Visit[] temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreVisit",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                // Catching Exception rather than JSONException means a Gson or insert failure
                // skips only that visit, and the loop goes on with the next element.
                try {
                    temp=new Visit[array.length()];
                    temp[i] = new Gson().fromJson(array.getJSONObject(i).toString(), Visit.class);
                    ConnectionClass.InsertQuery("tbVisit", new String[]{
                                    "VisitId", "VisitOutlet",
                                    "VisitDriver", "VisitDate",
                                    "VisitTimeIn", "VisitTimeOut",
                                    "VisitStatus", "VisitStatusComment",
                                    "VisitGPSLattIn", "VisitGPSLattOut",
                                    "VisitGPSLongIn", "VisitGPSLongOut",
                                    "VisitComment", "VisitRoute",
                                    "VisitSequence","VisitVisited",
                                    "VisitBarcodeReason"},
                            new String[]{
                                    temp[i].VisitId, String.valueOf(temp[i].VisitOutlet),
                                    String.valueOf(temp[i].VisitDriver), temp[i].VisitDate,
                                    temp[i].VisitTimeIn, temp[i].VisitTimeOut,
                                    String.valueOf(temp[i].VisitStatus), temp[i].VisitStatusComment,
                                    temp[i].VisitGPSLattIn, temp[i].VisitGPSLattOut,
                                    temp[i].VisitGPSLongIn, temp[i].VisitGPSLongOut,
                                    temp[i].VisitComment, String.valueOf(temp[i].VisitRoute),
                                    String.valueOf(temp[i].VisitSequence),String.valueOf(temp[i].VisitVisited?1:0),
                                    String.valueOf(temp[i].VisitBarcodeReason)
                            });
                } catch (Exception e) {
                    Log.w("GetAndStoreVisit",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores each subcategory with its name, code and SubCategoryCategoryId. The two log tags tell
     * an unparsable body apart from a bad element.
     */
    public void GetAndStoreSubCategories(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetSubCategories?apikey="+API_KEY);
        SubCategory temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("SubCategories:JSONArray",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), SubCategory.class);
                    ConnectionClass.InsertQuery("tbSubCategory", new String[]{
                                    "SubCategoryId",
                                    "SubCategoryName",
                                    "SubCategoryCode",
                                    "SubCategoryCategoryId"
                            },
                            new String[]{
                                    String.valueOf(temp.SubCategoryId),
                                    temp.SubCategoryName,
                                    temp.SubCategoryCode,
                                    String.valueOf(temp.SubCategoryCategoryId)
                            });
                } catch (JSONException e) {
                    Log.w("SubCategories:Gson",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the supplier types as id and name pairs.
     */
    public void GetAndStoreSupplierType(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetSupplierType?apikey="+API_KEY);
        SupplierType temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetSupplierType",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), SupplierType.class);
                    ConnectionClass.InsertQuery("tbSupplierType", new String[]{
                                    "SupplierTypeId", "SupplierTypeName"},
                            new String[]{
                                    String.valueOf(temp.SupplierTypeId), temp.SupplierTypeName
                            });
                } catch (JSONException e) {
                    Log.w("GetSupplierType",e.getMessage());
                }
            }
        }
    }

    /**
     * The model is named by its full package path because its simple name, Class, would otherwise
     * resolve to java.lang.Class, which is always in scope.
     */
    public void GetAndStoreClasses(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetClasses?apikey="+API_KEY);
        com.quatatra.jti.Horeca.DataBase.Class temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreClasses",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), com.quatatra.jti.Horeca.DataBase.Class.class);
                    ConnectionClass.InsertQuery("tbClass", new String[]{
                                    "ClassId", "ClassName"
                            },
                            new String[]{
                                    String.valueOf(temp.ClassId), temp.ClassName
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreClasses",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores each supplier with its SupplierType value converted by String.valueOf.
     */
    public void GetAndStoreSuppliers(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetSuppliers?apikey="+API_KEY);
        Supplier temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreSuppliers",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Supplier.class);
                    ConnectionClass.InsertQuery("tbSupplier", new String[]{
                                    "SupplierId", "SupplierName",
                                    "SupplierType"
                            },
                            new String[]{
                                    String.valueOf(temp.SupplierId), temp.SupplierName,
                                    String.valueOf(temp.SupplierType)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreSuppliers",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the POS material statuses as id and name pairs in tbPOSMaterialStatus.
     */
    public void GetAndStorePOSMaterialStatuses(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetPOSMaterialStatus?apikey="+API_KEY);
        POSMaterialStatus temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetPOSMaterialStatuses",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), POSMaterialStatus.class);
                    ConnectionClass.InsertQuery("tbPOSMaterialStatus", new String[]{
                                    "POSMaterialStatusId", "POSMaterialStatusName"
                            },
                            new String[]{
                                    String.valueOf(temp.POSMaterialStatusId), temp.POSMaterialStatusName
                            });
                } catch (JSONException e) {
                    Log.w("GetPOSMaterialStatuses",e.getMessage());
                }
            }
        }
    }

    /**
     * VisitStatusFinish is converted with String.valueOf rather than the ?1:0 form used for
     * booleans elsewhere, so the column receives that field's own string form.
     */
    public void GetAndStoreVisitStatuses(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetVisitStatuses?apikey="+API_KEY);
        VisitStatus temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetVisitStatuses",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), VisitStatus.class);
                    ConnectionClass.InsertQuery("tbVisitStatus", new String[]{
                                    "VisitStatusId", "VisitStatusName",
                                    "VisitStatusFinish"
                            },
                            new String[]{
                                    String.valueOf(temp.VisitStatusId), temp.VisitStatusName,
                                    String.valueOf(temp.VisitStatusFinish)
                            });
                } catch (JSONException e) {
                    Log.w("GetVisitStatuses",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores each dismiss-sales reason with its text, and with DismissSalesReasonForEachItem as 1
     * or 0.
     */
    public void GetAndStoreDismissSalesReasons(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetDismissSalesReasons?apikey="+API_KEY);
        DismissSalesReason temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetDismissSalesReasons",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), DismissSalesReason.class);
                    ConnectionClass.InsertQuery("tbDismissSalesReason", new String[]{
                                    "DismissSalesReasonId",
                                    "DismissSalesReasonText",
                                    "DismissSalesReasonForEachItem"
                            },
                            new String[]{
                                    String.valueOf(temp.DismissSalesReasonId),
                                    temp.DismissSalesReasonText,
                                    String.valueOf(temp.DismissSalesReasonForEachItem?1:0)
                            });
                } catch (JSONException e) {
                    Log.w("GetDismissSalesReasons",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the barcode reasons as id and description pairs.
     */
    public void GetAndStoreBarcodeReasons(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetBarcodeReasons?apikey="+API_KEY);
        BarcodeReason temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetBarcodeReasons",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), BarcodeReason.class);
                    ConnectionClass.InsertQuery("tbBarcodeReason", new String[]{
                                    "BarcodeReasonId",
                                    "BarcodeReasonDescription"
                            },
                            new String[]{
                                    String.valueOf(temp.BarcodeReasonId),
                                    temp.BarcodeReasonDescription
                            });
                } catch (JSONException e) {
                    Log.w("GetBarcodeReasons",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the deliverables as id and name pairs.
     */
    public void GetAndStoreDeliverables(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetDeliverables?apikey="+API_KEY);
        Deliverable temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreDeliverables",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Deliverable.class);
                    ConnectionClass.InsertQuery("tbDeliverable", new String[]{
                                    "DeliverableId",
                                    "DeliverableName"
                            },
                            new String[]{
                                    String.valueOf(temp.DeliverableId),
                                    temp.DeliverableName
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreDeliverables",e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike the other loaders, one try wraps the parse, the open and the whole loop. A bad
     * element therefore ends the load at that point. With three elements where the second is not a
     * JSON object, the first row is inserted, the second throws, and the third is never reached.
     * OptionValue is converted with String.valueOf.
     */
    public void GetAndStoreStaticOption(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetOptions?apikey="+API_KEY);
        StaticOption temp;
        try {
            array=new JSONArray(TempString);
            DbHandler ConnectionClass = new DbHandler(context);
            if(ConnectionClass.open()) {
                for (int i = 0; i < array.length(); i++) {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), StaticOption.class);
                    ConnectionClass.InsertQuery("tbStaticOption", new String[]{
                                    "OptionId",
                                    "OptionName",
                                    "OptionValue"
                            },
                            new String[]{
                                    String.valueOf(temp.OptionId),
                                    temp.OptionName,
                                    String.valueOf(temp.OptionValue)
                            });
                }
            }
        } catch (JSONException e) {
            Log.w("GetAndStoreStaticOption",e.getMessage());
        }

    }

    /**
     * Loads the visit start sequence of one route, sent as visitStartRoute, into tbVisitStart.
     */
    public void GetAndStoreVisitStarts(int RouteID){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetVisitStart?visitStartRoute="+RouteID+"&apikey="+API_KEY);
        VisitStart temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreVisitStarts",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), VisitStart.class);
                    ConnectionClass.InsertQuery("tbVisitStart", new String[]{
                                    "VisitStartId", "VisitStartSequence",
                                    "VisitStartRoute"
                            },
                            new String[]{
                                    String.valueOf(temp.VisitStartId), String.valueOf(temp.VisitStartSequence),
                                    String.valueOf(temp.VisitStartRoute)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreVisitStarts",e.getMessage());
                }
            }
        }
    }
    /**
     * Loads the outlet to POS material assignments of one zone, sent as zoneID, with the count of
     * each material at each outlet. All four fields are converted with String.valueOf.
     */
    public void GetAndStoreOutletPOSMaterials(int zoneId){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetOutletPOSMaterial?zoneID="+zoneId+"&apikey="+API_KEY);
        OutletPOSMaterial temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetOutletPOSMaterials",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), OutletPOSMaterial.class);
                    ConnectionClass.InsertQuery("tbOutletPOSMaterial", new String[]{
                                    "OutletPOSMaterialId",
                                    "OutletPOSMaterialOutlet",
                                    "OutletPOSMaterialPOSMaterial",
                                    "OutletPOSMaterialCount"
                            },
                            new String[]{
                                    String.valueOf(temp.OutletPOSMaterialId),
                                    String.valueOf(temp.OutletPOSMaterialOutlet),
                                    String.valueOf(temp.OutletPOSMaterialPOSMaterial),
                                    String.valueOf(temp.OutletPOSMaterialCount)
                            });
                } catch (JSONException e) {
                    Log.w("GetOutletPOSMaterials",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores each planogram's POS material link and its grid size, as a row count and a column
     * count.
     */
    public void GetAndStorePlanograms(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetPlanogram?apikey="+API_KEY);
        Planogram temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStorePlanograms",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Planogram.class);
                    ConnectionClass.InsertQuery("tbPlanogram", new String[]{
                                    "PlanogramId", "PlanogramPOSMaterial",
                                    "PlanogramRows", "PlanogramColumns"
                            },
                            new String[]{
                                    String.valueOf(temp.PlanogramId),
                                    String.valueOf(temp.PlanogramPOSMaterial),
                                    String.valueOf(temp.PlanogramRows), String.valueOf(temp.PlanogramColumns)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStorePlanograms",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the planogram cells. Each row names its planogram, the product in the cell, its row
     * and its column. PlanoDesignType goes in as the string read.
     */
    public void GetAndStorePlanoDesigns(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetPlanoDesign?apikey="+API_KEY);
        PlanoDesign temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStorePlanoDesigns",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), PlanoDesign.class);
                    ConnectionClass.InsertQuery("tbPlanoDesign", new String[]{
                                    "PlanoDesignId", "PlanoDesignPlanogram",
                                    "PlanoDesignCigarette", "PlanoDesignType",
                                    "PlanoDesignRow", "PlanoDesignColumn"
                            },
                            new String[]{
                                    String.valueOf(temp.PlanoDesignId), String.valueOf(temp.PlanoDesignPlanogram),
                                    String.valueOf(temp.PlanoDesignCigarette), temp.PlanoDesignType,
                                    String.valueOf(temp.PlanoDesignRow), String.valueOf(temp.PlanoDesignColumn)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStorePlanoDesigns",e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the contracts of one zone. ContractEndDate is copied as a string, and the two boolean
     * flags become 1 or 0.
     */
    public void GetAndStoreContracts(int Zoneid){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetContracts?zoneID="+Zoneid+"&apikey="+API_KEY);
        Contract temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreContracts",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Contract.class);
                    ConnectionClass.InsertQuery("tbContract", new String[]{
                                    "ContractId", "ContractOutlet",
                                    "ContractEndDate", "ContractExeclusivity",
                                    "ContractExist"
                            },
                            new String[]{
                                    String.valueOf(temp.ContractId), String.valueOf(temp.ContractOutlet),
                                    temp.ContractEndDate, String.valueOf(temp.ContractExeclusivity?1:0),
                                    String.valueOf(temp.ContractExist?1:0)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreContracts",e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the outlets of one zone from GetOutletInfosByZoneId. The name, owner, phone and
     * address fields are copied as strings, and the subcategory, class and zone ids are converted
     * with String.valueOf.
     */
    public void GetAndStoreOutlets(int Zoneid){

        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetOutletInfosByZoneId?zoneID="+Zoneid+"&apikey="+API_KEY);
        Outlet temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreOutlets",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Outlet.class);
                    ConnectionClass.InsertQuery("tbOutlet", new String[]{
                                    "OutletId", "OutletName",
                                    "OutletOwnerName", "OutletPhone",
                                    "OutletCellPhone", "OutletAddress", "OutletSubCategory",
                                    "OutletClassId", "OutletZone"
                            },
                            new String[]{
                                    String.valueOf(temp.OutletId), temp.OutletName,
                                    temp.OutletOwnerName, temp.OutletPhone,
                                    temp.OutletCellPhone, temp.OutletAddress,
                                    String.valueOf(temp.OutletSubCategory), String.valueOf(temp.OutletClassId),
                                    String.valueOf(temp.OutletZone)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreOutlets",e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the full POS material catalogue from GetPOSMaterials into tbAllPOSMaterial.
     * POSMaterialCompany is converted with String.valueOf.
     */
    public void GetAndStoreAllPOSMaterials(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetPOSMaterials?apikey="+API_KEY);
        AllPOSMaterial temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAllPOSMaterials",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), AllPOSMaterial.class);
                    ConnectionClass.InsertQuery("tbAllPOSMaterial", new String[]{
                                    "POSMaterialId", "POSMaterialCode",
                                    "POSMaterialName", "POSMaterialCompany"
                            },
                            new String[]{
                                    String.valueOf(temp.POSMaterialId), temp.POSMaterialCode,
                                    temp.POSMaterialName, String.valueOf(temp.POSMaterialCompany)
                            });
                } catch (JSONException e) {
                    Log.w("GetAllPOSMaterials",e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the visuals tied to one route, sent as routeID, into tbVisual as id, name and
     * description.
     */
    public void GetAndStoreVisuals(int RouteID){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetVisualByRouteID?routeID="+RouteID+"&apikey="+API_KEY);
        Visual temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreVisuals",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Visual.class);
                    ConnectionClass.InsertQuery("tbVisual", new String[]{
                                    "VisualId", "VisualName",
                                    "VisualDescription"
                            },
                            new String[]{
                                    String.valueOf(temp.VisualId), temp.VisualName,
                                    temp.VisualDescription
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreVisuals",e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the POS material links of one visual, sent as visualID, into tbVisualPOSMaterial.
     */
    public void GetAndStoreVisualPOSMaterials(int VisualID){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetVisualPOSMaterial?visualID="+VisualID+"&apikey="+API_KEY);
        VisualPOSMaterial temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetVisualPOSMaterials",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), VisualPOSMaterial.class);
                    ConnectionClass.InsertQuery("tbVisualPOSMaterial", new String[]{
                                    "VisualPOSMaterialId",
                                    "VisualPOSMaterialVisual",
                                    "VisualPOSMaterialPOSMaterial"
                            },
                            new String[]{
                                    String.valueOf(temp.VisualPOSMaterialId),
                                    String.valueOf(temp.VisualPOSMaterialVisual),
                                    String.valueOf(temp.VisualPOSMaterialPOSMaterial)
                            });
                } catch (JSONException e) {
                    Log.w("GetVisualPOSMaterials",e.getMessage());
                }
            }
        }
    }


    /**
     * Stores the products from GetProducts into tbCigarettes. CigarettesImage is copied as the
     * string Gson read.
     */
    public void GetAndStoreCigarettes(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetProducts?apikey="+API_KEY);
        Cigarettes temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAndStoreCigarettes",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), Cigarettes.class);
                    ConnectionClass.InsertQuery("tbCigarettes", new String[]{
                                    "CigarettesId", "CigarettesName",
                                    "CigarettesCode", "CigarettesImage",
                                    "CigarettesCompany"
                            },
                            new String[]{
                                    String.valueOf(temp.CigarettesId), temp.CigarettesName,
                                    temp.CigarettesCode, temp.CigarettesImage,
                                    String.valueOf(temp.CigarettesCompany)
                            });
                } catch (JSONException e) {
                    Log.w("GetAndStoreCigarettes",e.getMessage());
                }
            }
        }
    }

    /**
     * Differs from GetAndStoreCigarettes only in its endpoint, GetAllProducts, its model class and
     * its target table. Both write the same five columns.
     */
    public void GetAndStoreAllCigarettes(){
        JSONArray array=null;
        String TempString=JsonHandler.GET(publicIp+"GetAllProducts?apikey="+API_KEY);
        AllCigarettes temp;
        try {
            array=new JSONArray(TempString);
        } catch (JSONException e) {
            Log.w("GetAllCigarettes",e.getMessage());
            return;
        }
        DbHandler ConnectionClass = new DbHandler(context);
        if(ConnectionClass.open()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    temp = new Gson().fromJson(array.getJSONObject(i).toString(), AllCigarettes.class);
                    ConnectionClass.InsertQuery("tbAllCigarettes", new String[]{
                                    "CigarettesId", "CigarettesName",
                                    "CigarettesCode", "CigarettesImage",
                                    "CigarettesCompany"
                            },
                            new String[]{
                                    String.valueOf(temp.CigarettesId), temp.CigarettesName,
                                    temp.CigarettesCode, temp.CigarettesImage,
                                    String.valueOf(temp.CigarettesCompany)
                            });
                } catch (JSONException e) {
                    Log.w("GetAllCigarettes",e.getMessage());
                }
            }
        }
    }


    /**
     * Uploads every row of TableName to publicIp plus Method, one form POST per row, and uses the
     * cursor's own column names as the field names. A row is deleted as soon as the server answers
     * true. The first refusal, encoding error or IOException closes the cursor and returns false.
     * Rows sent before that point are already gone; the refused row and all rows after it stay for
     * the next attempt. The client and the HttpPost object are reused for every row, and only the
     * entity is replaced each time.
     */
    public boolean postDataFromDataBase(String Method,String TableName,DbHandler dbHandler){

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(publicIp+Method);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        Cursor Result;
        boolean IsSent=false;
        if(dbHandler.open()){
            // The table name is concatenated into the SQL unescaped, so it must be a plain table
            // name.
            Result=dbHandler.RowQuery("select * from "+TableName);
            String[] header=Result.getColumnNames();
            // This array is allocated once and reused for every row. Each pass overwrites all
            // header.length slots, so no value carries over from the previous row.
            String[] arguments = new String[header.length];
            Log.w("ApiHandler:"+Method,TableName+" Count:"+String.valueOf(Result.getCount()));
            // The do-while reads the current row before it calls moveToNext, so it depends on
            // RowQuery returning a cursor already positioned on its first row. The count check
            // keeps an empty table from reaching that first read.
            if(Result.getCount()>0){
                do{
                    List<NameValuePair> nameValuePairs = new ArrayList<>();

                    for(int i=0;i<header.length;i++) {
                        arguments[i] = Result.getString(i);
                        nameValuePairs.add(new BasicNameValuePair(header[i], arguments[i]));
                    }
                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:"+Method,e.getMessage());
                        Result.close();
                        return false;
                    }

                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String result = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:"+Method,result);
                        // Boolean.parseBoolean is true only for the text true, in any letter case.
                        // A reply of True counts as accepted, while 1, an empty body or a
                        // JSON-quoted "true" all count as refused.
                        IsSent=Boolean.parseBoolean(result);
                        // A refusal ends the whole upload here rather than skipping the row, so
                        // one rejected row holds back every row that follows it in cursor order.
                        if(IsSent){
                            // the first column is used as the row key
                            dbHandler.DeleteQuery(TableName, header[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(arguments[0])));
                        }else{
                            Result.close();
                            return false;
                        }

                    } catch (IOException e) {
                        Log.w("ApiHandler:"+Method,e.getMessage());
                        Result.close();
                        return false;
                    }
                }while (Result.moveToNext());
            }
            Result.close();
        }
        // Also reached when open() reports false or the table is empty, so true means that nothing
        // was refused, not that anything was sent.
        return true;
    }

    /**
     * Same upload loop, but the field names come from the caller and the values are taken by
     * position. With header {"A","B"} and table columns X, Y and Z, each POST sends A with X's
     * value and B with Y's value, and Z is not sent. header[0] also names the column used for the
     * delete, so it must match the table's first column for the sent row to be removed.
     */
    public boolean postDataFromDataBase(String Method,String[] header,String TableName,DbHandler dbHandler){

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(publicIp+Method);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        Cursor Result;
        boolean IsSent=false;
        // Allocated once for the whole cursor. Every pass fills all header.length slots before
        // they are used.
        String[] arguments =new String[header.length];
        if(dbHandler.open()){
            Result=dbHandler.RowQuery("select * from "+TableName);
            Log.w("ApiHandler:"+Method,TableName+"Count:"+String.valueOf(Result.getCount()));
            if(Result.getCount()>0){
                do{
                    // Requires the table to have at least header.length columns; getString with an
                    // index past the last column cannot return a value.
                    for(int i=0;i<header.length;i++)
                        arguments[i] = Result.getString(i);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    for(int i=0;i<header.length;i++)
                        nameValuePairs.add(new BasicNameValuePair(header[i], arguments[i]));

                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:"+Method,e.getMessage());
                        Result.close();
                        return false;
                    }

                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String result = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:"+Method,result);
                        IsSent=Boolean.parseBoolean(result);
                        if(IsSent){
                            dbHandler.DeleteQuery(TableName, header[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(arguments[0])));
                            IsSent=true;
                        }else{
                            Result.close();
                            return false;
                        }

                    } catch (IOException e) {
                        Log.e("ApiHandler:"+Method,"Sending Error",e);
                        Result.close();
                        return false;
                    }
                }while (Result.moveToNext());
            }
            Result.close();
        }
        return true;
    }
    /**
     * Same as the header-based upload, restricted to the rows where column WhereCondition equals
     * WhereValue. sqlEscapeString wraps the value in single quotes and doubles any quote inside
     * it, so WhereCondition "VisitRoute" with WhereValue "7" gives where VisitRoute='7'. The
     * column name itself is inserted as given.
     */
    public boolean postDataFromDataBaseAcorrdingToWhere(String Method,String[] header,String TableName,DbHandler dbHandler,String WhereCondition,String WhereValue){

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(publicIp+Method);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        Cursor Result;
        boolean IsSent=false;
        String[] arguments =new String[header.length];
        if(dbHandler.open()){
            // String.valueOf turns a null WhereValue into the text null, which is then quoted and
            // matched literally, not as SQL NULL.
            Result=dbHandler.RowQuery("select * from "+TableName+ " where "+WhereCondition+"="+DatabaseUtils.sqlEscapeString(String.valueOf(WhereValue))+";");
            Log.w("ApiHandler:"+Method,TableName+"Count:"+String.valueOf(Result.getCount()));
            if(Result.getCount()>0){
                do{
                    for(int i=0;i<header.length;i++)
                        arguments[i] = Result.getString(i);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    for(int i=0;i<header.length;i++)
                        nameValuePairs.add(new BasicNameValuePair(header[i], arguments[i]));

                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:"+Method,e.getMessage());
                        Result.close();
                        return false;
                    }

                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String result = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:"+Method,result);
                        IsSent=Boolean.parseBoolean(result);
                        if(IsSent){
                            dbHandler.DeleteQuery(TableName, header[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(arguments[0])));
                            IsSent=true;
                        }else{
                            Result.close();
                            return false;
                        }

                    } catch (IOException e) {
                        Log.e("ApiHandler:"+Method,"Sending Error",e);
                        Result.close();
                        return false;
                    }
                }while (Result.moveToNext());
            }
            Result.close();
        }
        return true;
    }

    /**
     * Uploads the rows of TableName whose visit is finished and visited as JSON POSMaterialVisit
     * objects through Post_JSON, rather than as form posts. JoiningField names the TableName
     * column that holds the visit id. Each row is deleted after an exact true reply. The first
     * refusal or exception closes the cursor and returns false, and true is also returned when
     * open() fails or nothing matches.
     */
    public boolean postPOSMaterialVisit(String Method,String[] header,String TableName,DbHandler dbHandler,String JoiningField) {
        String Outpath = publicIp + Method;

        String[] arguments = new String[header.length];
        boolean IsSent = false;
        if (dbHandler.open()) {
            // only rows belonging to finished, visited visits are sent
            Cursor Result = dbHandler.RowQuery("select * from " + TableName+ ",tbVisit where "+JoiningField+
                    "= VisitId and VisitStatus=1 and VisitVisited=1;");
            if (Result.getCount() > 0) {
                do {
                    // With select * over two tables, SQLite lists TableName's columns before
                    // tbVisit's. Positions 0 to header.length-1 therefore come from TableName as
                    // long as header is not longer than that table's column list. arguments[0],
                    // its first column, becomes the delete key.
                    for (int i = 0; i < header.length; i++)
                        arguments[i] = Result.getString(i);
                    POSMaterialVisit postObj=new POSMaterialVisit();
                    // The object's fields are looked up by column name, not by position, so their
                    // order in the table does not matter. These six columns must exist in the
                    // joined result.
                    postObj.POSMaterialVisitId=Result.getString(Result.getColumnIndex("POSMaterialVisitId"));
                    postObj.POSMaterialVisitVisit=Result.getString(Result.getColumnIndex("POSMaterialVisitVisit"));
                    postObj.POSMaterialVisitMaterial=Result.getString(Result.getColumnIndex("POSMaterialVisitMaterial"));
                    postObj.POSMaterialVisitStatus=Result.getString(Result.getColumnIndex("POSMaterialVisitStatus"));
                    postObj.POSMaterialVisitComment=Result.getString(Result.getColumnIndex("POSMaterialVisitComment"));
                    // Stored as an integer; 0 maps to false, and any other value, such as 1 or 2,
                    // maps to true.
                    postObj.POSMaterialVisitVisibilityCompliance=(Result.getInt(Result.getColumnIndex("POSMaterialVisitVisibilityCompliance")) == 0)? false : true;

                    try {
                        // The request body is whatever POSMaterialVisit.toString returns, sent
                        // with Content-Type application/json to publicIp plus Method.
                        String response = Post_JSON(postObj.toString(), Outpath);
                        Log.w("ApiHandler:" + Method, response);
                        // An exact, case-sensitive comparison, stricter than the parseBoolean
                        // check in the form uploads, so a reply of True counts as a refusal here.
                        // When Post_JSON returns null, the logging or the equals call throws, and
                        // the catch below turns that into false.
                        IsSent = response.equals("true");
                        if(IsSent){
                            dbHandler.DeleteQuery(TableName, header[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(arguments[0])));
                            IsSent=true;
                        }else{
                            Result.close();
                            return false;
                        }

                    } catch (Exception ex) {
                        Log.w("ApiHandler:"+Method,ex.getMessage());
                        Result.close();
                        return false;
                    }
                } while (Result.moveToNext());
            }
            Result.close();
        }

        return true;

    }




    /**
     * Form upload limited to rows of TableName that join to a finished, visited tbVisit row
     * through column WhereCondition. Values are taken by position as in the header-based overload.
     * A true reply deletes the row by header[0], except for tbPOSMaterialVisit, whose rows are
     * left in place. Because they stay, those rows are sent again on every later call while their
     * visit still matches.
     */
    public boolean postDataFromDataBaseAcorrdingToWhere(String Method,String[] header,String TableName,DbHandler dbHandler,String WhereCondition){

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(publicIp+Method);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        Cursor Result;
        boolean IsSent=false;
        String[] arguments =new String[header.length];
        if(dbHandler.open()){
            Result = dbHandler.RowQuery("select * from " + TableName+ ",tbVisit where "+WhereCondition+
                    "= VisitId and VisitStatus=1 and VisitVisited=1;");
            Log.w("ApiHandler:"+Method,TableName+"Count:"+String.valueOf(Result.getCount()));
            if(Result.getCount()>0){
                do{
                    for(int i=0;i<header.length;i++)
                        arguments[i] = Result.getString(i);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    for(int i=0;i<header.length;i++)
                        nameValuePairs.add(new BasicNameValuePair(header[i], arguments[i]));

                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:"+Method,e.getMessage());
                        Result.close();
                        return false;
                    }

                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String result = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:"+Method,result);
                        IsSent=Boolean.parseBoolean(result);
                        if(IsSent){
                            // POS material visit rows are kept locally after sending
                            if(TableName.equals("tbPOSMaterialVisit")){
                                // Inside a do-while, continue jumps to the moveToNext condition,
                                // so the loop goes on to the next row and only the delete is
                                // skipped.
                                continue;
                            }
                            dbHandler.DeleteQuery(TableName, header[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(arguments[0])));
                        }else{
                            Result.close();
                            return false;
                        }

                    } catch (IOException e) {
                        Log.w("ApiHandler:"+Method,e.getMessage());
                        Result.close();
                        return false;
                    }
                }while (Result.moveToNext());
            }
            Result.close();
        }
        return true;
    }

    /**
     * Sends one form POST to publicIp plus Method, pairing header[i] with body[i]. body must have
     * at least header.length entries; extra entries are ignored. The result is the parseBoolean
     * reading of the reply. False therefore covers a refusal, an encoding failure and an
     * IOException alike, and the caller cannot tell them apart.
     */
    public boolean postData(String Method,String[] header,String[] body){

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(publicIp+Method);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        boolean IsSent=false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        for(int i=0;i<header.length;i++)
            nameValuePairs.add(new BasicNameValuePair(header[i], body[i]));

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            Log.w("ApiHandler:"+Method,e.getMessage());
            return false;
        }

        try {
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.w("ApiHandler:"+Method,"IsSent:"+result);
            IsSent=Boolean.parseBoolean(result);
        } catch (IOException e) {
            Log.w("ApiHandler:"+Method,e.getMessage());
            return false;
        }
        return IsSent;
    }

    public boolean AdminLogin(String username,String password){

        // Uri.encode percent-escapes reserved characters, so a password such as a&b=c is sent as
        // a%26b%3Dc and stays a single query value instead of splitting into more parameters.
        String JsonResponse=JsonHandler.GET(publicIp+"GetUserLoginInfo?username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&apikey="+API_KEY);
        JSONObject jsonObj = null;
        boolean state=false;
        try {
            jsonObj = new JSONObject(JsonResponse);
            // Only a Succeeded value whose string form is true, in any letter case, grants the
            // login. A body that is not JSON or lacks Succeeded throws JSONException, which is
            // caught below, and the method returns false.
            state=Boolean.parseBoolean(jsonObj.getString("Succeeded"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Sends every row of tbVisitPush to the postOutletVisit endpoint through postData, one form
     * POST per row, and stops with false at the first row postData does not accept. Unlike the
     * table uploads, it deletes nothing, so the same rows go out again on each call. Any
     * exception, from the query, the cursor or a missing column, is logged and gives false.
     */
    public boolean postPushVisit(DbHandler dbHandler){
        try {
            // Each name is used both to find the column in tbVisitPush and as the form field name
            // sent to the server, so the table needs a column with every one of these names,
            // spelled as listed.
            String[] header={"VisitPK","VisitId","VisitOutlet","VisitDriver",
                    "VisitDate","VisitTimeIn","VisitTimeOut","VisitStatus",
                    "VisitStatusComment","VisitGPSLattIn","VisitGPSLattOut",
                    "VisitGPSLongIn","VisitGPSLongOut","VisitComment",
                    "VisitRoute","VisitSequence","VisitVisited",
                    "VsitBarcodeReason"};
            String[] body=new String[header.length];
            // No open() call comes before this query, unlike the other post methods, so the
            // handler is used in whatever state the caller left it. There is also no count check:
            // the first pass reads the cursor even when the table is empty, and anything thrown
            // there ends in the catch and a false result.
            Cursor result = dbHandler.RowQuery("select * from tbVisitPush;");
            do {
                for (int i = 0; i < body.length; i++) {
                    // VisitVisited is stored as an integer but sent as text: 1 becomes true and
                    // any other value becomes false. All other columns are sent exactly as read.
                    if(header[i].equals("VisitVisited"))
                        body[i]=(result.getInt(result.getColumnIndex(header[i]))==1)?"true":"false";
                    else
                        body[i] = result.getString(result.getColumnIndex(header[i]));
                }
                if(!postData("postOutletVisit",header,body)){
                    result.close();
                    return false;
                }
            } while (result.moveToNext());
            result.close();
        }catch (Exception ex){
            Log.e("ApiHandler","postOutletVisit",ex);
            return false;
        }
        return true;

    }

    /**
     * POSTs jsonParams as UTF-8 with Content-Type application/json and returns the whole reply
     * body decoded as UTF-8. Only the connect timeout is set, to 5000 ms, so reading the reply has
     * no time limit of its own. For an error status, getInputStream throws. Any exception,
     * including a bad URL or a refused connection, is swallowed and returned as null, so callers
     * must handle a null reply.
     */
    public static String Post_JSON(String jsonParams, String strUrl) {
        try {
            URL url = new URL (strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");

            OutputStream os = connection.getOutputStream();
            os.write(jsonParams.getBytes("UTF-8"));
            os.close();
            // The request body must be fully written and closed before the reply stream is opened,
            // since HttpURLConnection sends the request when the response is first asked for.
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String line = IOUtils.toString(in, "UTF-8");
            in.close();
            connection.disconnect();
            return line;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Serialises the Token with Gson and posts it as JSON to PostDeviceToken. The result is true
     * only when the reply is exactly the text true. A null reply from Post_JSON makes the
     * following calls throw, and the catch turns that into false.
     */
    public boolean postFirebaseToken(Token token){
        boolean State;
        String Out_path=publicIp+"PostDeviceToken";
        try {
            Gson gson = new Gson();
            final String json = gson.toJson(token);
            final String response = Post_JSON(json, Out_path);
            Log.d("post:"+"PostDeviceToken",response);
            State = response.equals("true");

        }catch (Exception ex){
            Log.d("post:"+"PostDeviceToken",ex.getMessage());
            return false;
        }
        if (State){
            return true;
        }
        else{
            return false;
        }
    }
}
