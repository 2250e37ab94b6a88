/*
 * Backs a list-style widget with a fixed array of menu strings. Each row is inflated from
 * item_single_choice, with the text gravity optionally overridden. The inflater is not created
 * here and has to be supplied through setInflater before any row is drawn.
 */
package com.bribemex.kisslive.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribemex.kisslive.R;

public class ItemMenuAdapter extends BaseAdapter {
    private final String[] menus;
    private LayoutInflater mInflater;
    /**
     * -1 means no override, so the layout's own gravity is kept.
     */
    private int gravity = -1;

    public ItemMenuAdapter(String[] menus) {
        this.menus = menus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mInflater must have been set through setInflater, or this throws; a fresh row is
        // inflated on every call.
        View view = mInflater.inflate(R.layout.item_single_choice, null, false);
        TextView tv = view.findViewById(R.id.tvName);
        tv.setText(menus[position]);
        if (gravity != -1) {
            // Any Gravity flag combination may be passed, since the value is applied as is.
            tv.setGravity(gravity);
        }
        return view;
    }

    public void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return menus.length;
    }

    @Override
    public Object getItem(int position) {
        return menus[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the array index.
        return position;
    }
}
