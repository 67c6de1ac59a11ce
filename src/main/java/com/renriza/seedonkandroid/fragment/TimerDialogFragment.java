/*
 * A Dialog fixed to the bottom of the screen at full width, with a NumberPicker whose positions
 * 1..N map to R.array.timer_values and are labelled by R.array.timer_string_values. All views are
 * set up in the constructor. Set reports the choice to the OnSetListener as a formatted string and
 * a millisecond value from Utils.convertTimeInMilisecs, then dismisses. Position 1 reports the
 * first label and 0 ms. Cancel simply cancels, and without a listener Set just dismisses.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.util.Utils;

import java.lang.reflect.Field;

/**
 *
 * Shows a dialog to pick a timer interval.
 */
public class TimerDialogFragment extends Dialog {
    private Button mSetBtn = null;
    private Button mCancelBtn = null;
    private OnSetListener mlistenerOnSet = null;
    private Context mContext;
    /**
     * The picker value is 1-based, so value - 1 indexes timer_values.
     */
    private NumberPicker timerPicker;

    public TimerDialogFragment( Context context, int theme) {
        super(context,theme);
        mContext = context;
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.camera_control_timer_layout);
        setTitle("Set Timer");
        mSetBtn = (Button) findViewById(R.id.btn_set);
        mSetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mlistenerOnSet != null){
                    // Position 1 is treated as no timer. It sends the first string label with 0 ms
                    // and never reads timer_values[0].
                    if(timerPicker.getValue()!=1) {
                        Log.d(getClass().getSimpleName(),String.valueOf(mContext.getResources().getIntArray(R.array.timer_values)[timerPicker.getValue()-1]));
                        // For example, picker value 3 reads timer_values[2]. If that entry were
                        // 90, formatTime would give "01 : 30", and the same number would go to
                        // convertTimeInMilisecs.
                        String formattedValue = formatTime(mContext.getResources().getIntArray(R.array.timer_values)[timerPicker.getValue()-1]);
                        mlistenerOnSet.onSet(formattedValue,
                                Utils.convertTimeInMilisecs((mContext.getResources().getIntArray(R.array.timer_values)[timerPicker.getValue()-1])));
                    }else{
                        mlistenerOnSet.onSet(timerPicker.getResources().getStringArray(R.array.timer_string_values)[0], 0);
                    }
                }
                // The dialog is dismissed whether or not a listener was set.
                dismiss();
            }
        });


        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
            public void onClick(View v) {
                // cancel() runs any cancel listener and then dismisses; OnSetListener is not
                // called.
                cancel();
            }
        });

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Get the resources of the dialog windows title
                int dividerId = getContext().getResources().getIdentifier("titleDivider", "id", "android");
                int textViewId = getContext().getResources().getIdentifier("title", "id", "android");

                // center the title
                TextView title = (TextView) findViewById(textViewId);
                if (title != null) {
                    title.setGravity(Gravity.CENTER);
                }
                // change the divider
                View divider = findViewById(dividerId);

                if (divider != null) {
                    divider.setBackgroundColor(getContext().getResources().getColor(R.color.actionbar_background));
                }
            }
        });

        timerPicker = (NumberPicker) findViewById(R.id.cc_timer);
        timerPicker.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.timpicker_divider_bg));
        timerPicker.setWrapSelectorWheel(true);
        // A range of 1..length keeps value - 1 inside timer_values. setDisplayedValues needs
        // timer_string_values to have at least that many entries.
        timerPicker.setMinValue(1);
        Log.d(getClass().getSimpleName(),""+mContext.getResources().getIntArray(R.array.timer_values).length);

            timerPicker.setMaxValue(mContext.getResources().getIntArray(R.array.timer_values).length);
            timerPicker.setDisplayedValues(mContext.getResources().getStringArray(R.array.timer_string_values));
            setDividerColor(timerPicker);

    }

    /**
     * Replace the selection divider drawable of the 'Number Picker' via reflection
     * @param numberPicker the number picker whose divider is to be set
     */
    private void setDividerColor(NumberPicker numberPicker) {
        // Looks for the private NumberPicker field named mSelectionDivider and sets it to
        // timpicker_divider_bg through reflection. If no field has that name, nothing changes.
        // Only IllegalAccessException is caught, and it is just printed.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = numberPicker.getChildAt(i);
            try {
                final Field[] fields = NumberPicker.class.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getName().equals("mSelectionDivider")) {
                        field.setAccessible(true);
                        field.set(numberPicker, mContext.getResources().getDrawable(R.drawable.timpicker_divider_bg));
                        break;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnSetListener(OnSetListener listener) {
        this.mlistenerOnSet = listener;
    }

    /**
     * Values of 60 or more subtract 60 and show "01 : mm" with two digits, so 75 gives "01 : 15".
     * Smaller values give "00 : m" without padding, so 5 gives "00 : 5".
     */
    private String formatTime(int value){
        String time = "";
        if(value>=60){
            int reminderValue = value-60;
            time = String.format("01 : %02d", reminderValue);
        }else{
            time = String.format("00 : %d", value);
        }
        return time;
    }

    public interface OnSetListener {
        /**
         * Receives the display string and the same choice in milliseconds; the no-timer position
         * passes 0.
         */
        public void onSet(String time,long timeInMilisecs);
    }


}
