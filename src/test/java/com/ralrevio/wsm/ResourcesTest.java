/*
 * Checks resources against the code that reads them, without starting the app: the plain
 * Application is used and views are inflated in a ContextThemeWrapper with AppTheme. Generated
 * view bindings are inflated and their fields compared with the view tree. The calibration
 * navigation graph is inflated through a hand-built NavigatorProvider. JSON assets are loaded with
 * StdJSONUtils and checked entry by entry, and string and plural formats are filled. Raw display
 * configurations are parsed and drawn with DisplayPageRenderer, and the PackageManager is asked
 * about the manifest's declarations.
 */
package com.ralrevio.wsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavAction;
import androidx.navigation.NavArgument;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavInflater;
import androidx.navigation.NavType;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.managers.StdAppService;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;
import com.ralrevio.support.share.ShareSiteOAuthLoginActivity;
import com.ralrevio.support.share.StravaClient;
import com.ralrevio.support.util.StdJSONUtils;
import com.ralrevio.wsm.databinding.KickrBikeAssemblyItemBinding;
import com.ralrevio.wsm.databinding.UiItemDetailBinding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's resources as the code reads them: layouts that its view bindings bind, the navigation
 * graphs that its Safe Args classes navigate, the data files that its readers parse, and the
 * manifest's declarations of what the code starts and receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * AppTheme is applied so theme attributes used in the layouts resolve against the app's theme.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void bindingInflatesItsLayoutAndFindsEveryBoundView() {
        // inflate with no parent returns a binding whose root is the layout's top view.
        KickrBikeAssemblyItemBinding binding =
                KickrBikeAssemblyItemBinding.inflate(LayoutInflater.from(context));

        // the root is the content layout itself, and the nested description rows are found
        assertSame(binding.getRoot(), binding.kbaiContentLayout);
        // The text view must sit directly inside its row layout, the nesting that the binding's
        // two fields rely on.
        assertTrue(binding.kbaiDescriptionText1.getParent() == binding.kbaiDescriptionText1Layout);
        assertNotNull(binding.kbaiVideoView);
        assertNotNull(binding.kbaiTitleText);
        assertNotNull(binding.kbaiTopDivider);
    }

    @Test
    public void mergeLayoutAddsItsViewsToTheParent() {
        ViewGroup parent = new ConstraintLayout(context);
        // For a merge layout the binding takes the parent and adds the layout's views to it, so
        // the root is the parent itself.
        UiItemDetailBinding binding = UiItemDetailBinding.inflate(LayoutInflater.from(context), parent);

        assertSame(parent, binding.getRoot());
        assertSame(parent, binding.uiidTitle.getParent());
        assertSame(parent, binding.uiidDetail.getParent());
    }

    @Test
    public void navigationGraphHoldsTheSafeArgsActionsAndArguments() {
        // FragmentNavigator needs a FragmentManager, so a real FragmentActivity is built.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // Only the graph and fragment navigators are registered, the two node kinds this graph
        // uses.
        NavigatorProvider provider = new NavigatorProvider();
        provider.addNavigator(new NavGraphNavigator(provider));
        // The last argument is the container view id; the graph is only inflated, never navigated,
        // so no such container has to exist.
        provider.addNavigator(new FragmentNavigator(activity, activity.getSupportFragmentManager(), 1));
        NavGraph graph = new NavInflater(activity, provider).inflate(R.xml.tickr_calibration_navigation);

        assertEquals(R.id.tickrCalibrationSelectionFragment, graph.getStartDestination());
        NavDestination selection = graph.findNode(R.id.tickrCalibrationSelectionFragment);
        NavAction toCalibration = selection.getAction(R.id.action_tickrCalibrationSelection_to_tickrCalibrationFragment);
        // The destination is reached through the action's id, so a renamed or retargeted action
        // fails here.
        NavDestination calibration = graph.findNode(toCalibration.getDestinationId());
        assertEquals("com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationFragment",
                ((FragmentNavigator.Destination) calibration).getClassName());

        // argument names and types as TickrCalibrationFragmentArgs reads them
        NavArgument type = calibration.getArguments().get("calibrationType");
        assertEquals(NavType.IntType, type.getType());
        // sensorId is checked only for presence, not for its type.
        assertTrue(calibration.getArguments().containsKey("sensorId"));
        assertNotNull(calibration.getAction(R.id.action_tickrCalibration_to_tickrCalibrationResultFragment));
    }

    @Test
    public void wheelSizesAreCircumferencesTheWheelScreenAccepts() throws Exception {
        // The file's top-level object holds the list under "wheels".
        JSONArray wheels = StdJSONUtils.loadJSONFromAsset(context, "wheel_sizes.json").getJSONArray("wheels");

        assertTrue(wheels.length() > 0);
        for (int i = 0; i < wheels.length(); i++) {
            JSONObject wheel = wheels.getJSONObject(i);
            double circumference = wheel.getDouble("circumference");
            // WheelCircumferenceActivity takes only values strictly between 0 and 2.75 m
            assertTrue(circumference > 0.0 && circumference < 2.75);
            // Each entry also needs a non-empty description and a description_iso made of two
            // digit groups joined by a hyphen.
            assertFalse(wheel.getString("description").isEmpty());
            assertTrue(wheel.getString("description_iso").matches("\\d+-\\d+"));
        }
    }

    @Test
    public void gearCombosHaveOneToothCountPerCogLargestFirst() throws Exception {
        JSONObject combos = StdJSONUtils.loadJSONFromAsset(context, "gear-combos.json");

        // Cassettes are keyed by their cog count as a string, from "9" to "12".
        for (int cogs = 9; cogs <= 12; cogs++) {
            JSONArray cassettes = combos.getJSONObject("" + cogs).getJSONArray("cassettes");
            for (int c = 0; c < cassettes.length(); c++) {
                JSONArray gears = cassettes.getJSONObject(c).getJSONArray("gears");
                // A cassette of n cogs lists exactly n tooth counts.
                assertEquals(cogs, gears.length());
                for (int g = 1; g < cogs; g++) {
                    // Each count must be larger than the next, so the largest cog comes first and
                    // no count repeats.
                    assertTrue(gears.getInt(g - 1) > gears.getInt(g));
                }
                // The description is smallest-largest: gears starting with 32 and ending with 11
                // must be described as "11-32".
                assertEquals(gears.getInt(cogs - 1) + "-" + gears.getInt(0),
                        cassettes.getJSONObject(c).getString("description"));
            }
        }
    }

    @Test
    public void stringsTakeTheArgumentsTheCodePasses() {
        Resources res = context.getResources();

        // x_IS_READY takes one string argument, which comes first, followed by "IS READY".
        assertEquals("KICKR IS READY", res.getString(R.string.x_IS_READY, "KICKR"));
        // Spindown_results takes four string arguments; only the two numbers are checked in the
        // result.
        String results = res.getString(R.string.Spindown_results, "10.2", "s", "21", "C");
        assertTrue(results.contains("10.2") && results.contains("21"));
        // The quantity picks the plural form, 1 the singular and 3 the plural, and the same number
        // fills the placeholder.
        assertEquals("1 day ago", res.getQuantityString(R.plurals.activity_download_synced_days_ago, 1, 1));
        assertEquals("3 days ago", res.getQuantityString(R.plurals.activity_download_synced_days_ago, 3, 3));
    }

    @Test
    public void displayConfigurationsLoadAndTheirPagesRenderWithEachDevicesFonts() {
        Resources res = context.getResources();
        // Each array index is the renderer type passed below, 0, 1 and 2 in this order.
        int[] configurations = {R.raw.display_cfg_echo_default, R.raw.display_cfg_rflkt_default, R.raw.display_cfg_timex_default};

        for (int type = 0; type < 3; type++) {
            DisplayConfiguration cfg = DisplayConfiguration.fromRawResource(res, configurations[type]);
            // Each default configuration has five pages, three of them visible; the first visible
            // page is the one drawn.
            assertEquals(5, cfg.getPageCount());
            assertEquals(3, cfg.getVisiblePages().size());
            DisplayPage first = cfg.getVisiblePages().get(0);

            // renderer 0 draws with the ECHO bitmap fonts of res/raw, 1 and 2 with their own tables
            Bitmap screen = DisplayPageRenderer.render(context, first, type);
            // only the glyphs' pixels are set: the rest of the screen stays transparent
            int ink = 0;
            for (int x = 0; x < screen.getWidth(); x++) {
                for (int y = 0; y < screen.getHeight(); y++) {
                    // Only exactly opaque black pixels, 0xff000000, count as ink; more than 100 of
                    // them means the page's texts were drawn.
                    if (screen.getPixel(x, y) == 0xff000000) ink++;
                }
            }
            assertTrue("page of type " + type + " shows its texts", ink > 100);
        }
    }

    @Test
    public void manifestDeclaresTheServiceTypeAndTheOAuthRedirectTheCodeUses() throws Exception {
        // The PackageManager answers from the manifest Robolectric loaded for the app.
        PackageManager pm = context.getPackageManager();

        // StdAppService calls startForeground with the location type, which the manifest must allow
        ServiceInfo service = pm.getServiceInfo(new ComponentName(context, StdAppService.class), 0);
        // The service must declare the location foreground type, and the app must hold the
        // permission that goes with it.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, service.getForegroundServiceType());
        assertEquals(PackageManager.PERMISSION_GRANTED,
                pm.checkPermission(Manifest.permission.FOREGROUND_SERVICE_LOCATION, context.getPackageName()));

        // the browser returns to the share site's redirect URI, which the OAuth login activity handles
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(StravaClient.getRedirectUrl(context) + "?code=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect URL with a code query must resolve to the login activity through an intent
        // filter that accepts the browsable category.
        ResolveInfo handler = pm.resolveActivity(redirect, 0);
        assertEquals(ShareSiteOAuthLoginActivity.class.getName(), handler.activityInfo.name);
    }
}
