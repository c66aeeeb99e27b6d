/*
 * Drives the plan editor as a user would, by tapping list rows and option buttons on whichever
 * fragment is on top, filling in the name dialog and reading back the texts the list shows. The
 * helpers all work on the one activity field, so each test must build the activity before it calls
 * screen, click or rows. Every click idles the main looper, so the next fragment or dialog is in
 * place before the next lookup. The first test then opens the saved plan file in a second
 * activity, which shows that the plan read back from the file matches what was entered.
 */
package com.ralrevio.support.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The plan editor as a user works it: the plan is named, given a stream with an interval, saved
 * on leaving and read back from its file.
 */
@RunWith(RobolectricTestRunner.class)
public class StdPlanEditPlanTestActivityTest {

    /**
     * Each test sets this before any helper runs. The second build in the first test replaces it,
     * so every later lookup sees the reopened editor.
     */
    private StdPlanEditPlanTestActivity activity;

    /** The screen on top: the last fragment added. */
    private View screen() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last entry in the manager's fragment list is taken as the visible screen.
        // requireView throws if that fragment has no view yet.
        View view = fragments.get(fragments.size() - 1).requireView();
        // The view is measured and laid out by hand at an exact 1080 by 4000 so that widths and
        // child positions are set before lookups and clicks. The tall height leaves room for every
        // list row.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /**
     * Walks the tree depth first and adds each TextView's text, in child order, to the list it was
     * given, then returns that same list. A TextView's own children are not visited, and a group
     * holding no TextView adds nothing.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Clicks the child of the group that shows the text: a list row or a menu option. */
    private void click(int groupId, String text) {
        ViewGroup group = screen().findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            // A child matches when any text anywhere inside it equals the label exactly, so a row
            // whose label sits in nested layouts still matches. Only the first matching child is
            // clicked.
            if (texts(group.getChildAt(i), new ArrayList<>()).contains(text)) {
                group.getChildAt(i).performClick();
                // Fragment transactions and dialog shows that the click posts run only once the
                // looper is idled.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure lists every text found in the group, so a renamed or missing label shows
        // what was there instead.
        throw new AssertionError("no " + text + " in " + texts(group, new ArrayList<>()));
    }

    private List<String> rows() {
        return texts(screen().findViewById(R.id.slf_list), new ArrayList<>());
    }

    @Test
    public void aPlanIsNamedGivenAStreamWithAnIntervalAndSaved() {
        activity = Robolectric.buildActivity(StdPlanEditPlanTestActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // A new plan's name row reads "No Name". Tapping it opens a dialog whose focused view is
        // the name field.
        click(R.id.slf_list, "No Name");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.custom).findFocus()).setText("Tempo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rows().toString(), rows().contains("Tempo"));

        // The add-stream label comes from the string resources, while "Add interval" is matched as
        // a literal.
        click(R.id.sfml2_options, activity.getString(R.string.plans_Add_stream));
        assertTrue(rows().toString(), rows().contains("Stream 1"));
        click(R.id.slf_list, "Stream 1");
        click(R.id.sfml2_options, "Add interval");
        assertTrue(rows().toString(), rows().contains("Interval 1"));

        // back to the plan, which is saved on the way
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // After going back, the plan's stream row shows its interval count, here "1 intervals".
        assertTrue(rows().toString(), rows().contains("1 intervals"));
        File[] plans = StdFileManager.get().getPlansFolder(5).listFiles();
        // Exactly one file must exist in the plans folder. Its path is what the reopened editor is
        // given.
        assertEquals(1, plans.length);

        // An editor started with the "path" extra loads that file instead of starting a new plan.
        activity = Robolectric.buildActivity(StdPlanEditPlanTestActivity.class,
                new Intent().putExtra("path", plans[0].getAbsolutePath())).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(rows().toString(), rows().contains("Tempo"));
        assertTrue(rows().toString(), rows().contains("1 intervals"));
    }

    @Test
    public void anIntervalRowShowsAndOpensTheIntervalsLabelledValues() {
        activity = Robolectric.buildActivity(StdPlanEditPlanTestActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        click(R.id.sfml2_options, activity.getString(R.string.plans_Add_stream));
        click(R.id.slf_list, "Stream 1");
        click(R.id.sfml2_options, "Add interval");

        // the row's text has room beside its drag handle
        View row = screen().findViewById(R.id.slviwd_item);
        // Both widths come from the forced layout in screen(), so this compares real sizes rather
        // than zeros.
        assertTrue(row.getWidth() > screen().findViewById(R.id.slviwd_drag).getWidth());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The interval's editor lists its values under their raw key labels.
        assertTrue(rows().toString(), rows().containsAll(List.of("INTERVAL_NAME", "DURATION_SEC", "PWR_LO")));
    }
}
