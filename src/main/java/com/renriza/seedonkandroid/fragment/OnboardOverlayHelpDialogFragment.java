/*
 * Shows a translucent, undimmed help overlay of five pages pinned to the window's top-left corner,
 * with bullets tracking the current page. The help button advances one page. On the last page it
 * records in shared preferences that the overlay was shown, fades the container out over one
 * second and dismisses the dialog when the fade ends. A back key release steps to the previous
 * page and is consumed, so it does not reach the dialog's normal back handling.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.adapter.OnboardOverlayHelpAdapter;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

public class OnboardOverlayHelpDialogFragment extends DialogFragment implements
ViewPager.OnPageChangeListener, View.OnClickListener {
    
    // Views
    private ViewPager mOverlayViewPager;
    /**
     * Five slots, matching the five bullet views; onClick's "< 4" test treats index 4 as the last
     * page.
     */
    private ImageView mBullet[] = new ImageView[5];
    
    public static OnboardOverlayHelpDialogFragment newInstance() {
        OnboardOverlayHelpDialogFragment fragment = new OnboardOverlayHelpDialogFragment();
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent theme lets the screen behind show through around the overlay's content.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.dialog_fragment_onboard_help_oerlay, container, false);
        
        // the following two lines set the style of your dialog fragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without dimming, the content behind the overlay is not darkened.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // set show in gravity top | left
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // Top-left gravity with zero offsets anchors the window at the corner.
        wmlp.gravity = Gravity.LEFT | Gravity.TOP;
        wmlp.x = 0; // x position
        wmlp.y = 0; // y position
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once; the key-down event returns
                // false and passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Back button pressed. Select previous page.
                    if (mOverlayViewPager.getCurrentItem() > 0) {
                        mOverlayViewPager.setCurrentItem(mOverlayViewPager.getCurrentItem() - 1, true);
                    }
                    // Consume event.
                    return true;
                } else {
                    return false; // pass on to be processed as normal
                }
            }
        });
        
        mOverlayViewPager = (ViewPager) rootView.findViewById(R.id.onboard_overlay_help_view_pager);
        mOverlayViewPager.setAdapter(new OnboardOverlayHelpAdapter(getActivity().getApplicationContext(), this));
        mOverlayViewPager.setOnPageChangeListener(this);
        
        mBullet[0] = (ImageView) rootView.findViewById(R.id.onboard_feature_bullet_1);
        mBullet[1] = (ImageView) rootView.findViewById(R.id.onboard_feature_bullet_2);
        mBullet[2] = (ImageView) rootView.findViewById(R.id.onboard_feature_bullet_3);
        mBullet[3] = (ImageView) rootView.findViewById(R.id.onboard_feature_bullet_4);
        mBullet[4] = (ImageView) rootView.findViewById(R.id.onboard_feature_bullet_5);
        // Page 0's bullet is highlighted here, before any page change arrives.
        mBullet[0].setImageResource(R.drawable.page_indicator_light_bullet);
        
        return rootView;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard_overlay_help_button:
                // Move to next page if one exists
                if (mOverlayViewPager.getCurrentItem() < 4) {
                    mOverlayViewPager.setCurrentItem(mOverlayViewPager
                            .getCurrentItem() + 1, true);
                } else {
                    // Last page pressed. Finish the show.
                    // Onboarding overlay should never be shown again.
                    SharedPrefsHelper.setOnboardOverlayHelpShownStatus(getActivity(), true);
                    
                    // Animate out with a fade.
                    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                    anim.setDuration(1000);
                    View rootView = getDialog().findViewById(R.id.onboard_overlay_help_container);
                    rootView.setAnimation(anim);
                    rootView.startAnimation(anim);

                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) { // End animation. Shut down dialog.
                            // Dismissal waits for the 1000 ms fade to finish.
                            getDialog().dismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                    // setCurrentItem updates the current item at once, so this logs the new index
                    // even while the scroll is still animating.
                    Log.d("Overlay", "Page: " + mOverlayViewPager.getCurrentItem());
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // Reset all bullets to dark
        for(int i = 0; i < mBullet.length; i++) {
            // All bullets are reset to dark before one is lit, so moving to page 2 leaves only
            // index 2 light.
            mBullet[i].setImageResource(R.drawable.page_indicator_dark_bullet);
        }
        // Highlight the current bullet.
        mBullet[position].setImageResource(R.drawable.page_indicator_light_bullet);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
