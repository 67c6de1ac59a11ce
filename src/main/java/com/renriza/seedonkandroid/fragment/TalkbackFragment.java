/*
 * Push-to-talk for one device, found by the "renrizaDeviceAlias" argument. Pressing the talkback
 * button posts CCTalkBackEvent(true) on the EventBus and starts a new TalkbackManager for the
 * device's alias. Releasing or cancelling the touch posts CCTalkBackEvent(false) and stops the
 * manager. onDestroy stops the last manager created.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.im.TalkbackManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.events.CCTalkBackEvent;

import de.greenrobot.event.EventBus;

/**
 * A fragment for processing the talkback.
 *
 */
public class TalkbackFragment extends Fragment {
    private static final String TAG = TalkbackFragment.class.getSimpleName();

    private Device mDevice;
    /**
     * Holds only the manager from the latest press; the release handler and onDestroy stop this
     * one.
     */
    public  TalkbackManager talkBackMng = null;
    private TextView mTalkBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The alias is looked up before the emptiness check, and that check only logs;
            // creation goes on either way.
            String deviceAlias = bundle.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            if (TextUtils.isEmpty(deviceAlias)) {
                Log.e(TAG, "Trying to create fragment with null or empty device alias");
            }
        } else {
            Log.e(TAG, "Device Alias not sent.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_talkback, container, false);

        mTalkBackButton = (TextView)rootView.findViewById(R.id.talkback_icon);
        // The icon font is loaded from assets each time the view is created and set bold on the
        // button.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tend/tend-webfont.ttf");
        mTalkBackButton.setTypeface(tf, Typeface.BOLD);
        mTalkBackButton.setOnTouchListener(onTalkBackTouched);

        return rootView;
    }

    /**
     * Listener class for processing the touch of talkback button. Starts the talkback manager when the button is pressed.
     * Stops the talkback manager to end the talkback when the button is released.
     */
    private View.OnTouchListener onTalkBackTouched = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTalkBackButton.setTextColor(getResources().getColor(R.color.renriza_white));
                    EventBus.getDefault().post(new CCTalkBackEvent(true));
                    // Each press creates a new manager for the device alias and replaces the
                    // previous reference.
                    talkBackMng = new TalkbackManager(mDevice.getDeviceAlias());
                    talkBackMng.start();
                    break;
                // A cancelled gesture, for example one taken over by a parent view, ends the talk
                // the same way as lifting the finger.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mTalkBackButton.setTextColor(getResources().getColor(R.color.renriza_black));
                    EventBus.getDefault().post(new CCTalkBackEvent(false));
                    if (talkBackMng != null) {
                        talkBackMng.stop();
                    }
                    break;
            }
            // The touch is not consumed, so the view's own touch handling still runs.
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A talk still running when the panel goes away ends here.
        if (talkBackMng != null) {
            talkBackMng.stop();
        }
    }
}
