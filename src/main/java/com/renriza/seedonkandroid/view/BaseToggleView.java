/*
 * Base for two-option switches built from one shared layout that holds a left and a right text
 * icon. Construction inflates that layout into this view and makes this object the click listener
 * of both icons, so each subclass's onClick tells them apart by view id. The current side is kept
 * in a position field that starts at LEFTPOS. setBgColor draws a round background behind the
 * chosen icon and clears the other one. Position and highlight are stored separately, so
 * subclasses call setPosition and setBgColor together to keep them in step.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renriza.seedonkandroid.R;

public abstract class BaseToggleView extends LinearLayout implements View.OnClickListener {


    protected enum POSITION {LEFTPOS, RIGHTPOS}
    private TendTextView mLeftPosIcon;
    private TendTextView mRightPosIcon;
    /**
     * Only the field changes here; the highlight stays at whatever setBgColor last drew until it
     * is called.
     */
    private POSITION mPosition = POSITION.LEFTPOS;





    public POSITION getPosition() {
        return mPosition;
    }


    public void setPosition(POSITION pos) {
        mPosition = pos;
    }

    public BaseToggleView(Context context) {
        super(context);
        init(context);
    }

    public BaseToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseToggleView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs inside every constructor before the subclass constructor body, which is why subclasses
     * can call setTextForIcons right after super. The layout must give both ids a TendTextView or
     * the casts fail.
     */
    protected void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.custom_toggle_view, this, true);
        mLeftPosIcon = (TendTextView) root.findViewById(R.id.left_pos_icon);
        mLeftPosIcon.setOnClickListener(this);
        mRightPosIcon = (TendTextView) root.findViewById(R.id.right_pos_icon);
        mRightPosIcon.setOnClickListener(this);
    }


    protected void setTextForIcons(String leftPosIconStr, String rightPosIconStr) {
        mLeftPosIcon.setText(leftPosIconStr);
        // TextView.setTextSize(float) takes scaled pixels, so both labels follow the user's font
        // scale.
        mLeftPosIcon.setTextSize(15);
        mRightPosIcon.setText(rightPosIconStr);
        mRightPosIcon.setTextSize(15);
    }

    protected void setBgColor(BaseToggleView.POSITION position) {
        if(position == POSITION.LEFTPOS){
            // Colour 0 is fully transparent and removes the round background from the icon that is
            // not chosen.
            mRightPosIcon.setBackgroundColor(0);
            mLeftPosIcon.setBackground(getResources().getDrawable(R.drawable.circle_black));
        }
        else {
            mLeftPosIcon.setBackgroundColor(0);
            mRightPosIcon.setBackground(getResources().getDrawable(R.drawable.circle_black));
        }

    }
}
