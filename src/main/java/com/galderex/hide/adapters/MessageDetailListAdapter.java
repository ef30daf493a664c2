/*
 * Shows one conversation's messages in a list, with each row pairing a text with the time at the
 * same index of a parallel list, formatted with the pattern "hh:mm a" by Utilities.dateFormat.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galderex.hide.R;
import com.galderex.hide.utils.Utilities;

import java.util.ArrayList;

public class MessageDetailListAdapter extends BaseAdapter {
    private ArrayList mMessage;
    private Activity mContext;
    private ArrayList mTime;

    /**
     * Both lists are copied. getCount follows the message list, so the time list must be at least
     * as long.
     */
    public MessageDetailListAdapter(Activity mContext, ArrayList<String> mMessage, ArrayList<String> mTime) {
        this.mContext = mContext;
        this.mMessage = new ArrayList<>(mMessage);
        this.mTime = new ArrayList<>(mTime);
    }

    @Override
    public int getCount() {
        return mMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; every row shares one layout, so any recycled row
        // fits.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.message_detail_list_item, null, true);
        }
        TextView firstLine = convertView.findViewById(R.id.firstLine);
        TextView timeView = convertView.findViewById(R.id.time);
        firstLine.setText(mMessage.get(position).toString());
        String timeString = mTime.get(position).toString();
        timeView.setText(Utilities.dateFormat(timeString, "hh:mm a"));
        return convertView;
    }
}
