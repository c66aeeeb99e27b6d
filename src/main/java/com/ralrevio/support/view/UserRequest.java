/*
 * Builds and shows AlertDialogs for messages, confirmations, text, number, picker and list
 * choices, and hands the user's answer to a listener callback. Every dialog starts from builder,
 * which sets the optional icon and title, and every text argument passes through toText. Input
 * dialogs place their editor under an optional message through buildLayout and read it only inside
 * the OK click handler, so the value is taken when the user confirms. Each method shows its dialog
 * and returns without waiting for the answer.
 */
package com.ralrevio.support.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetResult;

import java.util.Arrays;
import java.util.List;

/**
 * Dialogs that ask the user something and report the answer to a listener. Titles, messages,
 * button texts and hints are given as a string resource id (Integer) or as text (any other object,
 * shown through toString); null leaves that part out. An icon of 0 shows no icon.
 */
public class UserRequest {

    private static final Logger L = new Logger("UserRequest");

    /**
     * Answers of a confirmation dialog. onConfirmation runs for the positive button, onNegative
     * for the negative button, onNeutral for the neutral (info) button, and onDismiss when the
     * dialog is cancelled without a button (back key or a touch outside).
     */
    public static abstract class ConfirmationListener {

        protected abstract void onConfirmation();

        /**
         * The optional callbacks do nothing unless overridden, so a caller overrides only the
         * answers it cares about.
         */
        protected void onNegative() {
        }

        protected void onNeutral() {
        }

        protected void onDismiss() {
        }
    }

    /**
     * Receives the text entered when the user presses OK. Cancelling calls nothing.
     */
    public static abstract class TextListener {

        protected abstract void onText(String text);
    }

    /**
     * Formats each value the picker offers and receives the value picked when the user presses OK.
     */
    public static abstract class PickerListener {

        /**
         * Called by the picker's formatter for each value shown; by default 5 is labelled "5".
         * Override it to show units or names.
         */
        public String getString(int value) {
            return Integer.toString(value);
        }

        /**
         * Gets the wheel's value after OK, inside the range as clamped by requestPicker.
         */
        public abstract void onPicked(int value);
    }

    /**
     * Receives the position, in the list given to requestOptions, of the option the user tapped.
     */
    public interface OptionListener {

        void onOptionSelected(int index);
    }

    /**
     * Receives the number entered when the user presses OK. Text that is not a number calls
     * nothing.
     */
    public interface DoubleListener {

        void onDouble(double value);
    }

    /**
     * One entry of an options dialog: an icon (resource or bitmap), a text (resource or string)
     * and a tag the caller reads back when the option is selected.
     */
    public static class Option {

        /**
         * Drawable resource id; 0 means none. A bitmap, when set, is used instead.
         */
        private final int mIcon;

        @Nullable
        private final Bitmap mIconBitmap;

        /**
         * String resource id, read only when mText is null; 0 means no resource text.
         */
        private final int mTextId;

        @Nullable
        private final String mText;

        /**
         * Returned unchanged by getTag for the caller to identify the chosen option.
         */
        @Nullable
        private final Object mTag;

        public Option(int icon, int textId) {
            this(icon, null, textId, null, null);
        }

        public Option(int icon, @Nullable String text, @Nullable Object tag) {
            this(icon, null, 0, text, tag);
        }

        public Option(@Nullable Bitmap iconBitmap, @Nullable String text, @Nullable Object tag) {
            this(0, iconBitmap, 0, text, tag);
        }

        /**
         * Every public constructor ends here, leaving the icon or text form it doesn't use at 0 or
         * null.
         */
        private Option(int icon, @Nullable Bitmap iconBitmap, int textId, @Nullable String text, @Nullable Object tag) {
            mIcon = icon;
            mIconBitmap = iconBitmap;
            mTextId = textId;
            mText = text;
            mTag = tag;
        }

        public int getIcon() {
            return mIcon;
        }

