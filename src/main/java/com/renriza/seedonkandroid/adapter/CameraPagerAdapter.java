/*
 * Builds one ViewPager page per device alias, and each page shows the camera's display name, a
 * video surface, an image view, a progress flipper and an offline badge. instantiateItem looks the
 * device up through DevicesManager and stores the page's child views in parallel lists indexed by
 * position, so the host can fetch them later through the get accessors. For an offline camera it
 * shows the badge and hides the progress and the video surface. Clicks on any page go to the
 * context, which must implement View.OnClickListener or the constructor's cast throws.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.view.VideoPlayerGLSurface;

import java.util.ArrayList;
import java.util.List;

public class CameraPagerAdapter extends PagerAdapter {

    public final String TAG = "CameraPagerAdapter";
    private Context mContext;
    private List<VideoPlayerGLSurface> mGLSurfaceList = new ArrayList<VideoPlayerGLSurface>();
    private List<RelativeLayout> mOfflineIconView = new ArrayList<RelativeLayout>();
    private List<ImageView> mVideoImageViewList = new ArrayList<ImageView>();
    private List<TextView> mCameraTextView = new ArrayList<TextView>();
    private View.OnClickListener onClickListener;
    private List<String> mFilteredDevices = new ArrayList<>();
    private List<View> mProgressList = new ArrayList<View>();

    public CameraPagerAdapter(Context context, List<String> filteredDeviceList) {
        mContext = context;
        onClickListener = (View.OnClickListener) context;
        // A null list from the caller is replaced by an empty one.
        mFilteredDevices = filteredDeviceList != null ? filteredDeviceList : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return mFilteredDevices == null ? 0 : mFilteredDevices.size();
    }

    public String getItem(int position) {
        // A position past the end gives null; a negative position throws.
        return (position < mFilteredDevices.size()) ? mFilteredDevices.get(position) : null;
    }

    public RelativeLayout getOfflineIconView(int position) {
        // size >= position + 1 is the same as position < size: with three slots, position 2
        // returns its entry and position 3 returns null. A slot can also hold null when the page
        // at that position was never made.
        return (mOfflineIconView.size() >= (position + 1)) ? mOfflineIconView.get(position) : null;
    }

    public TextView getCameraDisplayNameView(int position) {
        return (mCameraTextView.size() >= (position + 1)) ? mCameraTextView.get(position) : null;
    }

    public VideoPlayerGLSurface getGLSurface(int position) {
        return (mGLSurfaceList.size() >= (position + 1)) ? mGLSurfaceList.get(position) : null;
    }

    public ImageView getVideoImageView(int position) {
        return (mVideoImageViewList.size() >= (position + 1)) ? mVideoImageViewList.get(position) : null;
    }

    public View getProgress(int position) {
        return (mProgressList.size() >= (position + 1)) ? mProgressList.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.d(TAG, "In instantiateItem method");

        // An alias that DevicesManager does not know gives a null device; the page is still made,
        // with the layout's default text and visibility.
        Device device = DevicesManager.getInstance().getDeviceByAlias(mFilteredDevices.get(position));

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.camera_view_item,
                container, false);
        TextView videoTextView = (TextView) itemView.findViewById(R.id.camera_view_textview);
        ViewFlipper progressLayout = (ViewFlipper) itemView.findViewById(R.id.viewFlipper);
        // Each list holds one entry per position: a page made first at a later position, or made
        // again, takes its own slot and leaves the other pages' entries in place.
        while (mOfflineIconView.size() <= position) {
            mOfflineIconView.add(null);
            mVideoImageViewList.add(null);
            mGLSurfaceList.add(null);
            mCameraTextView.add(null);
            mProgressList.add(null);
        }
        // When a page is made again its entries are overwritten, so the accessors return the views
        // of the latest page at that position.
        mOfflineIconView.set(position, (RelativeLayout) itemView.findViewById(R.id.offline_icon_view_container));
        mVideoImageViewList.set(position, (ImageView) itemView.findViewById(R.id.home_camera_view_image));
        mGLSurfaceList.set(position, (VideoPlayerGLSurface) itemView.findViewById(R.id.OpenGLView));
        mCameraTextView.set(position, (TextView) itemView.findViewById(R.id.camera_view_textview));
        mProgressList.set(position, itemView.findViewById(R.id.orgami_grey_progress_layout));

        if (device != null) {
            String cameraName = device.getSettings().getDisplayName();
            videoTextView.setText(cameraName);
            if (!device.getStatus().isOnline()) {
                LogUtils.println(TAG, "Device is offline");
                RelativeLayout offlineIconContainer = (RelativeLayout) itemView.findViewById(R.id.offline_icon_view_container);
                offlineIconContainer.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
                // The surface was stored at this position just above, so getGLSurface returns it
                // here.
                getGLSurface(position).setVisibility(View.INVISIBLE);
            }
        }
        itemView.setOnClickListener(onClickListener);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; its entries stay in the lists, so the accessors can return
        // views from a page that is no longer attached.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The page view's tag is treated as a device alias; a tag that is not in the alias list
        // gives POSITION_NONE, and ViewPager then removes that page.
        String tag = (String) (((View) object).getTag());
        int position = mFilteredDevices.indexOf(tag);
        if (position >= 0)
            return position;
        else {
            return POSITION_NONE;
        }
    }

}
