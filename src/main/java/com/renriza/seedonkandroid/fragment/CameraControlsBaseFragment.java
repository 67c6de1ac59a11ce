/*
 * Base for camera control fragments. onCreate looks up the device from the alias argument, and
 * onCreateView inflates a shared layout with a title, toggle, clock icon and text, and seekbar.
 * setUiControlsState switches all of these between an enabled look and a disabled look. Seekbar
 * moves are tracked, and only the last value is handed to OnChangeAnalogValue when the touch ends.
 * A tap on the clock icon calls showTimerPickerDialog. Subclasses override these two hooks and
 * must call super.onCreateView before using the view fields.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;

/**
 * 
 * Fragment used as base class for different camera control fragments.
 * 
 *Implements Methods for :
 *
 *-Handling UI Controls state and click events
 *-Camera Control base methods used by other camera control fragments
 *
 *Used as parent class of :
 *
 *-BrightnessFragment
 */
public abstract class CameraControlsBaseFragment extends Fragment{

    private static final String TAG = CameraControlsBaseFragment.class.getSimpleName();
    /**
     * Starts empty and is replaced by the argument value, which is null when the bundle lacks the
     * key.
     */
    protected String mDeviceAlias ="";
    /**
     * Device looked up in onCreate. Subclasses read it later in onCreateView and in their
     * handlers.
     */
    protected Device mDevice;
    protected LetterSpacingTextView mControlTitle;
    protected TextView mControlToggle;
    protected TextView mControlRemainingTimeIcon;
    protected TextView mControlRemainingTimeText;
    protected SeekBar mControlSeekBar;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        
        if (bundle != null) {
            // Creators must put the alias under "renrizaDeviceAlias". The lookup runs before the
            // empty check, which only logs, so the fragment carries on with whatever the lookup
            // returned.
            mDeviceAlias = bundle.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);
            
            if (TextUtils.isEmpty(mDeviceAlias)) {
                Log.e(TAG,
                        "Trying to create fragment with null or empty device alias");
            }
        }
        else {
            Log.e(TAG, "Device Alias not sent.");
        }
        
        
        
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_camera_controls, container, false);
        
        mControlTitle= (LetterSpacingTextView)rootView.findViewById(R.id.camera_controls_title);
        mControlTitle.setSpacing(1.0F);
        mControlToggle=(TextView)rootView.findViewById(R.id.camera_controls_toggle_icon);
        mControlRemainingTimeIcon=(TextView)rootView.findViewById(R.id.camera_controls_clock_icon);
        mControlRemainingTimeText=(TextView)rootView.findViewById(R.id.camera_controls_clock_text);
        mControlSeekBar= (SeekBar)rootView.findViewById(R.id.camera_controls_seek_bar);
        // The seekbar and clock icon get private listeners here. The toggle is left for subclasses
        // to wire.
        mControlSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mControlRemainingTimeIcon.setOnClickListener(mClickListener);
        return rootView;
    }
    
 //Sets the UI controls state and analog value of Seekbar
    
    public void setUiControlsState(boolean toggle, int progress) {
        // On: the controls turn white, the seekbar gets its active drawables and accepts input,
        // and the clock icon and text are shown. Off: they turn black, the seekbar uses disabled
        // drawables and rejects input, and the clock is hidden with INVISIBLE, so the layout keeps
        // its space.
        if (toggle) {
            mControlToggle.setTextColor(getResources().getColor(
                    android.R.color.white));
            
            mControlRemainingTimeIcon.setTextColor(getResources().getColor(
                   android.R.color.white));
            
            mControlRemainingTimeText.setTextColor(getResources().getColor(
                    android.R.color.white));

            mControlSeekBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.speaker_volume_seekbar));
            
            mControlSeekBar.setThumb(getResources().getDrawable(
                    R.drawable.speaker_volume_thumb_bg));
            mControlSeekBar.setEnabled(true);
            
            mControlRemainingTimeIcon.setVisibility(View.VISIBLE);
            mControlRemainingTimeText.setVisibility(View.VISIBLE);

        } else {

            mControlToggle.setTextColor(getResources().getColor(
                    R.color.renriza_black));
            
            mControlRemainingTimeIcon.setTextColor(getResources().getColor(
                    android.R.color.black));
            
            mControlRemainingTimeText.setTextColor(getResources().getColor(
                    android.R.color.black));
            
            mControlSeekBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.camera_control_disable_state_seekbar));
            
            mControlSeekBar.setThumb(getResources().getDrawable(
                    R.drawable.camera_control_thumb_disable_bg));
            mControlSeekBar.setEnabled(false);
            
            mControlRemainingTimeIcon.setVisibility(View.INVISIBLE);
            mControlRemainingTimeText.setVisibility(View.INVISIBLE);

        }
        
        // Progress is set in both branches, so a disabled bar still shows the stored value. When
        // the value changes, this also fires onProgressChanged with fromUser false, which updates
        // the cached progress.
        mControlSeekBar.setProgress(progress);
    }
    
    
    
    /**
     * Does nothing by default. It is called once per touch release with the last progress seen.
     */
    protected void OnChangeAnalogValue(int progress){
        // Used in child classes
    }
    
 // updating analog value when it is changed
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Last reported value, kept across callbacks so onStopTrackingTouch can pass it on. This
        // gives one call per drag instead of one per step: dragging from 20 to 60 sends only 60.
        int progress=0;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            OnChangeAnalogValue(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progVal, boolean fromUser) {
            progress = progVal;
            Log.d("AudioFragment","Prog: "+progress);
        }
    };
    
    /**
     * Handles only the clock icon; taps on other ids do nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.camera_controls_clock_icon:
                    showTimerPickerDialog();
                    break;
            }
            
        }
    };

    
    //child classes must provide implementation
    public abstract void showTimerPickerDialog();
    
    
    


    
}
