/*
 * Serves as the common base for Robolectric tests of UpdateCustomerActivity. Before each test it
 * makes sure one backend process is running for the whole JVM and copies its URL into the
 * emi.api.url system property. It then offers helpers to build intents for a new or an existing
 * customer, launch the activity, and poll while the main looper is driven, so callbacks from
 * OkHttp and Glide threads get delivered. Further helpers fill a valid form, read toasts, fetch
 * raw bytes from the backend, write oriented JPEGs and fake a gallery pick.
 */
package com.oblarex.absolutemagiclockerkeygens.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.emi.app.model.customer.CustomerDetails;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Launches the screen as the app does, against the stub backend of stubs/, which the first test
// of the run starts on a free port and the JVM's exit stops.
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Every intent built here carries this same device id.
     */
    static final String IMEI = "356938035643809";

    @Before
    public void pointAtStub() throws Exception {
        // The stub.url system property doubles as a once-per-JVM flag, so only the first test
        // spawns the server and later tests reuse its URL.
        if (System.getProperty("stub.url") == null) {
            int port = freePort();
            // Runs StubServer.java in the JDK's single-file source mode with the tests' own java
            // binary; the relative path needs the working directory to be the project root.
            Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java",
                    String.valueOf(port)).redirectErrorStream(true).start();
            // Destroys the child process when the test JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            // Blocks until the child prints a line, and redirectErrorStream makes a startup
            // exception arrive here instead; StubServer prints "listening" only after
            // server.start(), so the port is accepting once this succeeds.
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            if (line == null || !line.contains("listening")) {
                fail("stub backend did not start: " + line);
            }
            // Set only after a successful start, because fail() throws first, so a failed start is
            // retried by the next test.
            System.setProperty("stub.url", "http://localhost:" + port + "/");
        }
        // Runs on every test, so a test that changed emi.api.url gets it restored.
        System.setProperty("emi.api.url", System.getProperty("stub.url"));
    }

    static int freePort() throws Exception {
        // Port 0 makes the OS choose an unused port, and the socket closes on return so the child
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Intent newCustomer(String customerId, boolean signatureFlag) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateCustomerActivity.class)
                .putExtra("CustomerID", customerId).putExtra("IMEI", IMEI).putExtra("Flag", signatureFlag);
    }

    static Intent existingCustomer(String detailsJson, boolean signatureFlag) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateCustomerActivity.class)
                .putExtra("CustomerDetails", new Gson().fromJson(detailsJson, CustomerDetails.class))
                .putExtra("IMEI", IMEI).putExtra("Flag", signatureFlag);
    }

    static UpdateCustomerActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume to visible before returning
        // it.
        return Robolectric.buildActivity(UpdateCustomerActivity.class, intent).setup().get();
    }

    // Runs the main looper until the condition holds, while OkHttp and Glide work on their threads.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of idle plus a 20 ms sleep, roughly ten seconds.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks that background threads posted to the main looper; without this the
            // condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static UpdateCustomerActivity launchWithFinancers(Intent intent) throws InterruptedException {
        UpdateCustomerActivity activity = launch(intent);
        // Returns only once the activity's financerId field is non-null.
        waitFor(() -> activity.financerId != null);
        return activity;
    }

    // Fills a form that passes every check: 10000 - 2000 at 10% in 4 installments, due 5-1-2027.
    static void fillValid(UpdateCustomerActivity activity) {
        activity.productPriceInput.setText("10000");
        activity.downPaymentInput.setText("2000");
        activity.interestRateInput.setText("10");
        activity.noOfEmiInput.setText("4");
        activity.emiDueDate.setText("5-1-2027");
        activity.cityInput.setText("Pune");
    }

    /**
     * Returns the text of the most recent toast shown in this test.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static byte[] stubGet(String path) throws Exception {
        // Sends a synchronous GET; stub.url already ends in "/", so path must not start with one,
        // e.g. "uploads/app/customer_profile/a.jpg".
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("stub.url") + path).build()).execute()) {
            return response.body().bytes();
        }
    }

    // A JPEG of the given size with the given EXIF orientation, as a camera or gallery leaves it.
    static File jpeg(File file, int width, int height, int orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is a blank bitmap compressed at quality 90, and only its size and
            // orientation matter.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // Rewrites the file with the orientation tag added after compression.
        exif.saveAttributes();
        return file;
    }

    // The gallery's answer to ACTION_PICK: a content Uri whose MediaStore DATA column names the file.
    static Intent galleryResult(File file) {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Passes the file path as a query parameter, which Gallery.query echoes back.
        return new Intent().setData(Uri.parse("content://gallery/images").buildUpon().appendQueryParameter("path", file.getAbsolutePath()).build());
    }

    /**
     * Answers every query with one row whose DATA column is the Uri's path parameter, ignoring
     * projection, selection and sort order; writes change nothing and report zero rows.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports JPEG for every Uri, whatever file it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
