/*
 * Collects a customer's instalment plan (product price, down payment, interest rate, instalment
 * count, due date, city, financer) and an optional profile photo, then posts it to the server.
 * Launched with a "CustomerID" extra, the form starts blank; launched with a serialized
 * CustomerDetails, the stored values prefill it. Text watchers on the price, down payment,
 * interest and count fields call recalculateEmi, which rewrites the rest, total and per-instalment
 * fields. The payment-type radios set the due date and which fields are shown. On submit, the
 * field texts are copied into the saved* fields, and either a scaled photo goes to
 * uploadProfilePhoto or submitCustomerDetails sends the saved values directly.
 */
package com.oblarex.absolutemagiclockerkeygens.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.emi.app.adapter.FinancerAdapter;
import com.emi.app.callback.CustomerUpdateCallback;
import com.emi.app.callback.FinancerItemSelectedListener;
import com.emi.app.callback.FinancerListCallback;
import com.emi.app.model.customer.CustomerDetails;
import com.emi.app.model.financer.FinancerItem;
import com.emi.app.util.NetworkUtil;
import com.emi.app.util.PrefUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblarex.absolutemagiclockerkeygens.R;
import com.oblarex.absolutemagiclockerkeygens.api.CommonPost;
import com.oblarex.absolutemagiclockerkeygens.api.RetrofitClient;
import com.oblarex.absolutemagiclockerkeygens.api.RetrofitClient2;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class UpdateCustomerActivity extends AppCompatActivity {

    /**
     * Base offset for the default due date: setDueDateAfterMonths(defaultIndex + 1) puts it one
     * month ahead.
     */
    public static final int defaultIndex = 0;
    /**
     * Decoded picked or captured image, already rotated upright from its EXIF orientation; the
     * submit handler scales it to 200 x 300 before writing it out.
     */
    public Bitmap photoBitmap = null;
    /**
     * cameraFile is the empty file the camera app writes into through the FileProvider URI;
     * savedPhotoFile is the scaled JPEG written at submit. After a successful save with the photo
     * section shown, both are deleted.
     */
    public File cameraFile = null, savedPhotoFile = null;
    /**
     * The submit handler treats a non-null path as "a photo was chosen". createPhotoFile sets it
     * before the camera opens, and the gallery and camera results set it again.
     */
    public String photoPath = null;

    public ActionBar actionBar;
    public TextInputEditText productPriceInput, downPaymentInput, restAmountInput, noOfEmiInput, interestRateInput, totalEmiInput, monthlyEmiInput;
    public CircleImageView userPicView;
    public AppCompatButton submitButton, skipButton;
    public LinearLayout userPicPart;
    public LinearLayout progressLayout;
    public TextView messageView;
    public Spinner financerSpinner;
    public TextInputEditText cityInput;
    /**
     * customerId comes from the extra or from CustomerDetails, and imei names the photo files.
     * mpin and accountId are read from preferences and sent with every update.
     */
    public String customerId = "", imei = "", mpin = "", accountId = "";
    /**
     * One shared, default Glide options object, applied to the profile image loads.
     */
    public RequestOptions option = new RequestOptions();
    /**
     * All three permissions must be held before the photo picker opens; only the missing ones are
     * requested.
     */
    public final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Dialog state saved by the picker's click handler before it branches on the chosen label.
     */
    public DialogInterface pendingDialog;
    public int selectedItemIndex;
    public CharSequence[] pickerItems = null;

    /**
     * Null when launched with "CustomerID", so each read of it sits behind a hasExtra check.
     */
    public CustomerDetails customer;

    /**
     * From the "Flag" extra. It shows the skip button and photo section, sends submit through the
     * photo upload path, and after success moves to the signature screen or returns a result
     * instead of only finishing.
     */
    public boolean signatureFlag = false;
    /**
     * This class only reads it; submit is refused while it is still null.
     */
    public String financerId = null;
    public RadioButton weeklyRadio, halfMonthlyRadio, monthlyRadio;
    /**
     * Payment-type code: "2" weekly, "1" half-monthly, anything else monthly.
     * submitCustomerDetails writes the same codes back.
     */
    public String paymentTypeDefault = "0";
    public TextView emiDueDate;
    public TextInputLayout noOfEmiLayout, monthlyEmiLayout;
    /**
     * Financer list bound to the spinner by populateFinancers.
     */
    public ArrayList<FinancerItem> financerList;
    /**
     * Rebuilt by both setDueDate methods each time the plan type changes, so its start date and
     * minimum date follow the current type.
     */
    public DatePickerDialog datePickerDialog;
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try {
                // DatePicker months are zero-based, hence the +1: day 5 with month index 2
                // displays as "5-3-" followed by the year.
                emiDueDate.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared by both setDueDate methods; each replaces it with a fresh instance for the current
     * time.
     */
    public Calendar calendar;

    /**
     * Snapshot of the form taken when submit passes validation. The asynchronous send reads these
     * values, not the live fields, so edits made during upload are not sent.
     */
    public String savedProductPrice, savedDownPayment, savedRestAmount, savedNoOfEmi, savedInterestRate, savedTotalEmi, savedMonthlyEmi, savedDueDate, savedCity;

    /**
     * Attached to the price and interest fields: any change recomputes the derived amounts.
     */
    public TextWatcher amountWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Runs after every keystroke, including programmatic setText calls from prefill and
            // the radio listeners.
            recalculateEmi();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Attached to the count field. In weekly mode it caps the count at 4 weeks; in other modes it
     * just recalculates.
     */
    public TextWatcher weekWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            // Empty text skips the parse. A weekly count of 5 shows the toast and sets "0", and
            // that setText runs this watcher again with 0, which passes and recalculates.
            if (!weeklyRadio.isChecked() || noOfEmiInput.getText() == null || noOfEmiInput.getText().length() < 1 || Integer.parseInt(noOfEmiInput.getText().toString()) <= 4) {
                recalculateEmi();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.WeekError), Toast.LENGTH_LONG).show();
                noOfEmiInput.setText("0");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Attached to the down payment field; it rejects a down payment above the product price before
     * recalculating.
     */
    public TextWatcher downPaymentWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            double downPaymentValue, productPriceValue;

            Editable downPayment = downPaymentInput.getText();
            Editable productPrice = productPriceInput.getText();

            // Empty fields count as zero, so with no price entered, any positive down payment is
            // rejected.
            productPriceValue = productPrice != null && productPrice.length() >= 1 ? Double.parseDouble(productPrice.toString()) : 0.0;
            downPaymentValue = downPayment != null && downPayment.length() >= 1 ? Double.parseDouble(downPayment.toString()) : 0.0;

            double difference = (productPriceValue - downPaymentValue);

            // Price 1000 with down payment 1200 gives -200, so the field is cleared. Clearing runs
            // this watcher again with 0, which then recalculates.
            if (difference < 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.DownPaymentLessThanProductPrice), Toast.LENGTH_LONG).show();
                downPaymentInput.setText("");
            } else {
                recalculateEmi();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Flat-interest plan: rest = price - down payment, total = rest plus rate percent of rest, per
     * instalment = total / count. Price 12000, down 2000, rate 10, count 5 gives rest 10000.00,
     * total 11000.00 and per instalment 2200.00.
     */
    public void recalculateEmi() {
        double monthlyEmiValue, totalEmiValue, noOfEmiValue, interestRateValue, downPaymentValue, productPriceValue, restAmountValue;

        Editable restAmount = restAmountInput.getText();
        Editable noOfEmi = noOfEmiInput.getText();
        Editable interestRate = interestRateInput.getText();
        Editable productPrice = productPriceInput.getText();
        Editable downPayment = downPaymentInput.getText();
        Editable monthlyEmi = monthlyEmiInput.getText();
        Editable totalEmi = totalEmiInput.getText();

        // The rest, total and per-instalment values parsed here are all overwritten below; only
        // price, down payment, rate and count feed the result.
        restAmountValue = restAmount != null && restAmount.length() >= 1 ? Double.parseDouble(restAmount.toString()) : 0;
        interestRateValue = interestRate != null && interestRate.length() >= 1 ? Double.parseDouble(interestRate.toString()) : 0;
        noOfEmiValue = noOfEmi != null && noOfEmi.length() >= 1 ? Double.parseDouble(noOfEmi.toString()) : 0;
        productPriceValue = productPrice != null && productPrice.length() >= 1 ? Double.parseDouble(productPrice.toString()) : 0.0;
        downPaymentValue = downPayment != null && downPayment.length() >= 1 ? Double.parseDouble(downPayment.toString()) : 0.0;
        monthlyEmiValue = monthlyEmi != null && monthlyEmi.length() >= 1 ? Double.parseDouble(monthlyEmi.toString()) : 0;
        totalEmiValue = totalEmi != null && totalEmi.length() >= 1 ? Double.parseDouble(totalEmi.toString()) : 0;
        // Rest is always recomputed, so a prefilled or typed rest amount never survives a
        // recalculation.
        restAmountValue = (productPriceValue - downPaymentValue);


        // Interest is applied once to the whole rest amount, not per period.
        totalEmiValue = restAmountValue + (interestRateValue / 100f) * restAmountValue;

        // With count 0 and a positive total, double division gives Infinity rather than throwing.
        monthlyEmiValue = totalEmiValue / noOfEmiValue;
        restAmountInput.setText(Double.toString(restAmountValue));
        // Each field is written twice and only the second, formatted write stays. Locale.US keeps
        // a dot as decimal separator, so Double.parseDouble can read the text back. These three
        // fields have no watchers, so writing them does not loop.
        restAmountInput.setText(String.format(Locale.US, "%1.2f", restAmountValue));
        totalEmiInput.setText(Double.toString(totalEmiValue));
        totalEmiInput.setText(String.format(Locale.US, "%1.2f", totalEmiValue));
        monthlyEmiInput.setText(Double.toString(monthlyEmiValue));
        monthlyEmiInput.setText(String.format(Locale.US, "%1.2f", monthlyEmiValue));
        // %1.2f formats infinity as "Infinity"; clearing it makes submit's empty check on this
        // field reject the form.
        if (monthlyEmiInput.getText().toString().equals("Infinity"))
            monthlyEmiInput.setText("");
    }

    /**
     * Binds the given financers to the spinner through FinancerAdapter and registers
     * FinancerItemSelectedListener with this activity.
     */
    public void populateFinancers(final ArrayList<FinancerItem> financers) {
        financerList = financers;
        FinancerAdapter financerAdapter = new FinancerAdapter(UpdateCustomerActivity.this, R.layout.spinner_list_item, financerList);
        financerSpinner.setAdapter(financerAdapter);
        financerSpinner.setOnItemSelectedListener(new FinancerItemSelectedListener(this));

        // Preselection only happens in edit mode, because customer is null in new-entry mode.
        if (!getIntent().hasExtra("CustomerID")) {
            for (int i = 0; i < financerList.size(); i++) {
                if (customer.getFinancerName() != null && !customer.getFinancerName().isEmpty() && !customer.getFinancerName().equals("")) {
                    // Names match ignoring case. The loop does not stop early, so if two entries
                    // match, the later index wins.
                    if (customer.getFinancerName().equalsIgnoreCase(financerList.get(i).getName())) {
                        financerSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_customer);

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        actionBar = getSupportActionBar();
        // Requires the activity theme to provide a support action bar; with none, this line
        // throws.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.EMIDetails));

        Intent intent = getIntent();
        // New-entry mode reads only the id. Edit mode needs a "CustomerDetails" serializable
        // extra, which also supplies the payment type.
        if (intent.hasExtra("CustomerID")) {
            customerId = intent.getStringExtra("CustomerID");
        } else {
            // With no extras bundle or no CustomerDetails entry, this line or the next throws and
            // the screen fails to open.
            customer = (CustomerDetails) getIntent().getExtras().getSerializable("CustomerDetails");
            customerId = customer.getCustomerId();
            paymentTypeDefault = customer.getPaymentType();
        }
        // A missing extra leaves imei null, and the photo file names then contain "null".
        imei = intent.getStringExtra("IMEI");

        signatureFlag = intent.getBooleanExtra("Flag", false);

        String emailRegEx = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
        Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(emailRegEx);

        // Stored credentials sent with the update request in submitCustomerDetails.
        mpin = PrefUtil.get("MPIN", getApplicationContext());
        accountId = PrefUtil.get("AccountID", getApplicationContext());

        skipButton = findViewById(R.id.Skip);
        submitButton = findViewById(R.id.Submit);
        userPicView = findViewById(R.id.UserPic);
        productPriceInput = findViewById(R.id.ProductPrice);
        downPaymentInput = findViewById(R.id.DownPayment);
        restAmountInput = findViewById(R.id.RestAmount);
        noOfEmiInput = findViewById(R.id.NoOfEmi);
        interestRateInput = findViewById(R.id.InterestRate);
        totalEmiInput = findViewById(R.id.TotalEMI);
        monthlyEmiInput = findViewById(R.id.MonthlyEMIAmount);
        userPicPart = findViewById(R.id.UserPicPart);
        progressLayout = findViewById(R.id.progressLayout);
        messageView = findViewById(R.id.Message);
        emiDueDate = findViewById(R.id.EMIDueDate);
        cityInput = findViewById(R.id.City);

        // Watchers are attached before the radios are checked and before prefill, so every setText
        // below recalculates the derived fields.
        productPriceInput.addTextChangedListener(amountWatcher);
        downPaymentInput.addTextChangedListener(downPaymentWatcher);
        interestRateInput.addTextChangedListener(amountWatcher);
        noOfEmiInput.addTextChangedListener(weekWatcher);
        weeklyRadio = findViewById(R.id.Weekly);
        halfMonthlyRadio = findViewById(R.id.HalfMonthly);
        monthlyRadio = findViewById(R.id.Monthly);
        noOfEmiLayout = findViewById(R.id.NoOfEmiLayout);
        monthlyEmiLayout = findViewById(R.id.MonthlyEMIAmountLayout);

        // Sets up the due-date dialog for one month ahead before any radio listener exists, so
        // tapping the date field always has a dialog to show.
        setDueDateAfterMonths(defaultIndex + 1);

        // Shows whichever dialog the last setDueDate call built. The field is disabled in weekly
        // and half-monthly modes, where the date is fixed.
        emiDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // Weekly plan: count reset to 0, due date 7 days out and not editable, hints switched to
        // week wording.
        weeklyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // This setText runs weekWatcher and a recalculation with count 0.
                    noOfEmiInput.setText("0");
                    setDueDateAfterDays(7);
                    noOfEmiLayout.setVisibility(View.VISIBLE);
                    monthlyEmiLayout.setVisibility(View.VISIBLE);
                    noOfEmiLayout.setHint(getString(R.string.NumberWeek));
                    monthlyEmiLayout.setHint(getString(R.string.WeeklyEMIAmount));
                    emiDueDate.setEnabled(false);
                }
            }
        });

        // Half-monthly plan: a single instalment 15 days out. The count and per-instalment fields
        // are hidden and the per-instalment amount mirrors the total.
        halfMonthlyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Count 1 passes weekWatcher and recalculates, so per instalment = total / 1
                    // even before the copy below.
                    noOfEmiInput.setText("1");
                    setDueDateAfterDays(15);
                    noOfEmiLayout.setVisibility(View.GONE);
                    monthlyEmiLayout.setVisibility(View.GONE);
                    noOfEmiLayout.setHint(getString(R.string.NumberMonth));
                    monthlyEmiLayout.setHint(getString(R.string.MonthlyEMIAmount));
                    emiDueDate.setEnabled(false);
                    // The copy keeps the hidden per-instalment field non-empty, so submit's
                    // validation passes.
                    monthlyEmiInput.setText(totalEmiInput.getText().toString().trim());
                }
            }
        });

        // Monthly plan. The count is left as it was, the due date moves to the first of next month
        // and is cleared, and the field is re-enabled so the user must pick a date.
        monthlyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clears the date text, so in new-entry mode submit is rejected until a date
                    // is chosen.
                    setDueDateAfterMonths(defaultIndex + 1);
                    noOfEmiLayout.setVisibility(View.VISIBLE);
                    monthlyEmiLayout.setVisibility(View.VISIBLE);
                    noOfEmiLayout.setHint(getString(R.string.NumberMonth));
                    monthlyEmiLayout.setHint(getString(R.string.MonthlyEMIAmount));
                    emiDueDate.setEnabled(true);
                }
            }
        });

        // Checking a radio fires its listener, so this applies the count, date and visibility for
        // the starting type. In edit mode the prefill below then overwrites the count and date.
        if (paymentTypeDefault.equalsIgnoreCase("2"))
            weeklyRadio.setChecked(true);
        else if (paymentTypeDefault.equalsIgnoreCase("1"))
            halfMonthlyRadio.setChecked(true);
        else
            monthlyRadio.setChecked(true);

        // Looked up before the financer request is enqueued below, so the spinner exists by the
        // time the list arrives.
        financerSpinner = findViewById(R.id.spinnerFL);

        // Prefill order matters. Price, down payment, count and interest each trigger a
        // recalculation, while rest, total, per-instalment, city and date have no watchers.
        if (!getIntent().hasExtra("CustomerID")) {
            if (customer.getProfilePic() != null && !customer.getProfilePic().isEmpty() && !customer.getProfilePic().equals("")) {
                Log.e("RESPONSE", "UserPic-" + customer.getProfilePic());
                // The image comes from the server's customer profile folder. Disk and memory
                // caches are skipped, so a just-replaced photo is not served stale.
                Glide.with(this).load(RetrofitClient.baseUrl() + "uploads/app/customer_profile/" + customer.getProfilePic()).apply(option).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(userPicView);
            }
            if (customer.getProductPrice() != null && !customer.getProductPrice().isEmpty() && !customer.getProductPrice().equals("")) {
                Log.e("RESPONSE", " Price ");
                productPriceInput.setText(customer.getProductPrice());
            }
            if (customer.getDownPayment() != null && !customer.getDownPayment().isEmpty() && !customer.getDownPayment().equals("")) {
                downPaymentInput.setText(customer.getDownPayment());
            }
            if (customer.getRestAmount() != null && !customer.getRestAmount().isEmpty() && !customer.getRestAmount().equals("")) {
                // Overwritten by the recalculations that the count and interest setText calls
                // trigger just below.
                restAmountInput.setText(customer.getRestAmount());
            }
            if (customer.getNoOfEmi() != null && !customer.getNoOfEmi().isEmpty() && !customer.getNoOfEmi().equals("")) {
                noOfEmiInput.setText(customer.getNoOfEmi());
            }
            if (customer.getInterestRate() != null && !customer.getInterestRate().isEmpty() && !customer.getInterestRate().equals("")) {
                interestRateInput.setText(customer.getInterestRate());
            }
            if (customer.getTotalEmi() != null && !customer.getTotalEmi().isEmpty() && !customer.getTotalEmi().equals("")) {
                // Total and per-instalment are set after every watcher-triggering field, so the
                // stored values, not the recomputed ones, remain on screen.
                totalEmiInput.setText(customer.getTotalEmi());
            }
            if (customer.getMonthlyEmi() != null && !customer.getMonthlyEmi().isEmpty() && !customer.getMonthlyEmi().equals("")) {
                monthlyEmiInput.setText(customer.getMonthlyEmi());
            }
            if (customer.getCity() != null && !customer.getCity().isEmpty() && !customer.getCity().equals("")) {
                cityInput.setText(customer.getCity());
            }
            if (customer.getDueDate() != null && !customer.getDueDate().isEmpty() && !customer.getDueDate().equals("")) {
                // The stored date replaces the value from the radio listener, including the blank
                // that monthly mode leaves.
                emiDueDate.setText(customer.getDueDate());
            }
        }

        try {
            Log.e("RESPONSE", "financer_list");

            // An exception while building the request is swallowed, leaving the spinner without
            // items.
            RetrofitClient.getPostService().financer_list("", "YOUR_API_KEY").enqueue(new FinancerListCallback(this));
        } catch (Exception e) {
        }

        // The skip button and photo section are shown only when "Flag" was passed as true.
        if (signatureFlag) {
            skipButton.setVisibility(View.VISIBLE);
            userPicPart.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
            userPicPart.setVisibility(View.GONE);
        }

        // Skip moves to the signature screen without saving any plan data, then closes this
        // screen.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateCustomerActivity.this, SignatureCustomerActivity.class);
                intent.putExtra("BeforeInactive", false);
                intent.putExtra("CustomerID", customerId);
                intent.putExtra("IMEI", imei);
                intent.putExtra("SignatureFlag", 1);
                // An empty product price is sent on skip; after a real save the saved price is
                // sent instead.
                intent.putExtra("product_price","");
                startActivity(intent);
                finish();
            }
        });

        // A tap on the picture checks permissions first, then opens the take-or-pick dialog.
        userPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        // Checks run in a fixed order and only the first failure is reported: financer, price,
        // per-instalment amount, total, interest, count, count limit, due date, city.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = true;

                // Down payment is not required; an empty one counts as zero in the calculations.
                if (financerId == null) {
                    flag = false;
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterFinancer), Toast.LENGTH_LONG).show();
                } else if (productPriceInput.length() == 0) {
                    flag = false;
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterProductPrice), Toast.LENGTH_LONG).show();
                } else if (monthlyEmiInput.length() == 0) {
                    flag = false;
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterEMIAmount), Toast.LENGTH_LONG).show();
                } else if (totalEmiInput.length() == 0) {
                    flag = false;
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterTotalEMIAmount), Toast.LENGTH_LONG).show();
                } else if (interestRateInput.length() == 0) {
                    flag = false;
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterInterestRate), Toast.LENGTH_LONG).show();
                } else if (noOfEmiInput.length() == 0) {
                    flag = false;
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterNumberOfEMI), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // At most 24 instalments. A count that is not a plain integer, such as
                        // "12.0", makes parseInt throw; the exception is only logged and the limit
                        // check is passed over.
                        if (Integer.parseInt(noOfEmiInput.getText().toString().trim()) > 24) {
                            flag = false;
                            Toast.makeText(UpdateCustomerActivity.this, getString(R.string.NumberOfEmiMustBelow), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The flag guard keeps the date and city checks from showing a second toast
                    // once the limit check has failed.
                    if (flag && emiDueDate.length() == 0) {
                        flag = false;
                        Toast.makeText(UpdateCustomerActivity.this, getResources().getString(R.string.EMIDateCheck), Toast.LENGTH_SHORT).show();
                    } else if (flag && cityInput.length() == 0) {
                        flag = false;
                        Toast.makeText(UpdateCustomerActivity.this, getResources().getString(R.string.EnterCity), Toast.LENGTH_SHORT).show();
                    }
                }

                // Field texts are captured here, once validation passes, and read later by
                // submitCustomerDetails.
                if (flag) {
                    savedProductPrice = productPriceInput.getText().toString();
                    savedDownPayment = downPaymentInput.getText().toString();
                    savedRestAmount = restAmountInput.getText().toString();
                    savedNoOfEmi = noOfEmiInput.getText().toString();
                    savedInterestRate = interestRateInput.getText().toString();
                    savedTotalEmi = totalEmiInput.getText().toString();
                    savedMonthlyEmi = monthlyEmiInput.getText().toString();
                    savedDueDate = emiDueDate.getText().toString();
                    savedCity = cityInput.getText().toString();


                    // When offline, nothing is sent and the form stays as it is.
                    if (NetworkUtil.isConnected(UpdateCustomerActivity.this)) {
                        if (signatureFlag) {
                            // A chosen path does not guarantee a decoded bitmap. If photoBitmap is
                            // null, getWidth throws, the catch logs it, and the upload is skipped
                            // unless a file from an earlier attempt still exists.
                            if (photoPath != null) {
                                try {
                                    int width = photoBitmap.getWidth();
                                    int height = photoBitmap.getHeight();
                                    // Width and height are scaled independently: a 1000 x 1000
                                    // photo gets factors 0.2 and 0.3 and is stretched to 200 x
                                    // 300.
                                    int newWidth = 200;
                                    int newHeight = 300;

                                    // scale the photo to 200 x 300
                                    float scaleWidth = ((float) newWidth) / width;
                                    float scaleHeight = ((float) newHeight) / height;

                                    // createa matrix for the manipulation
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scaleWidth, scaleHeight);

                                    // Filtering is on (the last argument) to smooth the downscale.
                                    Bitmap scaledBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, width, height, matrix, true);

                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    // JPEG at quality 40 keeps the upload small.
                                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

                                    // API 30 and later writes to the shared Pictures folder, older
                                    // versions to the app's external cache. The name imei.jpg
                                    // differs from the camera's imei_.jpg, so both files can exist
                                    // together.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        savedPhotoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + imei + ".jpg");
                                    } else {
                                        savedPhotoFile = new File(getExternalCacheDir() + File.separator + imei + ".jpg");
                                    }

                                    // An older file with the same name is removed, so stale bytes
                                    // are not appended to or uploaded.
                                    if (savedPhotoFile.exists()) {
                                        try {
                                            savedPhotoFile.delete();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    // The stream is opened in try-with-resources, so it is closed
                                    // even if the write fails.
                                    savedPhotoFile.createNewFile();
                                    try (FileOutputStream outputStream = new FileOutputStream(savedPhotoFile)) {
                                        outputStream.write(bytes.toByteArray());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The photo is uploaded only when a file was produced; otherwise
                                // the details are sent without a photo name.
                                if (savedPhotoFile != null && savedPhotoFile.exists()) {
                                    Log.e("RESPONSE", "path" + savedPhotoFile);
                                    uploadProfilePhoto(savedPhotoFile);
                                } else {
                                    Log.e("RESPONSE", "no path");
                                    submitCustomerDetails(null);
                                }
                            } else {
                                Log.e("RESPONSE", "no path");
                                submitCustomerDetails(null);
                            }
                        } else {
                            submitCustomerDetails(null);
                        }
                    } else {
                        Toast.makeText(UpdateCustomerActivity.this, getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    // Uploads the resized profile photo as multipart form data.
    private void uploadProfilePhoto(final File file) {
        try {
            // The progress view is shown and submit is hidden to stop a second tap while the
            // upload runs; the catch below restores both.
            messageView.setText(getString(R.string.PleaseWaitUpdatingCustomerEmiDetails));
            progressLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            MediaType imageType = MediaType.parse("image/*");
            RequestBody requestFile = RequestBody.create(imageType, file);
            // The image goes in the "customer_profile" form field, under the local file name.
            MultipartBody.Part body = MultipartBody.Part.createFormData("customer_profile", file.getName(), requestFile);
            // Empty plain-text part sent alongside the image.
            RequestBody emptyText = RequestBody.create(MediaType.parse("text/plain"), "");
            // Sent through RetrofitClient2; the callback receives this activity and the file for
            // its response handling.
            RetrofitClient2.getPostService().update_customer_details(body, emptyText, "YOUR_API_KEY")
                    .enqueue(new CustomerUpdateCallback(UpdateCustomerActivity.this, file));
        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            Log.e("RESPONSE", "Exception - " + e.getMessage());
            Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void showFileChooser() {
        // First pass: stop at the first missing permission.
        boolean allGranted = true;
        for (String permission : requiredPermissions) {
            if (!(ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED)) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {

            // Second pass collects every missing permission, so already granted ones are not
            // requested again.
            List<String> remainingPermissions = new ArrayList<String>();
            for (String permission : requiredPermissions) {
                boolean isPermissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionGranted) {
                    remainingPermissions.add(permission);
                }
            }

            // The request is asynchronous; the answer arrives in onRequestPermissionsResult with
            // code 2.
            ActivityCompat.requestPermissions(this, remainingPermissions.toArray(new String[0]), 2);
        } else
            showPhotoPicker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The default branch calls super a second time for codes other than 2.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Grant state is re-read from the system rather than from grantResults, so the
                // picker opens only if all three permissions are held now.
                boolean allGranted = true;
                for (String permission : requiredPermissions) {
                    if (!(ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED)) {
                        allGranted = false;
                        break;
                    }
                }
                if (!allGranted) {
                    Toast.makeText(getApplicationContext(), getString(R.string.CameraPermissionRequired), Toast.LENGTH_LONG).show();
                } else
                    showPhotoPicker();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPhotoPicker() {
        // Option labels are compared by text in the click handler, so changing a label here needs
        // the matching comparison below changed too.
        pickerItems = new CharSequence[]{"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateCustomerActivity.this);
        builder.setTitle("Choose Profile Photo");
        builder.setItems(pickerItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item_index) {
                // The dialog and index are stored in fields before branching.
                pendingDialog = dialog;
                selectedItemIndex = item_index;

                // The camera branch makes the target file first, then passes its content URI as
                // EXTRA_OUTPUT so the full-size image is written there.
                if (pickerItems[selectedItemIndex].equals("Take Photo")) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {
                        // Also sets photoPath to the new, still empty file.
                        cameraFile = createPhotoFile();

                        // The authority string must match the FileProvider declared in the
                        // manifest, or getUriForFile throws and the gallery fallback runs.
                        Uri photoURI = FileProvider.getUriForFile(UpdateCustomerActivity.this, "com.oblarex.absolutemagiclockerkeygens.util.GenericProvider", cameraFile);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // Lets the camera app write to the URI, which it could not reach
                        // otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        startActivityForResult(intent, 11);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.TakePhotoNotAvailable), Toast.LENGTH_LONG).show();

                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, 12);
                    }
                } else if (pickerItems[selectedItemIndex].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 12);
                } else if (pickerItems[selectedItemIndex].equals(getResources().getString(R.string.Cancel))) {
                    pendingDialog.dismiss();
                }
            }
        });
        builder.show();

    }

    // Request code 12 is an image picked from the gallery, 11 a photo taken with the camera.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 12: {

                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The gallery path is read from the media store's DATA column, and the
                        // file is decoded from that path.
                        Uri selectedImage = data.getData();

                        String[] filePath = {MediaStore.Images.Media.DATA};

                        if (selectedImage != null) {
                            // With a null cursor nothing is shown, but photoPath keeps its
                            // previous value.
                            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (c != null) {
                                c.moveToFirst();

                                int columnIndex = c.getColumnIndex(filePath[0]);
                                photoPath = c.getString(columnIndex);
                                try {
                                    // Decoded, then rotated by the EXIF orientation so it displays
                                    // upright. ROTATE_90, ROTATE_180 and ROTATE_270 map to those
                                    // degrees; all other values, flips included, map to 0.
                                    photoBitmap = BitmapFactory.decodeFile(photoPath);

                                    // Reads the orientation tag straight from the file at
                                    // photoPath.
                                    ExifInterface exif = new ExifInterface(photoPath);
                                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                    int degree;
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            degree = 90;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            degree = 180;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            degree = 270;
                                            break;
                                        default:
                                            degree = 0;
                                    }
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(degree);

                                    // A 90 or 270 degree rotation swaps the dimensions: a 4000 x
                                    // 3000 image becomes 3000 x 4000.
                                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                                } catch (Exception e) {
                                    // Any failure, such as a null path or an undecodable file
                                    // making getWidth throw, leaves the bitmap null.
                                    photoBitmap = null;
                                }


                                RequestBuilder<Drawable> requestBuilder;

                                // When the rotated bitmap is missing, decoding is retried without
                                // rotation and Glide is given whatever that returns.
                                if (photoBitmap == null) {
                                    Log.e("RESPONSE", "onActivityResult1: " + photoPath);
                                    photoBitmap = BitmapFactory.decodeFile(photoPath);
                                    requestBuilder = Glide.with(this).
                                            load(photoBitmap);
                                } else {
                                    Log.e("RESPONSE", "onActivityResult2: " + photoBitmap);
                                    // The old drawable is cleared before loading the new bitmap.
                                    userPicView.setImageDrawable(null);

                                    requestBuilder = Glide.with(this).
                                            load(photoBitmap).
                                            apply(option);
                                }

                                requestBuilder
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(userPicView);
                                // The cursor is closed only after the image has been handed to
                                // Glide.
                                c.close();
                            }
                        }
                    }
                }
            }
            break;
            // Camera result: the photo was written into cameraFile, so photoPath is taken from it.
            case 11: {

                if (resultCode == RESULT_OK) {
                    // cameraFile must still be set from the launch in showPhotoPicker; if it is
                    // null here, this line throws.
                    photoPath = cameraFile.getAbsolutePath();
                    try {
                        photoBitmap = BitmapFactory.decodeFile(photoPath);

                        ExifInterface exif = new ExifInterface(photoPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        int degree;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                            default:
                                degree = 0;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);

                        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                    } catch (Exception e) {
                        photoBitmap = null;
                    }

                    RequestBuilder<Drawable> requestBuilder;

                    // If decoding or rotation failed, Glide loads the file path directly, without
                    // the EXIF correction.
                    if (photoBitmap == null) {
                        Log.e("RESPONSE", "onActivityResult1: " + cameraFile.getAbsolutePath());
                        requestBuilder = Glide.with(this).
                                load(cameraFile.getAbsolutePath());
                    } else {
                        Log.e("RESPONSE", "onActivityResult2: " + photoBitmap);
                        // Clears the previous picture before loading the rotated bitmap.
                        userPicView.setImageDrawable(null);

                        requestBuilder = Glide.with(this).
                                load(photoBitmap);
                    }

                    requestBuilder.
                            apply(option).
                            diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(userPicView);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Makes an empty imei_.jpg for the camera to fill and records its path in photoPath. An
     * IOException goes back to the picker's catch, which opens the gallery instead.
     */
    private File createPhotoFile() throws IOException {
        File file = null;
        // Same storage choice as the submit step: shared Pictures on API 30 and later, external
        // cache below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + imei + "_" + ".jpg");
        } else {
            file = new File(this.getExternalCacheDir()
                    + File.separator + imei + "_" + ".jpg");
        }

        // A leftover capture is removed, so the new photo starts from an empty file.
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
        // The file is created before the URI is built, so FileProvider resolves an existing path.
        file.createNewFile();
        // Setting photoPath here means it is non-null even if the camera is then cancelled.
        photoPath = file.getAbsolutePath();

        return file;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the saved snapshot of the form, the payment-type code, the photo file name (empty
     * without a photo), the account and customer ids and the MPIN. Progress and submit visibility
     * are restored on every outcome.
     */
    public void submitCustomerDetails(final File finalSavedPhotoFile) {
        try {
            String fileName;
            // A null file means no photo was uploaded, so the name sent is an empty string.
            if (finalSavedPhotoFile == null) {
                fileName = "";
            } else {
                fileName = finalSavedPhotoFile.getName();
            }

            // The same codes paymentTypeDefault uses: "2" weekly, "1" half-monthly, "0" otherwise.
            String paymentType = weeklyRadio.isChecked() ? "2" : (halfMonthlyRadio.isChecked() ? "1" : "0");

            // Arguments follow the service method's parameter order; the empty string is sent in
            // the slot after the file name.
            RetrofitClient.getPostService().customer_details_update(financerId,
                    savedProductPrice,
                    savedDownPayment,
                    savedRestAmount,
                    paymentType,
                    savedNoOfEmi,
                    savedInterestRate,
                    savedTotalEmi,
                    savedMonthlyEmi,
                    savedDueDate,
                    savedCity,
                    fileName,
                    "",
                    accountId,
                    customerId,
                    mpin,
                    "YOUR_API_KEY").enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        // Restoring submit lets the user retry after a server-side rejection.
                        progressLayout.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.raw().message());
                        if (response.isSuccessful()) {
                            // A null body makes the calls below throw, and the catch shows the
                            // generic error.
                            CommonPost model = response.body();
                            Log.e("RESPONSE", model.getResponse());
                            Log.e("RESPONSE", model.getMessage());

                            // Only the literal response "success", in any case, counts as saved;
                            // the server's message is shown either way.
                            if (model.getResponse().equalsIgnoreCase("success")) {
                                Toast.makeText(UpdateCustomerActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();

                                // Without the photo section, a successful save just closes the
                                // screen.
                                if (!signatureFlag) {
                                    finish();
                                } else {
                                    try {
                                        // Temporary photo files are removed once saved; deletion
                                        // errors are ignored.
                                        if (cameraFile != null && cameraFile.exists())
                                            cameraFile.delete();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        if (savedPhotoFile != null && savedPhotoFile.exists())
                                            savedPhotoFile.delete();
                                    } catch (Exception e) {
                                    }

                                    // New-entry mode continues to the signature screen with the
                                    // saved price; edit mode returns RESULT_OK with "Flag" true to
                                    // the caller.
                                    if (getIntent().hasExtra("CustomerID")) {
                                        Intent intent = new Intent(UpdateCustomerActivity.this, SignatureCustomerActivity.class);
                                        intent.putExtra("BeforeInactive", false);
                                        intent.putExtra("CustomerID", customerId);
                                        intent.putExtra("IMEI", imei);
                                        intent.putExtra("SignatureFlag", 1);
                                        intent.putExtra("product_price",savedProductPrice);
                                        startActivity(intent);
                                    } else {
                                        // Result data for the launching activity; finish below
                                        // delivers it.
                                        Intent intent = new Intent();
                                        intent.putExtra("Flag", true);
                                        setResult(RESULT_OK, intent);
                                    }

                                    finish();
                                }
                            } else {
                                // A server rejection keeps the screen open with the form intact.
                                Toast.makeText(UpdateCustomerActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // HTTP-level failure: the status message of the raw response is shown.
                            Toast.makeText(UpdateCustomerActivity.this, response.raw().message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        progressLayout.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the request.
            progressLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets a fixed due date n days from today, used by weekly (7) and half-monthly (15), and
     * blocks earlier picks. Adding 7 on day 28 of a 30-day month rolls over to day 5 of the next
     * month.
     */
    private void setDueDateAfterDays(int noOfDays) {
        calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Re-setting year, month and day leaves the time of day unchanged; the add below rolls the
        // month and year as needed.
        calendar.set(year, month, date);
        calendar.add(Calendar.DATE, noOfDays);

        // Built after the add, so the dialog opens on the target date.
        datePickerDialog = new DatePickerDialog(UpdateCustomerActivity.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // Read again after the add so the displayed text shows the rolled-over date, with month +1
        // for display.
        date = calendar.get(Calendar.DATE);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        emiDueDate.setText(date + "-" + (month + 1) + "-" + year);
    }

    /**
     * Monthly due date: the first day of the month n months ahead becomes the dialog's start and
     * minimum, and the text is cleared so the user must choose.
     */
    private void setDueDateAfterMonths(int noOfMonth) {
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, noOfMonth);
        // The actual minimum of DATE is 1, so from day 20 of month index 4, adding one month gives
        // day 1 of month index 5.
        int date = calendar.getActualMinimum(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Months earlier than the current one roll the year correctly because add ran first.
        calendar.set(year, month, date);

        datePickerDialog = new DatePickerDialog(UpdateCustomerActivity.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // Left blank, so submit's due-date check fails until a date is picked in the dialog.
        emiDueDate.setText("");
    }
}
