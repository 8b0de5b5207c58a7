/*
 * Hands the backend's financer list to the activity through populateFinancers. Errors are only
 * logged, so the spinner stays as it was.
 */
package com.emi.app.callback;

import android.util.Log;

import com.emi.app.model.financer.FinancerItem;
import com.oblarex.absolutemagiclockerkeygens.activity.UpdateCustomerActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Fills the activity's financer spinner with the list the backend returns.
public class FinancerListCallback implements Callback<ArrayList<FinancerItem>> {

    private final UpdateCustomerActivity activity;

    public FinancerListCallback(UpdateCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ArrayList<FinancerItem>> call, Response<ArrayList<FinancerItem>> response) {
        // A 2xx reply with an empty array still reaches populateFinancers. Only a missing body
        // counts as a failure.
        if (response.isSuccessful() && response.body() != null) {
            activity.populateFinancers(response.body());
        } else {
            // The user sees nothing here; submit reports the missing financer later, as FormTest
            // checks.
            Log.e("RESPONSE", "financer_list " + response.code());
        }
    }

    @Override
    public void onFailure(Call<ArrayList<FinancerItem>> call, Throwable t) {
        Log.e("RESPONSE", "financer_list " + t);
    }
}