        @Nullable
        public Object getTag() {
            return mTag;
        }

        /**
         * Literal text comes before the resource; with neither, an empty string is returned rather
         * than null, so the row is blank.
         */
        @NonNull
        public String getText(@NonNull Context context) {
            if (mText != null) {
                return mText;
            }
            return mTextId != 0 ? context.getString(mTextId) : "";
        }

        /**
         * Bitmap first, then resource id, else null, which leaves the row without an icon. A new
         * BitmapDrawable is made on each call, which happens every time the row is drawn.
         */
        @Nullable
        private Drawable getIconDrawable(@NonNull Context context) {
            if (mIconBitmap != null) {
                return new BitmapDrawable(context.getResources(), mIconBitmap);
            }
            return mIcon != 0 ? ContextCompat.getDrawable(context, mIcon) : null;
        }

        @Override
        public String toString() {
            // Shows the literal text or, lacking it, the resource id as a number, for the request
            // log.
            return "Option [" + (mText != null ? mText : mTextId) + " tag=" + mTag + "]";
        }
    }

    // *********************************************************************************************
    // MESSAGES
    // *********************************************************************************************

    /**
     * A message with a single button, the given one or OK. An icon of 0 shows the alert icon.
     */
    public static void alert(Context context, int icon, @Nullable Object title, @Nullable Object message) {
        // A null button text falls back to the system OK label.
        alert(context, icon, title, message, null);
    }

    public static void alert(Context context, int icon, @Nullable Object title, @Nullable Object message,
                             @Nullable Object buttonText) {
        L.i("alert", title, message);
        // An icon of 0 is replaced by the system alert icon, so alert always shows an icon, unlike
        // showMessage.
        AlertDialog.Builder builder = builder(context, icon != 0 ? icon : android.R.drawable.ic_dialog_alert, title);
        builder.setMessage(toText(context, message));
        // The button has no listener; pressing it only closes the dialog.
        builder.setPositiveButton(buttonText != null ? toText(context, buttonText) : context.getString(android.R.string.ok), null);
        builder.show();
    }

    /**
     * Tells the user why a cloud request failed. A successful result needs no answer and shows
     * nothing.
     */
    public static void alertCloudResult(Activity activity, @NonNull NetResult netResult) {
        if (netResult.success()) {
            L.i("alertCloudResult success");
            return;
        }
        // The title comes from the result type through NetResultType.toString, the message from
        // the result's own toString.
        final String title = NetResult.NetResultType.toString(netResult.getResultType());
        // Icon 0 makes alert use the system alert icon.
        alert(activity, 0, title, netResult.toString());
    }

