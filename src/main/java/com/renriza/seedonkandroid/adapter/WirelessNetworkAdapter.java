/*
 * Displays available wireless networks for onboarding, each row showing the SSID, a secure-network
 * icon and one of five signal-strength icons. getView inflates a row only when no recycled view is
 * offered. On every call it then looks up the three child views and fills them from the
 * WirelessNetworkModel at that position.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.WirelessNetworkModel;

import java.util.ArrayList;

/**
 * Wireless network adapter that attaches to a list view to display available ssids to connect to for onboarding.
 */
public class WirelessNetworkAdapter extends BaseAdapter
{

    /**
     * Shared with the caller rather than copied; getCount reports 0 when the list is null.
     */
    private ArrayList<WirelessNetworkModel> mItems;
    private Context mContext;

    /**
     * Sets the array list of items to display.
     *
     * @param items a collection of items to display
     */
    public WirelessNetworkAdapter(Context context, ArrayList<WirelessNetworkModel> items)
    {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems == null ? 0 : mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View itemView = convertView;

        if (itemView == null)
        {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            itemView = inflater.inflate(R.layout.onboard_wireless_network_list_row, null);
        }

        WirelessNetworkModel item = mItems.get(position);

        if (item != null)
        {
            TextView networkText = (TextView) itemView.findViewById(R.id.onboard_wireless_network_name);
            ImageView secureIconImage = (ImageView) itemView.findViewById(R.id.onboard_wireless_secure_icon);
            ImageView signalStrengthIcon = (ImageView) itemView.findViewById(R.id.onboard_wireless_signal_strength_icon);

            // Each child view is null-checked, so a row layout that lacks one of them simply skips
            // that field.
            if (networkText != null)
            {

                networkText.setText(item.getNetworkSsid());

            }

            if (secureIconImage != null)
            {

                if (item.isSecure())
                {
                    secureIconImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the icon's space, so SSIDs line up whether
                    // or not a network is secure.
                    secureIconImage.setVisibility(View.INVISIBLE);
                }

            }

            if (signalStrengthIcon != null)
            {
                // A strength from 1 to 5 selects the 20% to 100% icon in steps of 20, so a
                // strength of 3 gives wireless_icon_60; any other value sets no image.
                switch (item.getSignalStrength())
                {
                    case 1:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_20);
                        break;

                    case 2:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_40);
                        break;

                    case 3:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_60);
                        break;

                    case 4:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_80);
                        break;

                    case 5:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_100);
                        break;
                }
            }

        }

        return itemView;
    }
}
