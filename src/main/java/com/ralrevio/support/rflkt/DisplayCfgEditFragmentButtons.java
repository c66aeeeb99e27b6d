/*
 * Lets the user view and reassign the function of each physical button on a display configuration.
 * onCreateView inflates the layout, keeps the five buttons in fields, enables or disables them and
 * hides the center button depending on the configuration type, then calls refresh. refresh reads
 * the configuration from the base class, maps each on-screen button to a position code and shows
 * the stored function's label and icon, tagging the button with that code. The shared click
 * listener reads the tag back and asks the user for a new function. It then writes that function
 * into the configuration, saves it through the data store and calls refresh again.
 */
package com.ralrevio.support.rflkt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrevio.common.display.DisplayButtonCfg;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

public class DisplayCfgEditFragmentButtons extends DisplayCfgEditFragment {

    /**
     * Set in onCreateView and relabelled by every refresh; each button's tag holds the position
     * code it edits.
     */
    private Button mButtonTopLeft;
    private Button mButtonTopRight;
    private Button mButtonBottomLeft;
    private Button mButtonBottomRight;
    private Button mButtonCenter;

    /**
     * Left empty: the screen builds its views by hand in onCreateView instead of from preference
     * definitions.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.display_cfg_edit_fragment_buttons, null);

        mButtonTopLeft = view.findViewById(R.id.dcefb_topleft);
        mButtonTopRight = view.findViewById(R.id.dcefb_topright);
        mButtonBottomLeft = view.findViewById(R.id.dcefb_bottomleft);
        mButtonBottomRight = view.findViewById(R.id.dcefb_bottomright);
        mButtonCenter = view.findViewById(R.id.dcefb_center);

        int displayConfigurationType = getDisplayConfigurationType();

        // For Timex-type configurations all five buttons are disabled and get no listener, so the
        // assignments are only shown; otherwise all five share one listener that tells them apart
        // by tag.
        if (DisplayCfgType.isTimex(displayConfigurationType)) {
            mButtonTopLeft.setEnabled(false);
            mButtonTopRight.setEnabled(false);
            mButtonBottomLeft.setEnabled(false);
            mButtonBottomRight.setEnabled(false);
            mButtonCenter.setEnabled(false);
        } else {
            // mOnClickListener is set by an instance field initialiser, so it is already non-null
            // when onCreateView runs.
            mButtonTopLeft.setOnClickListener(mOnClickListener);
            mButtonTopRight.setOnClickListener(mOnClickListener);
            mButtonBottomLeft.setOnClickListener(mOnClickListener);
            mButtonBottomRight.setOnClickListener(mOnClickListener);
            mButtonCenter.setOnClickListener(mOnClickListener);
        }

        ImageView imageView = view.findViewById(R.id.dcefb_image);
        imageView.setImageBitmap(getButtonImage());

        // Only the center button's visibility depends on the type; refresh still labels and tags
        // it when it is hidden.
        if (DisplayCfgType.isRflkt(displayConfigurationType) ||
            DisplayCfgType.isTimex(displayConfigurationType)) {
            mButtonCenter.setVisibility(View.GONE);
        }

        // Must follow the findViewById calls above, because refresh dereferences every button
        // field.
        refresh();

        return view;
    }

    /**
     * Re-reads the configuration on each call, so it can run after any change to redraw labels,
     * icons and tags from the saved state.
     */
    private void refresh() {
        DisplayConfiguration displayConfiguration = getDisplayConfiguration();
        int displayConfigurationType = getDisplayConfigurationType();

        int topLeft;
        int topRight;
        int bottomLeft;
        int bottomRight;

        // The bottom button positions are swapped for display type 2
        switch (displayConfigurationType) {
            // Types 0 and 1 and any unknown type share one set of codes; an unknown type is first
            // reported through Logger.assert_, then falls back so the screen still renders.
            // Example: type 2 tags bottom-left with 4, types 0 and 1 tag it with 8.
            case 0:
            case 1:
                topLeft = 2;
                topRight = 1;
                bottomLeft = 8;
                bottomRight = 4;
                break;
            case 2:
                topLeft = 2;
                topRight = 1;
                bottomLeft = 4;
                bottomRight = 8;
                break;
            default:
                Logger.assert_(displayConfigurationType);
                topLeft = 2;
                topRight = 1;
                bottomLeft = 8;
                bottomRight = 4;
        }

        DisplayButtonCfg buttonCfg = displayConfiguration.getButtonCfg();

        // The stored string is parsed into a DisplayButtonFunction; the click listener treats a
        // null result as no function assigned. The center button always reads code 16, whatever
        // the type.
        DisplayButtonFunction topLeftDisplayButtonFunction = DisplayButtonFunction.fromString(
                buttonCfg.getButtonFunction(topLeft));
        DisplayButtonFunction topRightDisplayButtonFunction = DisplayButtonFunction.fromString(
                buttonCfg.getButtonFunction(topRight));
        DisplayButtonFunction bottomLeftDisplayButtonFunction = DisplayButtonFunction.fromString(
                buttonCfg.getButtonFunction(bottomLeft));
        DisplayButtonFunction bottomRightDisplayButtonFunction = DisplayButtonFunction.fromString(
                buttonCfg.getButtonFunction(bottomRight));
        DisplayButtonFunction centerDisplayButtonFunction = DisplayButtonFunction.fromString(
                buttonCfg.getButtonFunction(16));

        mButtonTopLeft.setText(DisplayValueResourceMapper.getDisplayButtonFunctionStr(getActivity(),
                topLeftDisplayButtonFunction,
                displayConfigurationType));
        // The icon sits on the button's own side: a left drawable for left-hand buttons, a right
        // drawable for right-hand ones, a top drawable for the center.
        mButtonTopLeft.setCompoundDrawablesWithIntrinsicBounds(
                DisplayValueResourceMapper.toIcon(topLeftDisplayButtonFunction), 0, 0, 0);
        // onClick casts this tag back to Integer to know which slot to read and write.
        mButtonTopLeft.setTag(topLeft);
        mButtonTopLeft.setTag(topLeft);

        mButtonTopRight.setText(DisplayValueResourceMapper.getDisplayButtonFunctionStr(getActivity(),
                topRightDisplayButtonFunction,
                displayConfigurationType));
        mButtonTopRight.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                DisplayValueResourceMapper.toIcon(topRightDisplayButtonFunction), 0);
        mButtonTopRight.setTag(topRight);

