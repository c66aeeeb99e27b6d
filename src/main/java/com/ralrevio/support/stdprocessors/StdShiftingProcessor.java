/*
 * Turns button events from a ButtonInput into app-wide broadcasts for the left and right buttons,
 * with separate short and long actions. The capability pushes each event to mButtonInputListener,
 * which forwards it to onButtonEvent. onButtonEvent maps the button's position and action to one
 * of four Intent actions. The processor supplies no data values.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Intent;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ButtonInput;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdShiftingProcessor extends StdProcessor {

    private static final String TAG = "StdShiftingProcessor";

    private static final String SHIMANO_LEFT = "com.ralrevio.StdShiftingProcessor.LEFT";

    private static final String SHIMANO_LEFT_LONG = "com.ralrevio.StdShiftingProcessor.LEFT_LONG";

    private static final String SHIMANO_RIGHT = "com.ralrevio.StdShiftingProcessor.RIGHT";

    private static final String SHIMANO_RIGHT_LONG = "com.ralrevio.StdShiftingProcessor.RIGHT_LONG";

    public StdShiftingProcessor(Parent parent,
                                ButtonInput input) {
        super(parent);

        // Registration happens in the constructor; nothing in this class removes the listener.
        input.addListener(mButtonInputListener);
    }

    private void onButtonEvent(ButtonInput.Data data) {
        Log.i(TAG, "onButtonEvent", data);

        final ButtonInput.ButtonPosition position = data.getPosition();
        final ButtonInput.ButtonAction action = data.getAction();

        // Only LEFT_1 and RIGHT_1 produce broadcasts. Every other position, and every other action
        // on these two, is ignored.
        switch (position) {
            case LEFT_1:
                switch (action) {
                    // A double press sends the same broadcast as a single press, so receivers
                    // cannot tell the two apart.
                    case PRESS:
                    case DOUBLE_PRESS:
                        // Uses the Context's global sendBroadcast, not a local broadcast, so
                        // receivers outside this process that match the action can also get it.
                        getContext().sendBroadcast(new Intent(SHIMANO_LEFT));
                        break;
                    case LONG_PRESS:
                    // Each LONG_PRESS_CONTINUE event sends another long broadcast, so holding a
                    // button can send a series of them.
                    case LONG_PRESS_CONTINUE:
                        getContext().sendBroadcast(new Intent(SHIMANO_LEFT_LONG));
                        break;
                    default:
                        break;
                }
                break;
            case RIGHT_1:
                switch (action) {
                    case PRESS:
                    case DOUBLE_PRESS:
                        getContext().sendBroadcast(new Intent(SHIMANO_RIGHT));
                        break;
                    case LONG_PRESS:
                    case LONG_PRESS_CONTINUE:
                        getContext().sendBroadcast(new Intent(SHIMANO_RIGHT_LONG));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }

    private final ButtonInput.Listener mButtonInputListener = new ButtonInput.Listener() {

        @Override
        public void onButtonInputData(ButtonInput.Data data) {
            onButtonEvent(data);
        }

    };

}
