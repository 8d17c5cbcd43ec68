/*
 * Supplies a list of State objects to an Android adapter view. Counts and items come straight from
 * the list, item ids come from each state's getId, and every row is an spn_item_row whose txtItem
 * shows the state name. The constructor keeps the caller's list itself, not a copy.
 */
package com.braravan.app.aptet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravan.app.aptet.R;
import com.braravan.app.aptet.api.Responses.Data.State;

import java.util.List;

public class StatesAdapter extends BaseAdapter {
    List<State> states;
    Context parentObj;
    LayoutInflater inflater;
    public StatesAdapter(List<State> states, Context parentObj) {
        this.states = states;
        this.parentObj=parentObj;
        inflater = LayoutInflater.from(parentObj);
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public Object getItem(int i) {
        return states.get(i);
    }

    @Override
    public long getItemId(int i) {
        return states.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and ignores the passed view.
        view = inflater.inflate(R.layout.spn_item_row, null);
        TextView names = (TextView) view.findViewById(R.id.txtItem);
        names.setText(states.get(i).getStatename());
        return view;
    }
}
