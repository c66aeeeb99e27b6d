/*
 * Opens the main screen the way the launcher does, then checks two of its behaviours. The first is
 * the user-profile option: a bottom-sheet choice must reach WFCfgManager and come back as the
 * button's label. The second is WFThemeLayoutInflater: it must apply the wf_themeColor attribute
 * to views that AppCompat creates, and it must resolve framework view names written without a
 * package. Every case starts from openThroughSplash, so each one sees the splash hand-off before
 * anything else.
 */
package com.ralrevio.wsm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.Fragment;

import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.manager.WFCfgManager;
import com.ralrevio.wsm.theme.WFThemeLayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen as the app opens it: the manifest's application (WFApplication and its
 * managers), then SplashActivity, which registers the theme and hands off to WSMTestActivity.
 * StdApp keeps the managers of the first application for the process (the build runs each test
 * class in its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class WSMTestActivityTest {

    /**
     * Runs the splash through its whole start-up lifecycle and takes the intent it started. The
     * assertion fails the test early if the splash handed off to any other screen. The main screen
     * is then built from that same intent, so any extras the splash put on it reach
     * WSMTestActivity.
     */
    private WSMTestActivity openThroughSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WSMTestActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WSMTestActivity.class, next).setup().get();
    }

    @Test
    public void userProfileChoiceChangesTheCfgProfileAndTheButtonText() {
        WSMTestActivity activity = openThroughSplash();
        TextView button = activity.findViewById(R.id.wsmta_user_profile_button);
        // The starting profile is not fixed here. The expected label is built from whatever
        // profile WFCfgManager holds when the screen opens.
        assertEquals("User Profile - "
                        + CruxAppProfileType.toString(WFCfgManager.Companion.get().getUserProfile()),
                button.getText().toString());

        button.performClick();
        // Lets the work queued by the click run, so the options sheet is attached before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper();
        Fragment sheet = activity.getSupportFragmentManager()
                .findFragmentByTag("BottomSheetOptionsFragment");
        assertNotNull(sheet);
        ViewGroup options = sheet.requireView().findViewById(R.id.bsof_options);
        // Rows DEV, ALPHA, BETA, STD: the third one stores the BETA profile
        options.getChildAt(2).performClick();
        // Runs the work the row click posted, so both the stored profile and the button label have
        // been updated before either is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(CruxAppProfileType.BETA, WFCfgManager.Companion.get().getUserProfile());
        assertEquals("User Profile - BETA", button.getText().toString());
    }

    @Test
    public void themedInflaterAppliesTheRegisteredThemeToViewsAppCompatCreates() throws Exception {
        WSMTestActivity activity = openThroughSplash();
        LayoutInflater inflater = WFThemeLayoutInflater.Companion.from(activity);
        // The cast relies on the activity's AppCompat delegate implementing
        // LayoutInflater.Factory2. The test then calls the inflater's factory directly with no
        // parent, so only the name, context and attributes decide the view.
        LayoutInflaterCompat.setFactory2(inflater, (LayoutInflater.Factory2) activity.getDelegate());
        // A single attribute names the colour resource colorPrimary under wf_themeColor, and the
        // assertions expect it to become the view's background.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wf_themeColor, "colorPrimary").build();

        View view = inflater.getFactory2().onCreateView(null, "TextView", activity, attrs);

        assertTrue(view instanceof AppCompatTextView);
        // Comparing against ContextCompat.getColor ties the check to the resource's value rather
        // than a literal colour. The cast expects the background to be a plain ColorDrawable.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary),
                ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void themedInflaterInflatesFrameworkViewsNamedWithoutPackage() {
        WSMTestActivity activity = openThroughSplash();
        // AppCompat's tooltip: a LinearLayout holding a TextView, both named without package
        View tooltip = WFThemeLayoutInflater.Companion.from(activity)
                .inflate(androidx.appcompat.R.layout.abc_tooltip, null);

        // With a null root, the inflated LinearLayout itself is returned. Its first child being a
        // TextView shows that the nested name without a package was resolved as well.
        assertTrue(tooltip instanceof LinearLayout);
        assertTrue(((ViewGroup) tooltip).getChildAt(0) instanceof TextView);
    }
}
