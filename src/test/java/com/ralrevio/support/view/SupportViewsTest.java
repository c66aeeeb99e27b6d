/*
 * Robolectric tests of the support views and dialogs, each run against a fresh plain Activity that
 * setUp builds and keeps in one shared field. Dialog tests open a dialog, fetch it back through
 * ShadowAlertDialog, click a button or list row, then drain the main looper so the answer reaches
 * the listener before the assertion. View tests either lay the view out by hand or call its
 * setters and read back the state. findFirst walks a view tree so that widgets without known ids
 * can be reached.
 */
package com.ralrevio.support.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ralrevio.connector.capabilities.GearSelection;
import com.ralrevio.support.workoutdetail.StdWorkoutDetailsDataLineGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The support views as the screens use them: the user request dialogs report the user's answer,
 * the recycler view shows its parent's items, list rows report their switch and clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportViewsTest {

    /**
     * Each test gets a new instance. It is the context for every dialog and view the test builds,
     * and the host whose content view the recycler test replaces.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs shown on it have
        // a running window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the dialog most recently shown anywhere in the test. The assertion fails at once if
     * none was shown, instead of passing null on. A second call after a newer dialog returns the
     * newer one, which is how the confirm test reaches its second dialog.
     */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Runs every task queued on the main looper, so work a click posts, such as a dialog's button
     * message, has run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmReportsTheButtonPressed() {
        final List<String> answers = new ArrayList<>();
        // One listener serves both dialogs, so the order of entries in answers shows which button
        // each dialog reported.
        UserRequest.ConfirmationListener listener = new UserRequest.ConfirmationListener() {
            @Override
            protected void onConfirmation() {
                answers.add("yes");
            }

            @Override
            protected void onNegative() {
                answers.add("no");
            }
        };

        // In the long overload the negative button is the one labelled "No", and it must call
        // onNegative.
        UserRequest.confirm(activity, 0, "Delete", "Delete this?", "Yes", "No", listener);
        AlertDialog dialog = latestDialog();
        assertEquals("Delete this?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // In the short overload the title is null and the message is a string resource id. Its
        // positive button must call onConfirmation, so the list ends as ["no", "yes"].
        UserRequest.confirm(activity, 0, null, android.R.string.copy, listener);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("no", "yes"), answers);
    }

    @Test
    public void requestTextAndOptionsPassTheAnswer() {
        final List<Object> answers = new ArrayList<>();
        // "Old" must appear as the preset text. The null arguments show that the dialog still
        // works without them.
        UserRequest.requestText(activity, 0, "Rename", null, "Old", null, new UserRequest.TextListener() {
            @Override
            protected void onText(String text) {
                answers.add(text);
            }
        });
        AlertDialog textDialog = latestDialog();
        // The edit field has no id the test knows, so it is found as the first EditText in the
        // dialog's decor view.
        EditText editText = findFirst(textDialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Old", editText.getText().toString());
        editText.setText("New name");
        textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The first option takes a literal text and an int, the second a string resource. Row 1
        // must show the resolved resource text.
        List<UserRequest.Option> options = Arrays.asList(
                new UserRequest.Option(0, "First", 10),
                new UserRequest.Option(0, android.R.string.cut));
        UserRequest.requestOptions(activity, 0, "Pick", options, new UserRequest.OptionListener() {
            @Override
            public void onOptionSelected(int index) {
                answers.add(index);
            }
        });
        ListView listView = latestDialog().getListView();
        assertEquals(2, listView.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a new row view, which is read as a
        // TextView.
        TextView second = (TextView) listView.getAdapter().getView(1, null, listView);
        assertEquals(activity.getString(android.R.string.cut), second.getText().toString());
        // Clicking row 1 must pass index 1 to onOptionSelected. That is why answers holds mixed
        // String and Integer entries.
        shadowOf(listView).performItemClick(1);
        idle();

        assertEquals(Arrays.<Object>asList("New name", 1), answers);
    }

    @Test
    public void recyclerViewShowsTheParentItemsAndAFooter() {
        final List<String> items = Arrays.asList("a", "b", "c");
        final List<Integer> populated = new ArrayList<>();
        StdRecyclerView recyclerView = new StdRecyclerView(activity);
        // The parent supplies the rows: each holder wraps a plain TextView, and population records
        // each position it binds.
        recyclerView.init(false, 60, new StdRecyclerView.StdRecyclerViewParent() {
            @Override
            public StdRecyclerView.StdRecyclerViewHolder createStdRecyclerViewHolder(Context context, ViewGroup parent, int viewType) {
                return new StdRecyclerView.StdRecyclerViewHolder(new TextView(context), null);
            }

            @Override
            public void populateStdRecyclerViewHolder(StdRecyclerView.StdRecyclerViewHolder holder, int position) {
                ((TextView) holder.getItemView()).setText(items.get(position));
                populated.add(position);
            }

            @Override
            public void onStdRecyclerViewHolderRecycled(StdRecyclerView.StdRecyclerViewHolder holder) {
            }

            @Override
            public int getStdRecyclerItemCount() {
                return items.size();
            }

            @Override
            public int getStdRecyclerItemViewType(int position) {
                // Every item shares view type 0.
                return 0;
            }

            @Override
            public void onStdRecyclerItemSwiped(int position) {
            }

            @Override
            public void onStdRecyclerItemMoving(int fromPos, int toPos) {
            }

            @Override
            public void onStdRecyclerItemMoved(int fromPos, int toPos) {
            }
        });
        FrameLayout root = new FrameLayout(activity);
        // 2000 pixels of height leaves room for all three rows to be laid out in one pass.
        root.addView(recyclerView, new FrameLayout.LayoutParams(400, 2000));
        activity.setContentView(root);
        // Measuring and laying out by hand makes the RecyclerView bind its rows now, without
        // waiting for a frame.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 2000);

        // three items and the footer
        assertEquals(4, recyclerView.getAdapter().getItemCount());
        // Only positions 0 to 2 reach the parent, so the footer is bound without calling
        // populateStdRecyclerViewHolder.
        assertEquals(Arrays.asList(0, 1, 2), populated);
        // Children are laid out top to bottom in adapter order, so child 1 is item "b".
        assertEquals("b", ((TextView) recyclerView.getChildAt(1)).getText().toString());
    }

    @Test
    public void listViewItemReportsItsSwitchAndClicks() {
        final List<String> events = new ArrayList<>();
        StdListViewItem item = new StdListViewItem(activity, true);
        // Switch mode must be set before the tap, because in that mode a tap toggles the switch.
        item.setModeSwitch();
        item.setLine1("Strava", false);
        item.setOnStdListViewItemCheckedChangedListener(new StdListViewItem.OnStdListViewItemCheckedChangedListener() {
            @Override
            public void onCheckedChanged(StdListViewItem view, boolean checked) {
                events.add("checked=" + checked);
            }
        });
        item.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem view) {
                events.add("click");
            }
        });

        // a tap on a switch row toggles the switch, then reports the click
        item.performClick();
        // The switch is still on after the tap.
        assertTrue(findFirst(item, SwitchCompat.class).isChecked());
        // Clearing the switch in code fires the checked listener as well, which adds the third
        // event, "checked=false".
        item.setChecked(false);

        assertEquals(Arrays.asList("checked=true", "click", "checked=false"), events);
    }

    @Test
    public void signalStrengthFillsABarPerTenDecibels() {
        // The content description reports bars filled out of 4: -95 gives 0, -72 gives 2 and -40
        // gives all 4.
        SignalStrengthView view = new SignalStrengthView(activity);
        view.setRssi(-95);
        assertEquals("0/4", view.getContentDescription().toString());
        view.setRssi(-72);
        assertEquals("2/4", view.getContentDescription().toString());
        view.setRssi(-40);
        assertEquals("4/4", view.getContentDescription().toString());
    }

    @Test
    public void fadeWithoutAnimationSetsTheEndStateAtOnce() {
        View view = new View(activity);
        // With false passed as the first argument, both calls set the final state directly, so no
        // looper idle is needed before reading it.
        AnimationHelper.fadeOutGone(false, view);
        assertEquals(View.GONE, view.getVisibility());
        AnimationHelper.fadeIn(false, view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
    }

    /**
     * Depth-first pre-order search in which the root itself is checked first. It returns the first
     * view of the given type, or null if the tree has none.
     */
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gearGraphPlotsTheFrontGearOnly() {
        StdWorkoutDetailsDataLineGraph graph = new StdWorkoutDetailsDataLineGraph();
        // One front gear status at 1000 and one rear status at 2000. Only the front gear's value 1
        // must appear as "{GEAR=1}".
        graph.addGearData(1000, new GearSelection.GearStatus(GearSelection.GearType.FRONT, 1, 2));
        graph.addGearData(2000, new GearSelection.GearStatus(GearSelection.GearType.REAR, 7, 11));
        // The graph's toString is also the failure message, so a failing run shows what was
        // stored.
        assertTrue(graph.toString(), graph.toString().contains("{GEAR=1}"));
    }
}
