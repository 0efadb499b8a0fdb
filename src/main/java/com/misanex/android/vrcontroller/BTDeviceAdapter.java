/*
 * Feeds BTDevice entries into a ListView row layout, filling each row's name and MAC address text
 * fields. Entries added through add go both to the ArrayAdapter's own store and to a private list,
 * and getView reads the private list by row position. Recycled rows are reused through a holder
 * kept in each row's tag.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter class to display devices in ListView
 * Data are encapsulated in BTDevice class
 */

public class BTDeviceAdapter extends ArrayAdapter<BTDevice> {

    Context context;
    private int layoutResourceId;
    /**
     * Parallel copy of the entries added through add; getView indexes this list, not the
     * superclass store.
     */
    private ArrayList<BTDevice> data = new ArrayList<BTDevice>();

    public BTDeviceAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public void add(BTDevice object) {
        super.add(object);
        data.add(object);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BTDeviceHolder holder;

        View row = convertView;
        if(row == null) {
            // The context must be an Activity, since its inflater is taken through a cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new BTDeviceHolder();
            holder.txtName = row.findViewById(R.id.txtName);
            holder.txtMacAddress = row.findViewById(R.id.txtMacAddress);

            // Storing the holder lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        }
        else {
            holder = (BTDeviceHolder) row.getTag();
        }

        // With no entries the row is returned with whatever text it already held.
        if (data.size() > 0) {
            BTDevice btDevice = data.get(position);
            holder.txtName.setText(btDevice.name);
            holder.txtMacAddress.setText(btDevice.macAddress);
        }

        return row;
    }

    static class BTDeviceHolder {
        TextView txtName;
        TextView txtMacAddress;
    }
}
