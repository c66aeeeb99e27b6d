/*
 * Exercises the display configuration code from its store up to its screens. DisplayCfgDataStore
 * and DisplaySettings are written and then read through a second store object. The renderer draws
 * JSON-built pages into bitmaps whose black pixels are counted against the text frame. The list,
 * editor and page-edit activities are started from the intents the code itself records on the
 * host's shadow. The dialogs are driven through ShadowAlertDialog, and addDefault is shared with
 * RflktPageEditTest.
 */
package com.ralrevio.support.rflkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElementGroup;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.R;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * RFLKT and Timex display configurations: stored and read back with their device settings, made,
 * copied and renamed on the configuration list screen, their pages' texts drawn with the displays'
 * bitmap fonts, and the configuration screens: the list, the editor's page previews and the page
 * editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RflktDisplayCfgTest {

    /**
     * A plain Application, so the stores' shared preferences and the raw configuration resources
     * come from the app's resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configurationAndItsSettingsAreStoredAndReadBack() {
        // The store of type 1. Its names are the ones read further down from the RFLKT names
        // preferences file.
        DisplayCfgDataStore store = new DisplayCfgDataStore(1, context);
        // Even the "empty" default configuration has at least one visible page.
        DisplayConfiguration cfg = store.buildDefaultEmptyConfiguration("Ride", false);
        assertFalse(cfg.getVisiblePages().isEmpty());

        // DisplaySettings works through cfg. The values set below come back only because cfg is
        // saved after them.
        DisplaySettings settings = new DisplaySettings(cfg);
        // a configuration never given settings reads as all off
        assertFalse(settings.getBacklightDefaultOn());
        assertEquals(0, settings.getAutoscrollDelay());
        settings.setBacklightDefaultOn(true);
        settings.setBacklightOnPressPeriod(5);
        settings.setAutoscrollDelay(8);
        store.saveConfiguration(cfg);
        store.setSelectedConfigurationId("profile1", cfg.getId());

        // A second store object is used, so everything asserted below comes back through the
        // store's own reading rather than from the objects above.
        DisplayCfgDataStore reopened = new DisplayCfgDataStore(1, context);
        DisplayConfiguration read = reopened.getConfiguration(cfg.getId());
        assertNotNull(read);
        assertEquals("Ride", read.getName());
        assertEquals(cfg.getVisiblePages().size(), read.getVisiblePages().size());
        DisplaySettings readSettings = new DisplaySettings(read);
        assertTrue(readSettings.getBacklightDefaultOn());
        assertEquals(5, readSettings.getBacklightOnPressPeriod());
        assertEquals(8, readSettings.getAutoscrollDelay());
        assertFalse(readSettings.getColorInvert());
        assertEquals(cfg.getId(), reopened.getSelectedConfigurationId("profile1"));

        // a configuration without pages is invalid and loses its selection
        read.clearPages();
        reopened.saveConfiguration(read);
        assertFalse(reopened.isConfigurationValid(read.getId()));
        assertNull(reopened.getSelectedConfigurationId("profile1"));
    }

    @Test
    public void textIsDrawnWithTheDisplayFontsInsideItsFrame() {
        // RFLKT: the largest font (4); Timex: the time-of-day numerals (font 28)
        assertTextDrawn(1, 4);
        assertTextDrawn(2, 28);
    }

    @Test
    public void newConfigurationIsSelectedByItsIdAndATakenNameIsRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launchActivity only records the intent on the host's shadow. Building the list from that
        // intent gives it the same extras the app would pass.
        DisplayCfgListActivity.launchActivity(host, 1, null);
        ActivityController<DisplayCfgListActivity> controller = Robolectric.buildActivity(
                DisplayCfgListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        DisplayCfgListActivity list = controller.get();
        // The refusal dialog's title. Every duplicate-name check below compares against this text.
        String taken = context.getString(R.string.display_dlg_err_name_exists_title);

        addDefault(list, "Ride A");
        DisplayCfgDataStore store = new DisplayCfgDataStore(1, context);
        String id = store.getConfigurationIds().get(0);
        // The first configuration added becomes the one selected under a null profile.
        assertEquals(id, store.getSelectedConfigurationId((String) null));
        // the names file lists the names only
        assertEquals(Collections.singletonMap(id, "Ride A"),
                context.getSharedPreferences("DisplayCfgDataStore_RFLKT_names", 0).getAll());

        addDefault(list, "Ride A");
        // Adding the name a second time shows the refusal dialog instead of a second entry.
        assertEquals(taken, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        addDefault(list, "Ride B");
        assertEquals(2, store.getConfigurationIds().size());

        // Back from the editor the list shows both; Copy (option 1) and Rename (option 2) of
        // Ride B to Ride A are refused too
        controller.pause().resume();
        ListView rows = list.findViewById(R.id.dclf_listview);
        for (int option : new int[] {1, 2}) {
            // The ListView creates row views only once it is measured and laid out. Child 1 is the
            // second row, Ride B, in the same order as the store's ids checked at the end.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            rows.getChildAt(1).performLongClick();
            // The long press opens the options dialog, and clickOnItem picks Copy (1) or Rename
            // (2). Either one opens a dialog with a name field.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The first EditText in the dialog's tree is its name field.
            find(dialog.getWindow().getDecorView(), EditText.class, null).setText("Ride A");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(taken, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // Neither the refused copy nor the refused rename changed the count or the second
        // configuration's name.
        assertEquals(2, store.getConfigurationIds().size());
        assertEquals("Ride B", store.getConfigurationName(store.getConfigurationIds().get(1)));
    }

    /** The list's add button, then a "Default" configuration named as given, then OK. */
    static void addDefault(Activity list, String name) {
        shadowOf(list).clickMenuItem(R.id.display_cfg_list_action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View root = dialog.getWindow().getDecorView();
        find(root, EditText.class, null).setText(name);
        // The radio button labelled "Default" chooses the template the new configuration starts
        // from.
        find(root, RadioButton.class, "Default").performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches in pre-order and returns the first view that is an instance of type and, when text
     * is not null, shows exactly that text. It returns null when nothing in the tree matches, so
     * the callers above would fail on the call that follows.
     */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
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

    @Test
    public void editorPagePreviewsAreDrawnOntoTheButtonsBackgrounds() throws Exception {
        // Indexed by the same type number that is passed to the adapter: 0 for the Echo
        // configuration, 1 for RFLKT.
        int[] configurations = {R.raw.display_cfg_echo_default, R.raw.display_cfg_rflkt_default};
        for (int type = 0; type < 2; type++) {
            DisplayConfiguration cfg = DisplayConfiguration.fromRawResource(context.getResources(), configurations[type]);
            DisplayCfgEditFragmentPagesAdapter adapter = new DisplayCfgEditFragmentPagesAdapter(context, cfg, type, null);
            // Asking the adapter for row 0 is what starts that page's preview render.
            adapter.getView(0, null, new FrameLayout(context));

            // the preview is rendered in the background, then set on the page
            DisplayPage page = cfg.getVisiblePages().get(0);
            // Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each
            // time so the bitmap handed back from the background is set on the page.
            for (int i = 0; i < 100 && page.getBitmap() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("type " + type + " has a preview", page.getBitmap());
        }
    }

    @Test
    public void pageEditorShowsThePageAndHighlightsTheTouchedWidget() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DisplayConfiguration cfg = DisplayConfiguration.fromRawResource(context.getResources(), R.raw.display_cfg_rflkt_default);
        DisplayPage page = cfg.getVisiblePages().get(0);
        DisplayPageEditActivity.launchActivity(host, DisplayCfgType.RFLKT, page, 1);
        DisplayPageEditActivity editor = Robolectric.buildActivity(DisplayPageEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the page is drawn onto the RFLKT background
        ImageView image = editor.findViewById(R.id.dpef_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap is the page drawn onto the RFLKT background, 330 pixels wide, and not
        // the bare page.
        assertEquals(330, shown.getWidth());

        // a touch on a widget's frame highlights it
        DisplayFrame frame = null;
        for (DisplayElementGroup group : page.getGroups()) {
            // The loop does not stop at the first match, so the last group whose frame has a
            // height above 0 is the one touched.
            if (group.getDisplayFrame() != null && group.getDisplayFrame().getHeight() > 0) frame = group.getDisplayFrame();
        }
        // The frame's centre in display coordinates is moved into the background bitmap's
        // coordinates using the RFLKT screen position.
        Point inBitmap = RflktBitmap.screenPointToBitmapPoint(frame.getX() + frame.getWidth() / 2,
                frame.getY() + frame.getHeight() / 2, RflktBitmap.RFLKT_BACKROUND_SCREEN_POS);
        long now = SystemClock.uptimeMillis();
        // Bitmap pixels are then scaled to view pixels by the ratio of the view's size to the
        // bitmap's size. For example, with the view at 660 wide and the bitmap at 330, bitmap x
        // 100 becomes a touch at x 200. A DOWN alone is enough to show the highlight.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                inBitmap.x * image.getWidth() / (float) shown.getWidth(),
                inBitmap.y * image.getHeight() / (float) shown.getHeight(), 0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.dpef_highlight).getVisibility());
    }

    @Test
    public void textWithAnAccentedLetterIsDrawnOnTheEcho() {
        // the letter's bytes have no glyph in the Echo's font 5
        int drawn = pixelsDrawn("Caf\u00e9", 0, 5, 0);
        assertTrue("drew " + drawn + " pixels", drawn > 50);
    }

    @Test
    public void textWithAnAccentedLetterIsDrawnDownTheRflkt() {
        // font 4 down and centred (alignment 4); the letter's bytes have no glyph
        int drawn = pixelsDrawn("Caf\u00e9", 1, 4, 4);
        assertTrue("drew " + drawn + " pixels", drawn > 50);
    }

    @Test
    public void configurationListAddsAConfigurationFromTheActionBar() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DisplayCfgListActivity.launchActivity(host, DisplayCfgType.RFLKT, null);
        DisplayCfgListActivity list = Robolectric.buildActivity(DisplayCfgListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Add is an options-menu item: it needs the window's (framework) action bar
        assertNotNull(list.getActionBar());
        // Once the activity is visible, the menu item exists as a view, so a plain click on it
        // opens the new-configuration dialog.
        list.findViewById(R.id.display_cfg_list_action_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.display_dlg_new_title), shadowOf(dialog).getTitle().toString());
    }

    private void assertTextDrawn(int rendererType, int font) {
        // A page with one string, "12:34", in the given font, whose frame starts at (4, 10) and is
        // 120 wide and 50 high.
        DisplayPage page = DisplayPage.fromJson("{\"elements\":[{\"type\":\"string\",\"value\":\"12:34\","
                + "\"font\":" + font + ",\"frame\":{\"x\":4,\"y\":10,\"w\":120,\"h\":50}}]}");
        assertNotNull(page);
        Bitmap bitmap = DisplayPageRenderer.render(context, page, rendererType);

        int inside = 0;
        int outside = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    // Both ends are inclusive, so the allowed area runs from x 4 to 124 and from y
                    // 10 to 60. A black pixel at x 125 counts as outside.
                    boolean inFrame = x >= 4 && x <= 124 && y >= 10 && y <= 60;
                    if (inFrame) inside++; else outside++;
                }
            }
        }
        // More than 100 pixels inside shows the glyphs were drawn, and zero outside shows nothing
        // spilled past the frame.
        assertTrue("renderer " + rendererType + " drew " + inside + " pixels", inside > 100);
        assertEquals(0, outside);
    }

    /** The black pixels of a page with the one text, in a frame at (4, 10) 120 by 150. */
    private int pixelsDrawn(String text, int rendererType, int font, int alignment) {
        // The text goes into the JSON without escaping, so it must not contain a quote or a
        // backslash.
        DisplayPage page = DisplayPage.fromJson("{\"elements\":[{\"type\":\"string\",\"value\":\"" + text
                + "\",\"font\":" + font + ",\"alignment\":" + alignment
                + ",\"frame\":{\"x\":4,\"y\":10,\"w\":120,\"h\":150}}]}");
        Bitmap bitmap = DisplayPageRenderer.render(context, page, rendererType);

        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Black pixels anywhere in the bitmap are counted, not only those inside the
                // frame.
                if (bitmap.getPixel(x, y) == Color.BLACK) drawn++;
            }
        }
        return drawn;
    }
}