        mButtonBottomLeft.setText(DisplayValueResourceMapper.getDisplayButtonFunctionStr(getActivity(),
                bottomLeftDisplayButtonFunction,
                displayConfigurationType));
        mButtonBottomLeft.setCompoundDrawablesWithIntrinsicBounds(
                DisplayValueResourceMapper.toIcon(bottomLeftDisplayButtonFunction), 0, 0, 0);
        mButtonBottomLeft.setTag(bottomLeft);

        mButtonBottomRight.setText(DisplayValueResourceMapper.getDisplayButtonFunctionStr(getActivity(),
                bottomRightDisplayButtonFunction,
                displayConfigurationType));
        mButtonBottomRight.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                DisplayValueResourceMapper.toIcon(bottomRightDisplayButtonFunction), 0);
        mButtonBottomRight.setTag(bottomRight);

        mButtonCenter.setText(DisplayValueResourceMapper.getDisplayButtonFunctionStr(getActivity(),
                centerDisplayButtonFunction,
                displayConfigurationType));
        mButtonCenter.setCompoundDrawablesWithIntrinsicBounds(0,
                DisplayValueResourceMapper.toIcon(centerDisplayButtonFunction), 0, 0);
        mButtonCenter.setTag(16);
    }

    /**
     * Shared by all five buttons; the captured buttonPosition and configuration are what the
     * dialog callback later writes to.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int buttonPosition = (Integer) v.getTag();
            final DisplayConfiguration displayConfiguration = getDisplayConfiguration();

            DisplayButtonFunction displayButtonFunction =
                    DisplayButtonFunction.fromString(
                            displayConfiguration.getButtonCfg().getButtonFunction(
                                    buttonPosition));

            int displayConfigurationType = getDisplayConfigurationType();

            // A hardware function cannot be reassigned: the user only sees a locked-button message
            // and the configuration is left unchanged.
            if ((displayButtonFunction != null) && displayButtonFunction.isHardware()) {
                UserRequest.showMessage(getActivity(), 0,
                        R.string.display_dlg_locked_button_title,
                        R.string.display_dlg_locked_button_desc);
            } else {
                // Tells the dialog whether the slot already holds a function.
                boolean exists = (displayButtonFunction != null);
                DisplayButtonFunctionDlg.requestDisplayButtonFunction(v.getContext(),
                        displayConfigurationType, exists,
                        new DisplayButtonFunctionDlg.Listener() {
                            @Override
                            public void onSelect(final DisplayButtonFunction displayButtonFunction) {
                                // A null choice clears the slot; otherwise the function's string
                                // form is stored, the same form that refresh parses with
                                // fromString.
                                if (displayButtonFunction != null) {
                                    displayConfiguration.getButtonCfg().setButtonFunction(
                                            buttonPosition,
                                            displayButtonFunction.toString());
                                } else {
                                    displayConfiguration.getButtonCfg().setButtonFunction(
                                            buttonPosition, null);
                                }
                                // Saving happens before refresh, so the redrawn labels reflect the
                                // persisted configuration.
                                getDisplayConfigurationDataStore().saveConfiguration(
                                        displayConfiguration);
                                refresh();
                            }
                        });
            }
        }
    };


}
