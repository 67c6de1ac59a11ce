/*
 * On/off switch for reminders that only reports the user's choice. A tap on the other side moves
 * the position and highlight and posts a CCEnableReminder event with ON_MODE or OFF_MODE.
 * setStatus places the toggle from a value supplied by the caller and posts nothing. No device or
 * preference is written here, so acting on the choice falls to the event's receivers.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.events.CCEnableReminder;

import de.greenrobot.event.EventBus;

public class EnableReminderToggle extends BaseToggleView {

    private static final String TAG = EnableReminderToggle.class.getSimpleName();
    public static final String ON_MODE = "on_mode";
    public static final String OFF_MODE = "off_mode";

    /**
     * Only setToggleMode writes this; taps do not change it.
     */
    private MODE mMode;

    public MODE getToggleMode() {
        return mMode;
    }


    public void setToggleMode(MODE mode) {
        mMode = mode;
    }

    public EnableReminderToggle(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }

    public EnableReminderToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }


    public EnableReminderToggle(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_pos_icon:
                // A tap on the side already shown posts nothing, so receivers never get a repeated
                // event.
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    LogUtils.println(TAG, "LEFT POSITION IS SELECTED");
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);

                    EventBus.getDefault().post(new CCEnableReminder(OFF_MODE));
                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    LogUtils.println(TAG, "RIGHT POSITION IS SELECTED");
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    EventBus.getDefault().post(new CCEnableReminder(ON_MODE));

                }
                break;

        }
    }


    /**
     * True shows the right (on) side and false the left (off) side. No event is posted, so
     * listeners are not told of this change.
     */
    public void setStatus(boolean status) {

        if (status){
            setPosition(POSITION.RIGHTPOS);
            setBgColor(POSITION.RIGHTPOS);
        } else {
            setPosition(POSITION.LEFTPOS);
            setBgColor(POSITION.LEFTPOS);
        }
    }

    private void toggle(MODE mode) {


        if (mode.equals(MODE.OFF)) {
            LogUtils.println(TAG, "disable Reminders");

        } else if (mode.equals(MODE.ON)) {
            LogUtils.println(TAG, "enable Reminders");
        }


    }

    private enum MODE  {
        OFF, ON
    }

}
