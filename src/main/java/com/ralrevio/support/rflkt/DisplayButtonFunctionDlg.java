/*
 * Builds a list of button functions, shows it as an options dialog and hands the user's choice to
 * the caller's listener. Hardware functions are never listed, and the two song functions are added
 * only when the SDK level is 19 or higher.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;
import android.os.Build;

import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.List;

class DisplayButtonFunctionDlg {

    public interface Listener {
        public void onSelect(DisplayButtonFunction buttonFunction);
    }

    /**
     * buttonIdx only shapes each option's label; allowUnassign adds a final entry whose null tag
     * reaches the listener as null.
     */
    public static void requestDisplayButtonFunction(final Context context, int buttonIdx, boolean allowUnassign, final Listener listener) {
        
        final List<UserRequest.Option> options = new ArrayList<UserRequest.Option>();
        
        for (DisplayButtonFunction function : DisplayButtonFunction.values()) {
            if (!function.isHardware()) {
                if ((function != DisplayButtonFunction.PLAY_PAUSE_SONG && function != DisplayButtonFunction.SKIP_SONG) || (Build.VERSION.SDK_INT >= 19)) {
                    options.add(new UserRequest.Option(DisplayValueResourceMapper.toIcon(function), 
                                                       DisplayValueResourceMapper.getDisplayButtonFunctionStr(context, function, buttonIdx), 
                                                       function));
                }
            }
        }
        
        if (allowUnassign) {
            String title = context.getString(R.string.display_dlg_select_button_unassign);
            options.add(new UserRequest.Option(R.drawable.ic_action_remove, title, null));
        }
        
        UserRequest.requestOptions(context, 0, Integer.valueOf(R.string.display_dlg_select_button_title), 
                                   options, new UserRequest.OptionListener() {
            
            @Override
            public void onOptionSelected(int which) {
                // which indexes the same list built above, so with four functions listed plus the
                // unassign entry, which 4 yields that entry and a null function.
                UserRequest.Option option = options.get(which);
                
                DisplayButtonFunction buttonFunction = (DisplayButtonFunction) option.getTag(); 
                
                listener.onSelect(buttonFunction);
            }
        });
    }
}
