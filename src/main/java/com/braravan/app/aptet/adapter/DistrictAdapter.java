/*
 * Feeds a list of District objects into an Android adapter view such as a spinner. getCount and
 * getItem index straight into the list. getItemId returns each district's own id, and getView
 * builds a row from spn_item_row that shows the district name. The list is held by reference, not
 * copied.
 */
package com.braravan.app.aptet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravan.app.aptet.R;
import com.braravan.app.aptet.api.Responses.Data.District;

import java.util.List;

public class DistrictAdapter extends BaseAdapter {
    List<District> districts;
    Context parentObj;
    LayoutInflater inflater;
    public DistrictAdapter(List<District> districts, Context parentObj) {
        this.districts = districts;
        this.parentObj=parentObj;
        inflater = LayoutInflater.from(parentObj);
    }

    @Override
    public int getCount() {
        return districts.size();
    }

    @Override
    public Object getItem(int i) {
        return districts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return districts.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh spn_item_row on each call and overwrites the view argument; an index
        // outside the list makes get throw.
        view = inflater.inflate(R.layout.spn_item_row, null);
        TextView names = (TextView) view.findViewById(R.id.txtItem);
        names.setText(districts.get(i).getDistrictname());
        return view;
    }
}
