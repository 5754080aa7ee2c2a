/*
 * Runs the app under Robolectric as one scripted session: run opens the launcher screen, then
 * hands each step line to act and calls settle before taking a screenshot. settle repeats four
 * things in order: it idles the main looper, reports new toasts, notifications and dialogs, lets
 * follow move the screen stack, and lets runServices run the services. stack holds the screens
 * with the visible one on top; start pushes, and follow and clearTopOrStop pop. asker and request
 * keep a screen waiting for another app until an answer step. services and lastStartIds persist
 * across passes so a service keeps one instance and counts its starts.
 */
package com.quatatra.jti.Horeca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Starts the app under Robolectric as a person would: the manifest's launcher activity, then each
 * activity the app starts, acting on the steps of the file named by -Dsteps (one a line:
 * click ID, type ID TEXT, check ID, select ID POSITION, item ID POSITION, clickin ID N,
 * typein ID N TEXT, dialog positive|negative, back, wait SECONDS, answer scan CODE|photo|cancel, gps on|off, message KEY=VALUE&...,
 * push FILE PATH). It plays the phone: the activity stack with CLEAR_TOP, the services the app
 * starts, a barcode scanner and a camera app, GPS, Firebase's delivery of server messages and the
 * phone's storage. Each screen shown is written as a PNG to target/screens, and each notification
 * the app posts is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    /**
     * start pushes a controller and follow and clearTopOrStop pop them, so peek always gives the
     * screen on top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File out = new File("target/screens");
    /**
     * Numbers each PNG so that files sort in the order they were taken; the first save writes 01.
     */
    private int shots;
    /**
     * The toast text seen on the last pass, so that a toast that is still the latest is printed
     * only once.
     */
    private String lastToast;
    private Dialog lastDialog;
    /** The screen waiting for another app's answer, and the request it made. */
    private ActivityController<? extends Activity> asker;
    /**
     * Passed back to receiveResult so that the waiting screen can match the answer to the request
     * it made.
     */
    private Intent request;
    /**
     * Keyed by service class name, so later starts of a class reuse its one instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts the starts of each class (1, 2, 3, …), so runServices can tell whether a stopSelf
     * came after the latest start.
     */
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private final Set<Notification> notified = new HashSet<>();

    @Test
    public void run() throws Exception {
        out.mkdirs();
        // The phone's own setting, which Start Route asks for: automatic time on.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AUTO_TIME, 1);
        // The other apps on the phone: a barcode scanner that IntentIntegrator knows, and a camera.
        installApp("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
        installApp("com.android.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher activity from the manifest; its component lets start load the class by
        // name.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        start(launch);
        settle(1);
        String steps = System.getProperty("steps");
        // With no -Dsteps property the list is empty, so the run only starts the app and settles
        // once.
        List<String> lines = steps == null ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The line is split into at most three words, so the text of a type step keeps its
            // spaces: "type name_edit John Smith" gives name_edit and "John Smith".
            act(line.split(" ", 3));
            settle(1);
            shoot(stack.peek().get());
        }
        System.out.println("screens written to " + out.getPath());
    }

    private void act(String[] w) throws Exception {
        // Taken before the step, so every step acts on the screen that was visible.
        Activity top = stack.peek().get();
        switch (w[0]) {
            case "click":
                view(top, w[1]).performClick();
                break;
            case "type":
                ((TextView) view(top, w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "check":
                ((CompoundButton) view(top, w[1])).setChecked(true);
                break;
            case "select":
                ((AdapterView<?>) view(top, w[1])).setSelection(Integer.parseInt(w[2]));
                break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) view(top, w[1]);
                int pos = Integer.parseInt(w[2]);
                // The listener gets a row view built by the adapter, with its position and id, as
                // a tap would give; "item route_listView 2" picks the third row.
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
                break;
            }
            case "clickin":
                // N counts the CheckBoxes inside ID from 0, in depth-first order.
                inside(top, w[1], Integer.parseInt(w[2]), CheckBox.class).performClick();
                break;
            case "typein": {
                // w[2] holds "N TEXT" and is split again, so "typein list 1 12 packs" puts "12
                // packs" in the second EditText.
                String[] nText = w[2].split(" ", 2);
                inside(top, w[1], Integer.parseInt(nText[0]), EditText.class).setText(nText.length > 1 ? nText[1] : "");
                break;
            }
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                        w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                // A finish this causes is handled by follow during the settle that runs after the
                // step.
                top.onBackPressed();
                break;
            case "wait":
                // Adds N seconds to the one-second settle that follows every step.
                settle(Integer.parseInt(w[1]));
                break;
            case "answer": {
                // Only valid after follow has recorded a request that another app took.
                if (asker == null) {
                    throw new IllegalStateException("no other app is waiting to answer");
                }
                Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.GRAY);
                // scan puts CODE under SCAN_RESULT and photo puts the grey 160x120 bitmap under
                // "data"; any other word gives null data and so RESULT_CANCELED.
                Intent data = w[1].equals("scan") ? new Intent().putExtra("SCAN_RESULT", w[2])
                        : w[1].equals("photo") ? new Intent().putExtra("data", photo) : null;
                // The asker was stopped when the other app opened. It is restarted, given the
                // result, and then resumed, which is the order Android uses: the result arrives
                // before onResume.
                asker.restart();
                shadowOf(asker.get()).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                asker.resume();
                asker = null;
                break;
            }
            case "gps":
                // On sets the GPS provider on and reports a location at fixed coordinates; off
                // turns the provider off.
                AppTestBase.gps(top, w[1].equals("on"));
                break;
            case "message": {
                // A data message as Firebase hands it to the service registered for its event.
                Context app = RuntimeEnvironment.getApplication();
                Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
                // Finds the app's service whose manifest filter takes Firebase's messaging action
                // and names its class, so runServices can load it.
                event.setClassName(app, app.getPackageManager().resolveService(event, 0).serviceInfo.name);
                // Rebuilds the text after "message " because the split may have cut it: "message
                // type=order&id=7" gives the extras type=order and id=7, and a pair without = gets
                // an empty value.
                for (String pair : String.join(" ", w).substring(w[0].length() + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    event.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                // This only queues the start; runServices creates the service and delivers the
                // intent on the next settle pass.
                app.startService(event);
                break;
            }
            case "push": {
                // w[1] is a local file path with no spaces, and w[2] is a path under the external
                // storage directory that may contain spaces.
                File to = new File(Environment.getExternalStorageDirectory(), w[2]);
                to.getParentFile().mkdirs();
                Files.copy(Paths.get(w[1]), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    private static View view(Activity activity, String idName) {
        // getIdentifier returns 0 for an unknown name; the lookup is skipped so the missing view
        // is reported by name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return v;
    }

    /** The Nth view of that type inside view ID, counted from 0, depth first: a view with no id. */
    private static <T extends View> T inside(Activity activity, String idName, int n, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view(activity, idName), type, found);
        if (n >= found.size()) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " " + n + " inside " + idName);
        }
        return found.get(n);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A view is counted before its children (preorder); in a list of rows that each hold one
        // CheckBox, clickin list 2 reaches the third row's box.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The ViewGroup test runs on each pass, so a view that is not a group is never searched
        // for children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Serves the main looper while the app's threads work, following the activities it starts. */
    private void settle(int seconds) throws Exception {
        // Multiplying with 1000L keeps the sum in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // do-while runs at least one pass, even for wait 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Runs after idle, so toasts and dialogs that posted tasks create are already visible.
            report();
            follow();
            runServices();
            // Gives the app's background threads time to run between passes.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        boolean changed = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            // A finished screen goes through pause, stop and destroy before its result is passed
            // down.
            done.pause().stop().destroy();
            System.out.println("finished " + done.get().getClass().getSimpleName());
            if (!stack.isEmpty()) {
                // The screen below gets the result under the intent that started the finished
                // screen; it was stopped while covered, so it is restarted and resumed.
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(),
                        shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                stack.peek().restart().resume();
            }
            changed = true;
        }
        if (stack.isEmpty()) {
            return;
        }
        ShadowActivity.IntentForResult started;
        // This list also holds plain starts (requestCode -1). The entry for the same start is
        // drained from the other list so the two lists stay aligned.
        while ((started = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null) {
            shadowOf(stack.peek().get()).getNextStartedActivity(); // the same start, in the other list
            Intent next = started.intent;
            Activity top = stack.peek().get();
            // An explicit intent to the app's own package opens one of its own screens.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                clearTopOrStop(next);
                start(next);
                // start has already taken a shot of the new screen, so no second shot is needed.
                changed = false;
            } else if (started.requestCode >= 0 && top.getPackageManager().resolveActivity(next, 0) != null) {
                stack.peek().pause().stop();
                asker = stack.peek();
                request = next;
                System.out.println("another app is open for " + next.getAction() + ": answer scan CODE|photo|cancel");
            } else {
                System.out.println("intent for another app: " + next);
            }
        }
        if (changed) {
            shoot(stack.peek().get());
        }
    }

    /**
     * Stops the screen on top, as a new one covers it; with CLEAR_TOP and a screen of that class
     * in the stack, that screen and all above it end instead, as for a standard activity.
     */
    private void clearTopOrStop(Intent intent) {
        String name = intent.getComponent().getClassName();
        boolean found = false;
        for (ActivityController<? extends Activity> c : stack) {
            // Scans the whole stack, not only the top screen.
            found |= c.get().getClass().getName().equals(name);
        }
        // Without CLEAR_TOP, or with no screen of that class in the stack, the top screen is only
        // stopped and start pushes the new screen over it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || !found) {
            stack.peek().pause().stop();
            return;
        }
        // Only the top screen is resumed; the screens below it were already stopped, so they are
        // only destroyed.
        boolean resumed = true;
        ActivityController<? extends Activity> gone;
        // Pops down to and including the matching screen, and start then makes a new one. With
        // [Route, Outlet, Barcode] and CLEAR_TOP to Outlet, Barcode and Outlet end and a new
        // Outlet goes on top of Route.
        do {
            gone = stack.pop();
            gone.get().finish();
            if (resumed) {
                gone.pause().stop();
                resumed = false;
            }
            gone.destroy();
            System.out.println("finished " + gone.get().getClass().getSimpleName());
        } while (!gone.get().getClass().getName().equals(name));
    }

    /**
     * Runs each service the app starts as Android does: created on its first start, then started
     * (an IntentService handles its intent on its own thread), and ended once it stops itself
     * after its last start.
     */
    private void runServices() throws Exception {
        // The iterator allows a service to be removed while the map is being walked.
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> s = it.next();
            ShadowService shadow = shadowOf(s.getValue().get());
            // After starts 1 and 2, stopSelf(1) keeps the service and stopSelf(2) ends it.
            if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == lastStartIds.get(s.getKey())) {
                s.getValue().destroy();
                it.remove();
                System.out.println("service ended " + s.getKey());
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // Created only once, with its first intent.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // merge gives 1 on the first start and one more on each later one; that count is used
            // as the start id.
            service.withIntent(intent).startCommand(0, lastStartIds.merge(name, 1, Integer::sum));
            System.out.println("service started " + name);
        }
    }

    /** Puts an app on the phone whose activity takes that action. */
    private static void installApp(String packageName, String action) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts resolve only to activities whose filter has CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        System.out.println("started " + type.getSimpleName());
        // Runs the work posted during setup, so the shot shows the screen after it.
        shadowOf(Looper.getMainLooper()).idle();
        shoot(controller.get());
    }

    private void report() throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // add returns false for a notification that was already printed.
            if (notified.add(n)) {
                System.out.println("notification (" + n.getChannelId() + "): " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each new dialog that is still showing is saved once; a dismissed one is skipped.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog shown");
            save(dialog.getWindow().getDecorView(), "dialog");
        }
    }

    private void shoot(Activity activity) throws Exception {
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void save(View view, String name) throws Exception {
        // createBitmap rejects a size of 0, which a view that has not been laid out would give.
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white background fills any part the view does not paint.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // For example, the seventh shot of RouteActivity is saved as 07-RouteActivity.png.
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + file.getName());
    }
}
