/*
 * Adapter for a list of GetDataType rows. Each row inflates item_gateway and fills its image from
 * getIv_portrait and its text from getName. The list reference is kept as given, so later changes
 * to it show after notifyDataSetChanged.
 */
package com.zenmetro.device.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.device.view.utils.GetDataType;

import java.util.List;

/**
 * Shows GetDataType rows, each as its image and name.
 */
public class Myadapter extends BaseAdapter {
    private Context context;
    private List<GetDataType> lstDatas;

    public Myadapter(Context context, List<GetDataType> lstDatas) {
        this.context = context;
        this.lstDatas = lstDatas;
    }

    @Override
    public int getCount() {
        return lstDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return lstDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; rows have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Both fields are set again below, so no stale image or
        // name remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gateway, parent, false);
        }
        GetDataType dataType = lstDatas.get(position);
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource(dataType.getIv_portrait());
        ((TextView) convertView.findViewById(R.id.name)).setText(dataType.getName());
        return convertView;
    }
}
