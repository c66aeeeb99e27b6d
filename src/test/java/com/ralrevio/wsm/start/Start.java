package com.ralrevio.wsm.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's runner: it plays the host's part only. Robolectric, as Android would, creates
 * the manifest's application class (WFApplication) and the launcher activity (SplashActivity); the
 * runner follows the activities they start, then opens the screen named on the command line the way
 * the program itself opens it (the main screen's buttons, or the screen's own launch method with a
 * SIM sensor paired through the code's PAIR_SIM broadcast), prints the texts on that screen and
 * writes a PNG of its window to target/start/NAME.png.
 * <p>
 * {@code mvn -B test-compile exec:exec@start -Dscreen=NAME} (NAME: an activity's simple name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static final String PAIR_SIM = "com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM";

    public static void main(String[] args) {
        System.setProperty("start.screen", args.length > 0 ? args[0] : "WSMTestActivity");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("start.screen", "WSMTestActivity");
        Activity shown = open(screen);
        System.out.println("== " + shown.getClass().getName());
        for (String text : texts(shown.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File("target/start/" + screen + ".png");
        writePng(shown, png);
        System.out.println("== window drawn to " + png.getAbsolutePath());
    }

    /** The launcher: starts SplashActivity and follows what it starts (the main screen). */
    static Activity launch() throws Exception {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Opens a screen by its activity's simple name, as the program opens it. */
    static Activity open(String screen) throws Exception {
        Activity main = launch();
        if (main.getClass().getSimpleName().equals(screen)) {
            return main;
        }
        if (screen.equals("DeviceListActivity")) {
            return click(main, R.id.wsmta_device_list_button);
        }
        if (screen.equals("OnboardingActivity")) {
            return click(main, R.id.wsmta_onboarding_button);
        }
        Class<?> activityClass = manifestActivity(screen);
        int sensorId = pairSim(main, simFor(screen));
        invokeLaunch(activityClass, main, sensorId);
        Activity shown = follow(main);
        if (shown == main) {
            throw new IllegalStateException(screen + ": its launch method started no activity");
        }
        return shown;
    }

    /** The SIM sensor a screen is shown with (trainer and bike screens need a trainer). */
    static String simFor(String screen) {
        return screen.contains("Kickr") || screen.contains("Spindown") || screen.contains("BikeFit")
                ? "KICKR_BIKE" : "HRM";
    }

    static Activity click(Activity activity, int viewId) throws Exception {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
        return follow(activity);
    }

    /** Starts the activity that the given one asked Android to start, with the intent it sent. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return started;
    }

    /** Pairs a SIM sensor through the code's own broadcast and returns the new sensor's id. */
    static int pairSim(Activity host, String cp) {
        List<Integer> before = sensorIds();
        host.sendBroadcast(new Intent(PAIR_SIM).putExtra("cp", cp));
        idle();
        for (Integer id : sensorIds()) {
            if (!before.contains(id)) {
                return id;
            }
        }
        throw new IllegalStateException("PAIR_SIM " + cp + " paired no sensor");
    }

    static List<Integer> sensorIds() {
        List<Integer> ids = new ArrayList<>();
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            ids.add(sensor.getSensorId());
        }
        return ids;
    }

    static Class<?> manifestActivity(String screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo activity : info.activities) {
            if (activity.name.endsWith("." + screen)) {
                return Class.forName(activity.name);
            }
        }
        throw new IllegalArgumentException(screen + " is not an activity of the manifest");
    }

    /**
     * Calls the screen's own launch method (static, or on its Kotlin companion) with the simplest
     * signature that takes an Activity or Context first: the sensor id for its first int, 0 for a
     * further int (a request code), false for a boolean.
     */
    static void invokeLaunch(Class<?> activityClass, Activity host, int sensorId) throws Exception {
        Object target = null;
        List<Method> candidates = new ArrayList<>();
        for (Method m : activityClass.getDeclaredMethods()) {
            if (m.getName().equals("launch") && Modifier.isStatic(m.getModifiers())) candidates.add(m);
        }
        if (candidates.isEmpty()) {
            try {
                target = activityClass.getField("Companion").get(null);
                for (Method m : target.getClass().getDeclaredMethods()) {
                    if (m.getName().equals("launch")) candidates.add(m);
                }
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(activityClass.getSimpleName() + " has no launch method");
            }
        }
        Method best = null;
        for (Method m : candidates) {
            if (!m.getName().equals("launch") || m.getParameterCount() == 0 || !callable(m)) continue;
            if (best == null || m.getParameterCount() < best.getParameterCount()) best = m;
        }
        if (best == null) {
            throw new IllegalArgumentException(activityClass.getSimpleName() + ": no launch method the runner can call");
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean sensorGiven = false;
        for (int i = 0; i < types.length; i++) {
            if (i == 0) {
                args[i] = host;
            } else if (types[i] == int.class) {
                args[i] = sensorGiven ? 0 : sensorId;
                sensorGiven = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        best.setAccessible(true);
        best.invoke(target, args);
        idle();
    }

    static boolean callable(Method m) {
        Class<?>[] types = m.getParameterTypes();
        if (!types[0].isAssignableFrom(Activity.class)) return false;
        for (int i = 1; i < types.length; i++) {
            if (types[i] != int.class && types[i] != boolean.class) return false;
        }
        return true;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views, in the order they are laid out. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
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

    static void writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width <= 0 || height <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
