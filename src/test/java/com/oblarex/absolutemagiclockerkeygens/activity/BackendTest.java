/*
 * Drives UpdateCustomerActivity under Robolectric against the stub server, whose address comes
 * from the stub.url property, then reads back what the stub stored. Each test launches the screen
 * through ScreenTest's helpers, fills the form and clicks submit. It then waits for the activity
 * to finish or for a toast, because replies arrive on the main looper. Failures are produced by
 * pointing emi.api.url at a closed port or by removing the active network.
 */
package com.oblarex.absolutemagiclockerkeygens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.oblarex.absolutemagiclockerkeygens.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackendTest extends ScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the stub's saved record for the customer as text. Tests match JSON fragments with
     * contains, so key order does not matter.
     */
    static String details(String customerId) throws Exception {
        return new String(stubGet("customer_details?customer_id=" + customerId));
    }

    /**
     * Points the backend at a port from freePort on which nothing is expected to listen, so the
     * next call ends in onFailure. RetrofitClient reads the property on each build, so calling
     * this after launch still affects the submit that follows.
     */
    static void pointAtClosedPort() throws Exception {
        System.setProperty("emi.api.url", "http://localhost:" + freePort() + "/");
    }

    @Test
    public void existingCustomerIsPrefilledWithItsPlanFinancerAndStoredPhoto() throws Exception {
        // The arguments are width, height and EXIF orientation, the same order PhotoTest relies
        // on.
        File photo = jpeg(folder.newFile("C2.jpg"), 30, 30, 1);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("customer_profile", "C2.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)).build();
        // Stores the photo on the stub first, so the profilePic "C2.jpg" named below can be
        // downloaded. Closing the response releases its connection.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("stub.url") + "update_customer_details").post(body).build()).execute().close();

        UpdateCustomerActivity activity = launch(existingCustomer("{customerId:'C2', paymentType:'2', financerName:'easy CREDIT',"
                + " profilePic:'C2.jpg', productPrice:'1000', noOfEmi:'4', city:'Pune', dueDate:'9-9-2027'}", false));
        // paymentType "2" selects the weekly plan. The two launches at the end cover "1" and "0".
        assertTrue(activity.weeklyRadio.isChecked());
        assertEquals("1000", activity.productPriceInput.getText().toString());
        assertEquals("4", activity.noOfEmiInput.getText().toString());
        assertEquals("Pune", activity.cityInput.getText().toString());
        assertEquals("9-9-2027", activity.emiDueDate.getText().toString());
        // The financer list and the photo both arrive asynchronously. The test waits for the id
        // matched from financerName and for a bitmap in the view.
        waitFor(() -> "2".equals(activity.financerId) && activity.userPicView.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, activity.financerSpinner.getSelectedItemPosition());

        assertTrue(launch(existingCustomer("{customerId:'C2', paymentType:'1'}", false)).halfMonthlyRadio.isChecked());
        assertTrue(launch(existingCustomer("{customerId:'C2', paymentType:'0'}", false)).monthlyRadio.isChecked());
    }

    @Test
    public void submitSendsTheDetailsWhichTheServerKeeps() throws Exception {
        UpdateCustomerActivity activity = launchWithFinancers(newCustomer("C7", false));
        fillValid(activity);
        activity.submitButton.performClick();

        waitFor(activity::isFinishing);
        assertEquals("EMI details updated", toast());
        String kept = details("C7");
        // These values follow from the form: 8000.00 is 10000 less 2000, 8800.00 is 8000 plus 10
        // percent, and 2200.00 is 8800 over 4 instalments. For customer_profile, only the key's
        // presence is checked.
        for (String field : new String[]{"financer_id\":\"1", "product_price\":\"10000", "down_payment\":\"2000", "rest_amount\":\"8000.00",
                "payment_type\":\"0", "no_of_emi\":\"4", "interest_rate\":\"10", "total_emi\":\"8800.00", "monthly_emi\":\"2200.00",
                "due_date\":\"5-1-2027", "city\":\"Pune", "customer_profile\":\""}) {
            assertTrue(kept, kept.contains(field));
        }
    }

    @Test
    public void refusedSubmitHttpErrorFailureAndNoConnectionKeepTheFormOpen() throws Exception {
        // An empty customer id is refused in the reply's message. A missing one fails at HTTP
        // level and shows the reason phrase. Both keep the form open.
        String[][] cases = {{"{customerId:'', paymentType:'0'}", "Customer id is required"}, {"{paymentType:'0'}", "Bad Request"}};
        for (String[] refused : cases) {
            UpdateCustomerActivity activity = launchWithFinancers(existingCustomer(refused[0], false));
            fillValid(activity);
            activity.submitButton.performClick();
            waitFor(() -> refused[1].equals(toast()));
            assertFalse(activity.isFinishing());
        }

        UpdateCustomerActivity activity = launchWithFinancers(newCustomer("C9", false));
        fillValid(activity);
        // Done after launch but before the click, so only the submit's request fails.
        pointAtClosedPort();
        activity.submitButton.performClick();
        waitFor(() -> activity.getString(R.string.Something_Went_Wrong).equals(toast()));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtil reports offline. The toast is checked without
        // waiting, so this check runs before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.NoInternet), toast());
        assertFalse(activity.isFinishing());
    }

    // Signature flow: a gallery photo is chosen and the form filled, ready to submit.
    UpdateCustomerActivity filledWithPhoto(Intent launch) throws Exception {
        UpdateCustomerActivity activity = launchWithFinancers(launch);
        // 12 is the gallery request code, as PhotoTest asserts. The picked JPEG is 100 by 50.
        activity.onActivityResult(12, Activity.RESULT_OK, galleryResult(jpeg(folder.newFile(), 100, 50, 1)));
        fillValid(activity);
        return activity;
    }

    @Test
    public void newCustomersPhotoIsScaledUploadedAndTheSignatureScreenOpens() throws Exception {
        UpdateCustomerActivity activity = filledWithPhoto(newCustomer("C10", true));
        activity.submitButton.performClick();
        // The progress layout is still visible right after the click because the upload reply has
        // not yet arrived.
        assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
        waitFor(activity::isFinishing);

        // The stub keeps the upload under the device IMEI's name, not the local file name.
        byte[] uploaded = stubGet("uploads/app/customer_profile/" + IMEI + ".jpg");
        Bitmap scaled = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The upload is 200 by 300 although the picked photo was 100 by 50, so the aspect ratio is
        // not kept.
        assertEquals(200, scaled.getWidth());
        assertEquals(300, scaled.getHeight());
        assertTrue(details("C10").contains("\"customer_profile\":\"" + IMEI + ".jpg\""));
        // The local copy saved for the upload is deleted once it has been sent.
        assertFalse(activity.savedPhotoFile.exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // For a new customer, the next screen is the signature one, carrying the typed price and
        // the customer id.
        assertEquals(SignatureCustomerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10000", next.getStringExtra("product_price"));
        assertEquals("C10", next.getStringExtra("CustomerID"));
    }

    @Test
    public void existingCustomersPhotoUploadReturnsOkToTheCaller() throws Exception {
        UpdateCustomerActivity activity = filledWithPhoto(existingCustomer("{customerId:'C11', paymentType:'0'}", true));
        activity.submitButton.performClick();
        waitFor(activity::isFinishing);

        assertTrue(details("C11").contains("\"customer_profile\":\"" + IMEI + ".jpg\""));
        // An existing customer instead returns RESULT_OK with a true "Flag" extra and starts
        // nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("Flag", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedUploadRestoresTheForm() throws Exception {
        UpdateCustomerActivity activity = filledWithPhoto(newCustomer("C12", true));
        // The upload itself fails, so CustomerUpdateCallback restores the form: progress hidden,
        // submit shown and the generic toast.
        pointAtClosedPort();
        activity.submitButton.performClick();
        waitFor(() -> activity.submitButton.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertEquals(activity.getString(R.string.Something_Went_Wrong), toast());
        assertFalse(activity.isFinishing());
    }
}