    /**
     * A plain message with an OK button.
     */
    public static void showMessage(Context context, int icon, @Nullable Object title, @Nullable Object message) {
        L.i("showMessage", title, message);
        // Unlike alert, an icon of 0 here means no icon at all.
        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setMessage(toText(context, message));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    // *********************************************************************************************
    // CONFIRMATION
    // *********************************************************************************************

    /**
     * Confirmation with OK and Cancel buttons.
     */
    public static void confirm(Context context, int icon, @Nullable Object title, @Nullable Object message,
                               @NonNull ConfirmationListener listener) {
        // The OK and Cancel ids are Integers, so toText reads them as string resources and shows
        // the system labels. No neutral button is given.
        confirm(context, icon, title, message, android.R.string.ok, null, android.R.string.cancel, listener);
    }

    public static void confirm(Context context, int icon, @Nullable Object title, @Nullable Object message,
                               @Nullable Object positiveText, @Nullable Object negativeText,
                               @NonNull ConfirmationListener listener) {
        // Same as above but with caller texts and no neutral button.
        confirm(context, icon, title, message, positiveText, null, negativeText, listener);
    }

    /**
     * A neutral button is shown only when neutralText is not null.
     */
    public static void confirm(Context context, int icon, @Nullable Object title, @Nullable Object message,
                               @Nullable Object positiveText, @Nullable Object neutralText, @Nullable Object negativeText,
                               @NonNull final ConfirmationListener listener) {
        L.i("confirm", title, message);
        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setMessage(toText(context, message));
        // A null positiveText still shows an OK button, so the dialog can always be confirmed.
        builder.setPositiveButton(positiveText != null ? toText(context, positiveText) : context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmation();
                    }
                });
        // Without negativeText there is no negative button and onNegative can't run; the back key
        // still reaches onDismiss.
        if (negativeText != null) {
            builder.setNegativeButton(toText(context, negativeText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegative();
                }
            });
        }
        if (neutralText != null) {
            builder.setNeutralButton(toText(context, neutralText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNeutral();
                }
            });
        }
        // Only cancelling reaches onDismiss; a button closes the dialog without calling it, so
        // each dialog makes at most one callback.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        builder.show();
    }

    // *********************************************************************************************
    // INPUT
    // *********************************************************************************************

    public static void requestText(Context context, int icon, @Nullable Object title, @Nullable Object message,
                                   @Nullable Object initialText, @Nullable Object hint,
                                   @NonNull final TextListener listener) {
        L.i("requestText", title, message);
        // Built here and captured by the OK handler, which reads it at the moment of the press.
        final EditText editText = new EditText(context);
        // Plain single-line text input.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        final CharSequence initial = toText(context, initialText);
        if (initial != null) {
            editText.setText(initial);
            // The cursor goes after the initial text, for example after the 5 characters of
            // "Hello", so typing appends to it.
            editText.setSelection(initial.length());
        }
        editText.setHint(toText(context, hint));

        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setView(buildLayout(context, message, editText));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed as typed, untrimmed, and may be empty.
                listener.onText(editText.getText().toString());
            }
        });
        // Cancel has no listener, so the TextListener hears nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public static void requestDouble(Context context, int icon, @Nullable Object title, @Nullable Object message,
                                     @Nullable Double initialValue, @Nullable Object hint,
                                     @NonNull final DoubleListener listener) {
        L.i("requestDouble", title, message, initialValue);
        final EditText editText = new EditText(context);
        // Numeric keyboard that also allows a decimal point and a minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (initialValue != null) {
            // Uses the Double.toString form, so 2.0 shows as "2.0" and 1e7 as "1.0E7".
            editText.setText(initialValue.toString());
        }
        editText.setHint(toText(context, hint));

        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setView(buildLayout(context, message, editText));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed before parsing. An empty field or stray characters throw
                // NumberFormatException, which is only logged. The dialog still closes and the
                // listener is not called.
                final String text = editText.getText().toString().trim();
                try {
                    listener.onDouble(Double.parseDouble(text));
                } catch (NumberFormatException e) {
                    L.e("requestDouble not a number", text);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * A wheel of the whole numbers min to max, labelled by the listener, starting at value (kept
     * inside min..max).
     */
    public static void requestPicker(Context context, int icon, @Nullable Object title, @Nullable Object message,
                                     int value, int min, int max, @NonNull final PickerListener listener) {
        L.i("requestPicker", title, value, min, max);
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        // A max below min is raised to min, giving a one-value wheel; for example min 5 and max 3
        // offers only 5.
        picker.setMaxValue(Math.max(min, max));
        // The start value is clamped into the range: 12 with 0..10 starts at 10, and -1 starts at
        // 0.
        picker.setValue(Math.min(Math.max(value, min), Math.max(min, max)));
        // Scrolling stops at the ends instead of wrapping from max back to min.
        picker.setWrapSelectorWheel(false);
        // Every label on the wheel goes through the listener's getString.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return listener.getString(v);
            }
        });

        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setView(buildLayout(context, message, picker));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a number typed into the picker's edit field before it is
                // read; otherwise getValue could return the value held before that edit.
                picker.clearFocus();
                listener.onPicked(picker.getValue());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public static void requestOptions(Context context, int icon, @Nullable Object title,
                                      @NonNull List<?> options, @NonNull OptionListener listener) {
        // The list is copied to an array so both forms share one implementation; the index
        // reported back is the list position.
        requestOptions(context, icon, title, options.toArray(), listener);
    }

    /**
     * A list of the options; tapping one closes the dialog and passes its position. Option
     * entries show their icon and text, any other object its text.
     */
    public static void requestOptions(final Context context, int icon, @Nullable Object title,
                                      @NonNull final Object[] options, @NonNull final OptionListener listener) {
        L.i("requestOptions", title, Arrays.toString(options));
        // Each row is a simple_list_item_1 layout whose text1 TextView is restyled in getView.
        final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context,
                android.R.layout.simple_list_item_1, android.R.id.text1, Arrays.asList(options)) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The super call inflates or reuses the row and sets the item's default text,
                // which is then replaced below.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                Object item = getItem(position);
                Drawable drawable = null;
                if (item instanceof Option) {
                    Option option = (Option) item;
                    textView.setText(option.getText(context));
                    drawable = option.getIconDrawable(context);
                } else {
                    // Non-Option items go through toText, so an Integer is shown as its string
                    // resource, not as a number.
                    textView.setText(toText(context, item));
                }
                // Runs for every row, also with a null drawable, so a reused row that held an icon
                // loses it.
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // 16dp gap between the icon and the text.
                textView.setCompoundDrawablePadding(dpToPx(context, 16));
                return textView;
            }
        };

        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, equal to its index in options.
                listener.onOptionSelected(which);
            }
        });
        // There are no buttons; cancelling with the back key or a touch outside calls nothing.
        builder.show();
    }

    // *********************************************************************************************
    // BUILDING BLOCKS
    // *********************************************************************************************

    @NonNull
    public static AlertDialog.Builder builder(Context context, int icon, @Nullable Object title) {
        // An icon of 0 and a null title leave those parts unset, so the dialog has no icon or
        // title.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        CharSequence titleText = toText(context, title);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        return builder;
    }

    /**
     * The message (if any) above the given views, stacked vertically with the dialog padding.
     */
    @NonNull
    public static View buildLayout(Context context, @Nullable Object message, View... views) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final int padding = dpToPx(context, 20);
        // 20dp at the sides, half of that (10dp) on top and none at the bottom; at density 2 that
        // is 40, 20, 40 and 0 pixels.
        layout.setPadding(padding, padding / 2, padding, 0);
        CharSequence messageText = toText(context, message);
        // A null message adds no text view, so the views start at the top.
        if (messageText != null) {
            layout.addView(buildTextView(context, messageText));
        }
        for (View view : views) {
            // Each view fills the width and wraps its height; these params replace any it had.
            layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    @NonNull
    public static TextView buildTextView(Context context, @Nullable Object text) {
        // Message text aligned to the start at 16sp, with 8dp above and below and no side padding,
        // because buildLayout already pads the sides.
        TextView textView = new TextView(context);
        textView.setText(toText(context, text));
        textView.setGravity(Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        final int padding = dpToPx(context, 8);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    // *********************************************************************************************
    // PRIVATE
    // *********************************************************************************************

    @Nullable
    private static CharSequence toText(@NonNull Context context, @Nullable Object text) {
        // An Integer is read as a string resource through getText, which keeps any styling, and an
        // id that names no string resource makes it throw. A CharSequence passes unchanged, and
        // anything else goes through toString.
        if (text == null) {
            return null;
        } else if (text instanceof Integer) {
            return context.getText((Integer) text);
        } else if (text instanceof CharSequence) {
            return (CharSequence) text;
        } else {
            return text.toString();
        }
    }

    private static int dpToPx(@NonNull Context context, int dp) {
        // Rounds dp times the density: 16dp at 1.5 gives 24 pixels, and 20dp at 2.625 gives 52.5,
        // rounded to 53.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
