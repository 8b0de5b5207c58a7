/*
 * Inspects the reply to the photo upload. A "success" status hands the uploaded file on to the
 * activity's next request. Every other outcome reopens the form with a toast.
 */
package com.emi.app.callback;

import android.view.View;
import android.widget.Toast;

import com.oblarex.absolutemagiclockerkeygens.R;
import com.oblarex.absolutemagiclockerkeygens.activity.UpdateCustomerActivity;
import com.oblarex.absolutemagiclockerkeygens.api.CommonPost;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// After the profile photo upload: on success the details are sent with the uploaded file's name;
// otherwise the form is shown again with a toast, as submitCustomerDetails does.
public class CustomerUpdateCallback implements Callback<CommonPost> {

    private final UpdateCustomerActivity activity;
    private final File file;

    public CustomerUpdateCallback(UpdateCustomerActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
        // Retrofit leaves body() null for a non-2xx reply, so the status is checked before the
        // body is read.
        CommonPost model = response.body();
        if (!response.isSuccessful()) {
            // The raw OkHttp message is the HTTP reason phrase, such as "Bad Request" for a 400.
            restoreForm(response.raw().message());
        } else if (model == null || model.getResponse() == null) {
            restoreForm(activity.getString(R.string.Something_Went_Wrong));
        } else if (model.getResponse().equalsIgnoreCase("success")) {
            activity.submitCustomerDetails(file);
        } else {
            restoreForm(model.getMessage());
        }
    }

    @Override
    public void onFailure(Call<CommonPost> call, Throwable t) {
        // Retrofit also ends here when the connection fails or the body cannot be converted.
        restoreForm(activity.getString(R.string.Something_Went_Wrong));
    }

    /**
     * This can touch the activity's views directly because RetrofitClient posts callbacks to the
     * main thread.
     */
    private void restoreForm(String message) {
        activity.progressLayout.setVisibility(View.GONE);
        activity.submitButton.setVisibility(View.VISIBLE);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
