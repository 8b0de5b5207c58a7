/*
 * Uses ArrayAdapter to inflate and recycle the rows for both the closed spinner and its drop-down.
 * showName then writes the item's name over that same row and returns it. Because of the cast, the
 * layout's root must be a TextView.
 */
package com.emi.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.emi.app.model.financer.FinancerItem;

import java.util.ArrayList;

// Shows each financer's name in the given row layout, whose root is a TextView.
public class FinancerAdapter extends ArrayAdapter<FinancerItem> {

    public FinancerAdapter(Context context, int layout, ArrayList<FinancerItem> financers) {
        super(context, layout, financers);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter fills the row with the item's toString(). FinancerItem does not override
        // toString(), so the name has to be written over it.
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    private View showName(int position, View row) {
        ((TextView) row).setText(getItem(position).getName());
        return row;
    }
}
