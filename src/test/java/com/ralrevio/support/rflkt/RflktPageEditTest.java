/*
 * Edits an RFLKT configuration through the full app, under WFApplication. The flow adds a "Ride"
 * configuration on the list screen, follows each started intent into the configuration editor and
 * then the page editor, and checks what a fresh DisplayCfgDataStore reads back. Each screen is
 * built from the intent the previous one recorded on its shadow, so the extras are the ones the
 * app passes. The page editor's result is handed back by hand with receiveResult. Both tests rely
 * on addDefault leaving a single configuration, read as the first id.
 */
package com.ralrevio.support.rflkt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElementGroup;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.support.R;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An RFLKT display configuration's page edited in the running app: a widget changed in the page
 * editor is saved with its configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class RflktPageEditTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs everything posted to the main looper. It is called after each step that shows a
        // dialog or starts a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The RFLKT configuration list as the app opens it, with a new "Ride" configuration added. */
    private static DisplayCfgListActivity listWithRideCfg() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DisplayCfgListActivity.launchActivity(host, DisplayCfgType.RFLKT, null);
        DisplayCfgListActivity list = Robolectric.buildActivity(DisplayCfgListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RflktDisplayCfgTest.addDefault(list, "Ride");
        return list;
    }

    @Test
    public void aWidgetChangedInThePageEditorIsSavedWithItsConfiguration() {
        DisplayCfgListActivity list = listWithRideCfg();
        DisplayCfgEditActivity cfgEditor = Robolectric.buildActivity(DisplayCfgEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        idle();

        // page 1: Edit page
        ListView pages = cfgEditor.findViewById(R.id.dcefp_listview);
        // The ListView creates its rows only after a measure and a layout pass. The click goes to
        // the first child view inside the first page row.
        pages.measure(0, 0);
        pages.layout(0, 0, 1080, 1920);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        choose(context.getString(R.string.display_dlg_set_page_option_edit));
        // The intent is kept, because receiveResult must be given the intent that started the page
        // editor.
        Intent pageIntent = shadowOf(cfgEditor).getNextStartedActivity();
        DisplayPageEditActivity pageEditor = Robolectric.buildActivity(DisplayPageEditActivity.class, pageIntent)
                .setup().visible().get();
        idle();

        // a tap on the first widget (the workout time), its data changed to the current heart rate
        DisplayElementGroup widget = pageEditor.getDisplayPage().getGroups().get(0);
        // Guards the premise: the default first page's first widget must be the workout time, so a
        // changed template fails here rather than later.
        assertEquals("TIME_WORKOUT", widget.getKey());
        ImageView image = pageEditor.findViewById(R.id.dpef_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        DisplayFrame frame = widget.getDisplayFrame();
        Point inBitmap = RflktBitmap.screenPointToBitmapPoint(frame.getX() + frame.getWidth() / 2,
                frame.getY() + frame.getHeight() / 2, RflktBitmap.RFLKT_BACKROUND_SCREEN_POS);
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same time and place make a tap. The tap opens the widget's
        // options, while the highlight alone needs only the DOWN.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    inBitmap.x * image.getWidth() / (float) shown.getWidth(),
                    inBitmap.y * image.getHeight() / (float) shown.getHeight(), 0));
        }
        idle();
        // Two dialogs in turn: first the widget's options, where the data option is picked, then
        // the list of data types, matched by their displayed names.
        choose(context.getString(R.string.display_dlg_edit_widget_option_data));
        choose(DisplayValueResourceMapper.getDisplayDataTypeStr(context, DisplayDataType.HR_CURRENT));

        // back in the configuration editor, then the configuration read again
        pageEditor.finish();
        // Finishing the editor and then delivering its result code and intent to cfgEditor plays
        // the part the framework plays when a started activity closes.
        shadowOf(cfgEditor).receiveResult(pageIntent, shadowOf(pageEditor).getResultCode(),
                shadowOf(pageEditor).getResultIntent());
        // A new store object is used, so the key and value come back from what was saved.
        DisplayCfgDataStore store = new DisplayCfgDataStore(DisplayCfgType.RFLKT, context);
        DisplayConfiguration reopened = store.getConfiguration(store.getConfigurationIds().get(0));
        DisplayElementGroup saved = reopened.getVisiblePages().get(0).getGroups().get(0);
        assertEquals("HR_CURRENT", saved.getKey());
        // The widget's "value" string now holds the sample value of the newly chosen data type.
        assertEquals(DisplayDataType.getSampleValue(DisplayDataType.HR_CURRENT),
                ((DisplayElementString) saved.getElement("value")).getValue());
    }

    @Test
    public void aPageAddedAfterTheConfigurationEditorWasRecreatedIsSaved() {
        DisplayCfgListActivity list = listWithRideCfg();
        ActivityController<DisplayCfgEditActivity> cfgEditor = Robolectric.buildActivity(
                DisplayCfgEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
        idle();
        DisplayCfgDataStore store = new DisplayCfgDataStore(DisplayCfgType.RFLKT, context);
        DisplayConfiguration cfg = store.getConfiguration(store.getConfigurationIds().get(0));
        // The page count as saved before the editor is recreated, used as the baseline below.
        int pageCount = cfg.getPageCount();

        // rotated, then the page list answers with a page to add
        cfgEditor.recreate();
        idle();
        // The result carries a page as its JSON under "SELECTED_PAGE_JSON_KEY". The first visible
        // page is reused as the page to add.
        Intent result = new Intent().putExtra("SELECTED_PAGE_JSON_KEY",
                cfg.getVisiblePages().get(0).toJson().toString());
        // The result is delivered straight to the recreated instance, under the new-page request
        // code.
        cfgEditor.get().onActivityResult(DisplayCfgEditFragmentPages.DISPLAY_NEW_PAGE_REQUEST_CODE,
                Activity.RESULT_OK, result);

        // A fresh store has to show one more page, which proves the recreated editor still saves
        // to the same configuration id.
        assertEquals(pageCount + 1, new DisplayCfgDataStore(DisplayCfgType.RFLKT, context)
                .getConfiguration(cfg.getId()).getPageCount());
    }

    /** Picks the option of the latest options dialog that shows the text. */
    private static void choose(String text) {
        // Each option's view is built anew from the dialog's adapter and compared by exact text.
        // The first match is clicked and the looper is idled.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) options.getAdapter().getView(i, null, options)).getText().toString())) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no option in the latest dialog shows the text.
        throw new AssertionError("no option " + text);
    }
}
