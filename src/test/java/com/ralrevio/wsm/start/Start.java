/*
 * Works as a command-line tool: main stores the screen and taps as system properties and runs
 * start through JUnitCore, so Robolectric builds the app before start reads them. open launches
 * the splash screen, pairs a simulated sensor with pairSim, and reaches the named screen by a main
 * screen button, its own launch method (invokeLaunch) or a plain intent. follow builds each
 * activity the current one asked to start and records its opener in OPENED_BY, which back uses to
 * return results. Time passes only through idle and run. tap, find and described act on the
 * windows that WindowManagerGlobal lists, and texts and writePng read the last one.
 */
package com.ralrevio.wsm.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;


import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.rflkt.DisplayCfgEditFragmentPages;
import com.ralrevio.support.rflkt.DisplayCfgListActivity;
import com.ralrevio.support.rflkt.DisplayCfgType;
import com.ralrevio.support.rflkt.DisplayPageEditActivity;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command's runner: it plays the host's part only. Robolectric, as Android would, creates
 * the manifest's application class (WFApplication) and the launcher activity (SplashActivity); the
 * runner follows the activities they start, then opens the screen named on the command line the way
 * the program itself opens it (the main screen's buttons, or the screen's own launch method with a
 * SIM sensor paired through the code's PAIR_SIM broadcast), prints the texts on that screen and
 * writes a PNG of its window to target/start/NAME.png. With {@code -Dtap=} it first plays the
 * user's taps and typing on that screen (see {@link #tap}); the texts and the PNG are then those of
 * the topmost window.
 * <p>
 * {@code mvn -B test-compile exec:exec@start -Dscreen=NAME [-Dtap=A,B] [-Dsim=CP]} (NAME: an activity's
 * simple name; CP: the PAIR_SIM name of the sensor a sensor's screen is shown with).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Broadcast that pairs a simulated sensor; its "cp" extra names which one.
     */
    static final String PAIR_SIM = "com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM";

    /**
     * Broadcast that lets a device search find the simulated sensors, switched on with the extra
     * "enable" set to 1.
     */
    static final String ENABLE_SIM = "com.ralrevio.support.stdsensors.StdDiscoveryManager.ENABLE_SIM";

    public static void main(String[] args) {
        // Arguments override the defaults: with no screen argument WSMTestActivity opens, and with
        // no second argument no taps are played.
        System.setProperty("start.screen", args.length > 0 ? args[0] : "WSMTestActivity");
        System.setProperty("start.tap", args.length > 1 ? args[1] : "");
        // the host prints what a thread leaves uncaught (the app's own handler hands it on here)
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in " + thread.getName());
            e.printStackTrace();
        });
        // The class runs under RobolectricTestRunner through JUnitCore, so the Robolectric
        // environment exists only inside start.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the run had no failure; each failure's stack trace has
        // been printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The same properties come either from main or straight from -D options when the test is
        // run directly.
        String screen = System.getProperty("start.screen", "WSMTestActivity");
        Activity shown = open(screen);
        String taps = System.getProperty("start.tap", "");
        // Taps are split at commas and trimmed, so a tap's text cannot contain a comma; an empty
        // property plays no taps.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            shown = tap(shown, tap.trim());
            // the user looks at what the tap did (a search's list fills meanwhile)
            run(TAP_MS);
        }
        // Without taps the shown activity's own window is read; after taps it is the topmost
        // window, which may be a dialog over the activity.
        View window = taps.isEmpty() ? shown.getWindow().getDecorView() : windows().get(windows().size() - 1);
        System.out.println("== " + shown.getClass().getName());
        for (String text : texts(window)) {
            System.out.println(text);
        }
        // The PNG is named after the screen argument, not after the activity shown at the end.
        File png = new File("target/start/" + screen + ".png");
        writePng(shown, window, png);
        System.out.println("== window drawn to " + png.getAbsolutePath());
    }

    /**
     * Plays one user action on the topmost window that has it: "TEXT" taps the view showing that
     * text (or an icon button described by it, or the options-menu item of that title), "=VALUE"
     * types the value into the window's text field and presses Done, "@X:Y" touches the topmost
     * window at that pixel (as in the PNG), "@FILE" allows the app the gallery and picks that image
     * in the image picker that the app opens next, "BACK" presses Back on the screen, "~TEXT"
     * long-presses the view showing that text, "Allow" allows what the app's last permission
     * request asked for (Android's permission dialog).
     */
    static Activity tap(Activity shown, String tap) throws Exception {
        // Read before anything else so that "Allow" answers the last permission request; with no
        // request on record, "Allow" is treated as a text to tap.
        ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
        if (tap.equals("Allow") && request != null) {
            // Android's permission dialog answers the app with the permissions granted
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The shadow application records the grant so later permission checks pass, and the
            // activity then gets the result callback.
            shadowOf(shown.getApplication()).grantPermissions(request.requestedPermissions);
            shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return follow(shown);
        }
        // An @ followed by anything other than two numbers joined by a colon is a file path, such
        // as @photo.jpg; @120:340 is a touch instead.
        if (tap.startsWith("@") && !tap.matches("@[0-9.]+:[0-9.]+")) {
            // the user allows the app the gallery and picks that image in the picker it opens next
            shadowOf(shown.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Only remembered here; follow answers the next chooser intent with this file.
            sPick = new File(tap.substring(1));
            return shown;
        }
        // Windows are listed once, before the action, so a window the action opens is not searched
        // by this tap.
        List<View> windows = windows();
        if (tap.equals("BACK")) {
            return back(shown);
        }
        if (tap.startsWith("@")) {
            String[] xy = tap.substring(1).split(":");
            // The coordinates are pixels of the topmost window, the same as in the PNG.
            View top = windows.get(windows.size() - 1);
            // the user touches what the screen shows: its moves (a pager's page turn) have run
            run(1000);
            // The window is drawn once into a throwaway bitmap, so the touch meets the views as
            // they are drawn.
            top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point and time make one tap.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                top.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
            }
            idle();
            return follow(shown);
        }
        // Searches the topmost window first; a window with no match is skipped by continue, and
        // the first window that acts ends the search.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (tap.startsWith("=")) {
                // The first visible text field in the window's tree takes the value, then its Done
                // editor action runs.
                EditText edit = find(windows.get(i), EditText.class, null);
                if (edit == null) continue;
                edit.setText(tap.substring(1));
                edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else if (tap.startsWith("~")) {
                View view = find(windows.get(i), TextView.class, tap.substring(1));
                // Climbs from the matched text to the nearest ancestor that accepts a long press.
                while (view != null && !view.isLongClickable()) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) continue;
                view.performLongClick();
            } else {
                View view = find(windows.get(i), TextView.class, tap);
                // An icon button shows no text, so its content description is tried next.
                if (view == null) view = described(windows.get(i), tap);
                // Climbs to the nearest clickable ancestor, but stops at a direct child of a list
                // so that the row is clicked as a list item.
                while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) continue;
                if (view.getParent() instanceof AdapterView) {
                    // a row of a list (a dialog's options, say): the list's item click
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            }
            idle();
            return follow(shown);
        }
        // the options menu, as the activity builds it when the user opens it
        Menu menu = new RoboMenu(shown);
        shown.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (tap.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(shown).clickMenuItem(menu.getItem(i).getItemId());
                return follow(shown);
            }
        }
        // Fails the run when the text is neither on a window nor a menu title.
        throw new IllegalArgumentException("no window shows " + tap);
    }

    /** The image the user picks in the next image picker ({@code @FILE}), if any. */
    static File sPick;

    /** The app's windows (activities, dialogs, sheets), the topmost last. */
    static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    /**
     * Searches depth-first in child order and skips any subtree that is not visible; when text is
     * given, the type must be a TextView kind whose text matches exactly.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The visible view whose content description is the text (an icon button's label); of several
     * (screens stacked in one window), the topmost.
     */
    static View described(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so of overlapping views the one drawn later
            // wins; a parent's own description is tested only after its children.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = described(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // String.valueOf turns a missing description into "null", so only a tap text of "null"
        // could match a view without one.
        return text.contentEquals(String.valueOf(view.getContentDescription())) ? view : null;
    }

    /** The launcher: starts SplashActivity and follows what it starts (the main screen). */
    static Activity launch() throws Exception {
        // the device's Bluetooth is on, as on a phone
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // SplashActivity is built and set up as the launcher would, and follow starts whatever it
        // asked for next.
        Activity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // and the simulated sensors are in range: a device search finds them (the code's ENABLE_SIM)
        main.sendBroadcast(new Intent(ENABLE_SIM).putExtra("enable", 1));
        idle();
        return main;
    }

    /** Opens a screen by its activity's simple name, as the program opens it. */
    static Activity open(String screen) throws Exception {
        Activity main = launch();
        if (main.getClass().getSimpleName().equals(screen) || screen.equals("SplashActivity")) {
            // the splash screen hands off to the main screen at once
            return main;
        }
        if (screen.equals("DeviceListActivity")) {
            // the list shows the paired sensors
            pairSim(main, "HRM");
            return click(main, R.id.wsmta_device_list_button);
        }
        if (screen.equals("OnboardingActivity")) {
            return click(main, R.id.wsmta_onboarding_button);
        }
        // The configuration list opens through its own static launcher, with the app profile id
        // passed as a string.
        if (screen.equals("DisplayCfgListActivity")) {
            // the RFLKT's configurations, selected for the app's profile (whose display is sent it)
            DisplayCfgListActivity.launchActivity(main, DisplayCfgType.RFLKT,
                    "" + StdCfgManager.get().getAppProfileId(null));
            return follow(main);
        }
        if (screen.equals("DisplayPageEditActivity")) {
            // the display configuration editor opens one page of its configuration this way
            DisplayConfiguration cfg = DisplayConfiguration.fromRawResource(main.getResources(), R.raw.display_cfg_rflkt_default);
            // The first visible page of the default display configuration is passed with the
            // editor's request code.
            DisplayPageEditActivity.launchActivity(main, DisplayCfgType.RFLKT, cfg.getVisiblePages().get(0),
                    DisplayCfgEditFragmentPages.DISPLAY_EDIT_PAGE_REQUEST_CODE);
            return follow(main);
        }
        // Any other screen must be an activity in the manifest; otherwise the lookup throws an
        // IllegalArgumentException.
        Class<?> activityClass = manifestActivity(screen);
        // A sensor is paired before the screen opens, whether or not the screen uses it.
        int sensorId = pairSim(main, simFor(screen));
        // the user opens the screen once the sensor is connected and known
        run(PAIRED_MS);
        // The sensor is fetched again by id, so the launch method gets the manager's current
        // sensor object.
        invokeLaunch(activityClass, main, StdSensorManager.get().getSensor(sensorId));
        Activity shown = follow(main);
        // follow returns the host itself when nothing was started; that is reported as an error
        // instead of printing the main screen.
        if (shown == main) {
            throw new IllegalStateException(screen + ": its launch method started no activity");
        }
        // and watches it a while (a screen's own job, a firmware update say, runs meanwhile)
        run(WATCH_MS);
        return shown;
    }

    /**
     * The SIM sensor a screen is shown with: the one -Dsim= names, else trainer and bike screens
     * need a trainer, the K20 guides a KICKR of 2020, the TICKR's and the pedals' screens those.
     */
    static String simFor(String screen) {
        // An explicit -Dsim= wins over every rule below.
        String sim = System.getProperty("start.sim", "");
        if (!sim.isEmpty()) return sim;
        // The rules apply in order, so a name containing both Rollr and Kickr gets KICKR_ROLLR;
        // only names matching none of the words fall back to HRM.
        if (screen.startsWith("Tickr")) return "HR_CRUX";
        if (screen.startsWith("PowerPedals")) return "PWR_CRUX";
        if (screen.contains("Rollr")) return "KICKR_ROLLR";
        if (screen.contains("Spindown") || screen.contains("KickrBikeSize")) return "KICKR";
        if (screen.startsWith("K20")) return "KICKR_2020";
        return screen.contains("Kickr") || screen.contains("BikeFit") ? "KICKR_BIKE" : "HRM";
    }

    /**
     * Clicks the view with this id on the activity, then follows any activity the click started.
     */
    static Activity click(Activity activity, int viewId) throws Exception {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
        return follow(activity);
    }

    /** Who opened each screen the runner started, and how (its request code, for a result). */
    static final Map<Activity, Object[]> OPENED_BY = new HashMap<>();

    /** Starts the activity that the given one asked Android to start, with the intent it sent. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        idle();
        // The shadow hands out each started intent once, so a later call sees only starts made
        // after this one.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Answered only while a picked file is waiting and the intent is a chooser; clearing sPick
        // makes one pick answer one chooser.
        if (next != null && sPick != null && Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
            // the image picker answers with the image the user picks
            shadowOf(from).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sPick)));
            sPick = null;
            idle();
            return from;
        }
        // When nothing was started, or the intent names no component, the current activity stays
        // shown.
        if (next == null || next.intent.getComponent() == null) {
            return from;
        }
        // The class is loaded by the component's name, so only activities on the classpath can be
        // followed.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
        // The new activity gets the intent it was started with and is taken through create, start
        // and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next.intent).setup();
        Activity started = controller.get();
        // The opener, the start request and the controller are kept for back, which needs all
        // three to return a result.
        OPENED_BY.put(started, new Object[] {from, next, controller});
        idle();
        return started;
    }

    /**
     * Back on the screen; a screen that finishes hands its result to the one that opened it for
     * one (as Android does), which is then shown.
     */
    static Activity back(Activity shown) throws Exception {
        // Back may finish the screen or start another one; idle lets it act first.
        shown.onBackPressed();
        idle();
        Object[] opened = OPENED_BY.get(shown);
        // A screen that stays open, or one the runner did not start, is followed instead, in case
        // Back opened something.
        if (!shown.isFinishing() || opened == null) {
            return follow(shown);
        }
        Activity opener = (Activity) opened[0];
        ShadowActivity.IntentForResult request = (ShadowActivity.IntentForResult) opened[1];
        Object[] openerOpened = OPENED_BY.get(opener);
        ActivityController<?> openerController = openerOpened != null ? (ActivityController<?>) openerOpened[2] : null;
        ActivityController<?> controller = (ActivityController<?>) opened[2];
        // The screen pauses first, as Android pauses the top activity before the one below gets
        // its result.
        controller.pause();
        // the opener, paused under the screen, gets its result and is resumed; the screen goes
        if (openerController != null) openerController.pause();
        // A plain start records request code -1, so only a start for a result hands the result
        // code and data back.
        if (request.requestCode >= 0) {
            shadowOf(opener).receiveResult(request.intent, shadowOf(shown).getResultCode(),
                    shadowOf(shown).getResultIntent());
        }
        if (openerController != null) openerController.resume();
        // The finished screen is then stopped, destroyed and dropped from the map, and the opener
        // is followed in case the result started something.
        controller.stop().destroy();
        OPENED_BY.remove(shown);
        return follow(opener);
    }

    /** Pairs a SIM sensor through the code's own broadcast and returns the new sensor's id. */
    static int pairSim(Activity host, String cp) {
        // The new sensor is the id that was missing before the broadcast; sensors already paired
        // are ignored.
        List<Integer> before = sensorIds();
        host.sendBroadcast(new Intent(PAIR_SIM).putExtra("cp", cp));
        idle();
        for (Integer id : sensorIds()) {
            if (!before.contains(id)) {
                // as a user would, waits (up to 10 s) for the sensor to connect
                for (int i = 0; i < 100 && !StdSensorManager.get().getSensor(id).isConnected(); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                return id;
            }
        }
        // Thrown when no new id appears after the broadcast.
        throw new IllegalStateException("PAIR_SIM " + cp + " paired no sensor");
    }

    static List<Integer> sensorIds() {
        List<Integer> ids = new ArrayList<>();
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            ids.add(sensor.getSensorId());
        }
        return ids;
    }

    /**
     * Reads the activity list from the app's own package info.
     */
    static Class<?> manifestActivity(String screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo activity : info.activities) {
            // Matching on "." plus the name keeps a screen name from matching the end of a longer
            // class name, so Foo does not match BarFoo; the first match in manifest order wins.
            if (activity.name.endsWith("." + screen)) {
                return Class.forName(activity.name);
            }
        }
        throw new IllegalArgumentException(screen + " is not an activity of the manifest");
    }

    /**
     * Calls the screen's own launch method (static, or on its Kotlin companion), the overload with
     * the fewest parameters the runner can fill: the host activity first, the SIM sensor's id for
     * the first int (0, a request code, for a further one), false for a boolean, the sensor's own
     * value for an enum it has (else the enum's first constant), null for a string or any other
     * object. A screen without a launch method is started with a plain intent, as Android starts
     * an activity that nothing passes extras to.
     */
    static void invokeLaunch(Class<?> activityClass, Activity host, StdSensor sensor) throws Exception {
        Object target = null;
        List<Method> candidates = new ArrayList<>();
        // Static launch methods declared on the class itself, whether public or not.
        for (Method m : activityClass.getDeclaredMethods()) {
            if (m.getName().startsWith("launch") && Modifier.isStatic(m.getModifiers())) candidates.add(m);
        }
        try {
            // A Kotlin companion is reached as the public static field named Companion; its public
            // launch methods are instance methods on that object.
            target = activityClass.getField("Companion").get(null);
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (m.getName().startsWith("launch") && Modifier.isPublic(m.getModifiers())) candidates.add(m);
            }
        } catch (NoSuchFieldException e) {
            // a Java class: its launch methods are static
        }
        Method best = null;
        for (Method m : candidates) {
            if (!callable(m)) continue;
            // Only a strictly shorter parameter list replaces the choice, so of two equal counts
            // the one found first stays.
            if (best == null || m.getParameterCount() < best.getParameterCount()) best = m;
        }
        if (best == null) {
            // It is an error when launch methods exist but callable rejects them all; only a class
            // with none at all gets a plain intent.
            if (!candidates.isEmpty()) {
                throw new IllegalArgumentException(activityClass.getSimpleName() + ": no launch method the runner can fill");
            }
            host.startActivity(new Intent(host, activityClass));
            idle();
            return;
        }
        // For launch(Activity, int, int, boolean), the call gets the host, the sensor id, 0 and
        // false; String and other object parameters stay null.
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean sensorGiven = false;
        for (int i = 0; i < types.length; i++) {
            if (i == 0) {
                args[i] = host;
            } else if (types[i] == int.class) {
                args[i] = sensorGiven ? 0 : sensor.getSensorId();
                sensorGiven = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i].isEnum()) {
                args[i] = sensorValue(sensor, types[i]);
            }
        }
        // setAccessible lets a non-public static launcher be invoked.
        best.setAccessible(true);
        // A companion method is invoked on the companion object, a static one on no object.
        Object on = Modifier.isStatic(best.getModifiers()) ? null : target;
        try {
            best.invoke(on, args);
        } catch (InvocationTargetException e) {
            // Only a NullPointerException thrown inside the method triggers the one retry; any
            // other failure, or a failure of the retry, propagates.
            if (!(e.getCause() instanceof NullPointerException)) throw e;
            // a Kotlin parameter that must not be null: the strings are given as empty ones
            for (int i = 1; i < types.length; i++) {
                if (types[i] == String.class) args[i] = "";
            }
            best.invoke(on, args);
        }
        idle();
    }

    static boolean callable(Method m) {
        Class<?>[] types = m.getParameterTypes();
        // The first parameter must accept an Activity, as a parameter of type Activity, Context or
        // Object does.
        if (types.length == 0 || !types[0].isAssignableFrom(Activity.class)) return false;
        for (int i = 1; i < types.length; i++) {
            // Of the primitives only int and boolean can be filled, so a long or float parameter
            // rules the method out.
            if (types[i].isPrimitive() && types[i] != int.class && types[i] != boolean.class) return false;
            // Of object types only enums, String and Object can be filled.
            if (!types[i].isPrimitive() && !types[i].isEnum() && types[i] != String.class && types[i] != Object.class) return false;
        }
        return true;
    }

    /** The sensor's own value of an enum type (its product type, say), else the first constant. */
    static Object sensorValue(StdSensor sensor, Class<?> enumType) throws Exception {
        // Takes the first public no-argument getter, in getMethods order, whose return type is
        // exactly the enum; among several such getters the JDK fixes no order.
        for (Method getter : StdSensor.class.getMethods()) {
            if (getter.getParameterCount() == 0 && getter.getReturnType() == enumType) {
                return getter.invoke(sensor);
            }
        }
        return enumType.getEnumConstants()[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wait between pairing and opening a screen: 20 run steps.
     */
    static final long PAIRED_MS = 2000;

    /**
     * Time a screen runs after opening before it is read: 100 run steps.
     */
    static final long WATCH_MS = 10000;

    /**
     * Wait after each tap: 10 run steps.
     */
    static final long TAP_MS = 1000;

    /**
     * Lets the app run for a while: the main looper's clock moves on in 100 ms steps, and the
     * app's own threads (downloads) get their turn in between.
     */
    static void run(long ms) throws InterruptedException {
        // Each step sleeps 10 ms of real time for the app's threads and moves the looper clock on
        // 100 ms, so run(1000) takes 10 steps and about 100 ms of sleep; a remainder rounds up, so
        // run(150) takes two steps.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts of the visible text views, in the order they are laid out. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree; text views with empty text are left
        // out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    static void writePng(Activity activity, View decor, File file) throws Exception {
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A window that was never laid out has zero size, so it is measured and laid out at the
        // display size to give the drawing an area.
        if (width <= 0 || height <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/start when it is missing; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
