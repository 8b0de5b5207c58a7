/*
 * Copies the spinner choice into the activity's public financerId field. Android also reports the
 * first selection once the adapter is set, so the id is filled without a tap.
 */
package com.emi.app.callback;

import android.view.View;
import android.widget.AdapterView;

import com.oblarex.absolutemagiclockerkeygens.activity.UpdateCustomerActivity;

// Keeps the id of the financer picked in the spinner as the activity's financerId.
public class FinancerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final UpdateCustomerActivity activity;

    public FinancerItemSelectedListener(UpdateCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position must index financerList in the same order the adapter shows it.
        activity.financerId = activity.financerList.get(position).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
