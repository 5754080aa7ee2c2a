package com.quatatra.jti.Horeca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app under Robolectric as a person would: the manifest's launcher activity, then each
 * activity the app starts, acting on the steps of the file named by -Dsteps (one a line:
 * click ID, type ID TEXT, check ID, select ID POSITION, item ID POSITION, dialog positive|negative,
 * back, wait SECONDS). Each screen shown is written as a PNG to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File out = new File("target/screens");
    private int shots;
    private String lastToast;
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        // The phone's own setting, which Start Route asks for: automatic time on.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AUTO_TIME, 1);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        start(launch);
        settle(1);
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            act(line.split(" ", 3));
            settle(1);
            shoot(stack.peek().get());
        }
        System.out.println("screens written to " + out.getPath());
    }

    private void act(String[] w) throws Exception {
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
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
                break;
            }
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                        w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                top.onBackPressed();
                break;
            case "wait":
                settle(Integer.parseInt(w[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return v;
    }

    /** Serves the main looper while the app's threads work, following the activities it starts. */
    private void settle(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        boolean changed = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            System.out.println("finished " + done.get().getClass().getSimpleName());
            if (!stack.isEmpty()) {
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(),
                        shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                stack.peek().restart().resume();
            }
            changed = true;
        }
        if (stack.isEmpty()) {
            return;
        }
        Intent next = shadowOf(stack.peek().get()).getNextStartedActivity();
        while (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(stack.peek().get().getPackageName())) {
                stack.peek().pause().stop();
                start(next);
                changed = false;
            } else {
                System.out.println("intent for another app: " + next);
            }
            next = shadowOf(stack.peek().get()).getNextStartedActivity();
        }
        if (changed) {
            shoot(stack.peek().get());
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        System.out.println("started " + type.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        shoot(controller.get());
    }

    private void report() throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + file.getName());
    }
}
