package com.renriza.seedonkandroid.activity;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;

/**
 * Base of the screens that show the in-app push banner (HomeActivity, CameraControlsActivity).
 * The banner is a TextView tagged NOTIFICATION_VIEW_TAG inside the content's notification_layout;
 * it slides down from the top when a message is set and slides up out of sight when tapped.
 * Subclasses hear of both through postNotificationSetup and onDismissNotification, e.g. to resize
 * what lies below the banner.
 */
public abstract class BaseNotificationActivity extends FragmentActivity {

    private static final String TAG = BaseNotificationActivity.class.getSimpleName();

    /** Tag of the banner view inside mNotificationLayout; HomeActivity looks it up by this tag. */
    public static final String NOTIFICATION_VIEW_TAG = "notificationViewTag";

    private static final long SLIDE_DURATION_MS = 300;

    /** The content's notification_layout, which holds the banner; null if the layout has none. */
    protected RelativeLayout mNotificationLayout;

    /**
     * Fills the banner with the message on the given background color and text appearance,
     * creating it on first use. A non-empty message slides the banner down into view; an empty one
     * keeps it hidden. postNotificationSetup is called afterwards in both cases. Nothing happens
     * if the current content has no notification_layout (e.g. CameraControlsActivity in
     * landscape).
     *
     * @param colorRes color resource of the banner background
     * @param styleRes TextAppearance style of the banner text
     * @param message the text to show
     */
    public void setupForNotificationLayout(int colorRes, int styleRes, String message) {
        mNotificationLayout = (RelativeLayout) findViewById(R.id.notification_layout);
        if (mNotificationLayout == null) {
            LogUtils.println(TAG, "No notification layout in this screen");
            return;
        }
        TextView notificationView = getNotificationView();
        if (notificationView == null) {
            notificationView = createNotificationView();
            mNotificationLayout.addView(notificationView);
        }
        notificationView.setBackgroundColor(getResources().getColor(colorRes));
        notificationView.setTextAppearance(this, styleRes);
        notificationView.setText(message);

        if (TextUtils.isEmpty(message)) {
            notificationView.animate().cancel();
            notificationView.setVisibility(View.GONE);
        } else {
            slideDownNotifications();
        }
        postNotificationSetup();
    }

    /**
     * Slides the banner down into view, if there is one holding a message.
     */
    public void slideDownNotifications() {
        TextView notificationView = getNotificationView();
        if (notificationView == null || TextUtils.isEmpty(notificationView.getText())) {
            return;
        }
        notificationView.animate().cancel();
        notificationView.setTranslationY(-getBannerHeight());
        notificationView.setVisibility(View.VISIBLE);
        notificationView.animate().translationY(0f).setDuration(SLIDE_DURATION_MS);
    }

    /**
     * Called after setupForNotificationLayout has set up the banner.
     */
    protected abstract void postNotificationSetup();

    /**
     * Called once the user has dismissed the banner and it is hidden.
     */
    protected abstract void onDismissNotification();

    private TextView getNotificationView() {
        if (mNotificationLayout == null) {
            return null;
        }
        return (TextView) mNotificationLayout.findViewWithTag(NOTIFICATION_VIEW_TAG);
    }

    private TextView createNotificationView() {
        TextView notificationView = new TextView(this);
        notificationView.setTag(NOTIFICATION_VIEW_TAG);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getBannerHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        notificationView.setLayoutParams(params);
        notificationView.setGravity(Gravity.CENTER);
        notificationView.setMaxLines(2);
        notificationView.setEllipsize(TruncateAt.END);
        int padding = getBannerHeight() / 4;
        notificationView.setPadding(padding, 0, padding, 0);
        notificationView.setVisibility(View.GONE);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNotification((TextView) v);
            }
        });
        return notificationView;
    }

    /**
     * Slides the tapped banner up out of sight, hides it, then tells the subclass.
     */
    private void dismissNotification(final TextView notificationView) {
        notificationView.animate().cancel();
        notificationView.animate().translationY(-getBannerHeight()).setDuration(SLIDE_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        notificationView.setVisibility(View.GONE);
                        notificationView.setTranslationY(0f);
                        onDismissNotification();
                    }
                });
    }

    private int getBannerHeight() {
        return getResources().getDimensionPixelSize(R.dimen.notification_textview_height);
    }
}
