/*
 * Checks the form logic of UpdateCustomerActivity under Robolectric. It covers the initial state,
 * the amounts derived from typed values, the three plans with their due dates and instalment
 * limits, and the date picker. It also covers the order in which submit reports missing fields,
 * the signature flow's skip and the up arrow. Tests that need the spinner or a submit use
 * launchWithFinancers; the rest use plain launch.
 */
package com.oblarex.absolutemagiclockerkeygens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.oblarex.absolutemagiclockerkeygens.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FormTest extends ScreenTest {

    /**
     * Formats a date n days ahead the way the due date field shows it: day-month-year with no zero
     * padding. The month gets 1 added because Calendar counts months from 0.
     */
    static String daysAhead(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.get(Calendar.DATE) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
    }

    @Test
    public void newCustomerOpensWithMonthlyPlanAndTheBackendsFinancers() throws Exception {
        UpdateCustomerActivity activity = launchWithFinancers(newCustomer("C1", false));

        assertEquals("EMI Details", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.monthlyRadio.isChecked());
        assertEquals("", activity.emiDueDate.getText().toString());
        // Three financers come from the stub. The spinner's first selection is reported on its
        // own, so financerId is already the first entry's id.
        assertEquals(3, activity.financerSpinner.getCount());
        assertEquals("City Finance", activity.financerList.get(0).getName());
        assertEquals("1", activity.financerId);
    }

    @Test
    public void pickingAFinancerSetsItsId() throws Exception {
        UpdateCustomerActivity activity = launchWithFinancers(newCustomer("C1", false));

        // Selection callbacks are posted, so the test waits for the listener to store the third
        // entry's id.
        activity.financerSpinner.setSelection(2);
        waitFor(() -> "3".equals(activity.financerId));
    }

    @Test
    public void emiAmountsFollowTheTypedValues() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        fillValid(activity);

        // fillValid's values give these results: 10000 less 2000 is 8000.00, plus 10 percent is
        // 8800.00, and over 4 instalments is 2200.00.
        assertEquals("8000.00", activity.restAmountInput.getText().toString());
        assertEquals("8800.00", activity.totalEmiInput.getText().toString());
        assertEquals("2200.00", activity.monthlyEmiInput.getText().toString());
    }

    @Test
    public void downPaymentAbovePriceIsRefusedAndCleared() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        activity.productPriceInput.setText("1000");
        // 1500 exceeds the price, so the down payment is cleared with a toast and the rest amount
        // falls back to the full 1000.
        activity.downPaymentInput.setText("1500");

        assertEquals(activity.getString(R.string.DownPaymentLessThanProductPrice), toast());
        assertEquals("", activity.downPaymentInput.getText().toString());
        assertEquals("1000.00", activity.restAmountInput.getText().toString());
    }

    @Test
    public void weeklyPlanFixesTheDueDateAndCapsTheCountAtFour() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        activity.productPriceInput.setText("1000");
        activity.weeklyRadio.setChecked(true);

        // Choosing weekly resets the count to "0" and fixes the due date a week ahead, with the
        // field disabled.
        assertEquals("0", activity.noOfEmiInput.getText().toString());
        assertEquals(daysAhead(7), activity.emiDueDate.getText().toString());
        assertFalse(activity.emiDueDate.isEnabled());
        activity.noOfEmiInput.setText("4");
        // 1000 over 4 weekly instalments is 250.00.
        assertEquals("250.00", activity.monthlyEmiInput.getText().toString());
        activity.noOfEmiInput.setText("5");
        // 5 is above the weekly cap of 4, so the count goes back to "0" and the amount is emptied.
        assertEquals(activity.getString(R.string.WeekError), toast());
        assertEquals("0", activity.noOfEmiInput.getText().toString());
        assertEquals("", activity.monthlyEmiInput.getText().toString());
    }

    @Test
    public void halfMonthlyPlanIsOneInstallmentDueInFifteenDays() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        activity.productPriceInput.setText("1000");
        activity.halfMonthlyRadio.setChecked(true);

        // Half-monthly means a single instalment of the whole 1000. The count and amount rows are
        // hidden, and the due date is fixed fifteen days ahead.
        assertEquals("1", activity.noOfEmiInput.getText().toString());
        assertEquals("1000.00", activity.monthlyEmiInput.getText().toString());
        assertEquals(View.GONE, activity.noOfEmiLayout.getVisibility());
        assertEquals(View.GONE, activity.monthlyEmiLayout.getVisibility());
        assertEquals(daysAhead(15), activity.emiDueDate.getText().toString());
        assertFalse(activity.emiDueDate.isEnabled());
    }

    @Test
    public void monthlyPlanClearsTheDueDateAndPicksFromTheFirstOfNextMonth() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        activity.weeklyRadio.setChecked(true);
        activity.monthlyRadio.setChecked(true);

        // Switching back to monthly undoes the weekly setup: the due date is empty and editable
        // again.
        assertEquals("", activity.emiDueDate.getText().toString());
        assertTrue(activity.emiDueDate.isEnabled());
        assertEquals(View.VISIBLE, activity.noOfEmiLayout.getVisibility());
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(activity.datePickerDialog.getDatePicker().getMinDate());
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        // The picker's minimum is the first day of next month. Only day and month are compared.
        assertEquals(1, min.get(Calendar.DATE));
        assertEquals(nextMonth.get(Calendar.MONTH), min.get(Calendar.MONTH));
    }

    @Test
    public void tappingTheDueDatePicksADate() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        activity.emiDueDate.performClick();

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // updateDate takes a 0-based month, so index 2 shows as 3. Idling the main looper lets the
        // dialog's callback run.
        dialog.updateDate(2030, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5-3-2030", activity.emiDueDate.getText().toString());
    }

    @Test
    public void submitNamesTheFirstMissingField() throws Exception {
        // Points the backend at a path the stub does not serve. The financer list fails, and
        // submit stops at the financer check.
        System.setProperty("emi.api.url", System.getProperty("stub.url") + "missing/");
        UpdateCustomerActivity withoutFinancers = launch(newCustomer("C1", false));
        fillValid(withoutFinancers);
        withoutFinancers.submitButton.performClick();
        assertEquals(withoutFinancers.getString(R.string.EnterFinancer), toast());

        pointAtStub();
        UpdateCustomerActivity activity = launchWithFinancers(newCustomer("C1", false));
        // Checks run in a fixed order and stop at the first failure. Each step fixes one field and
        // expects the next message: price, EMI amount, total, interest rate, count limit, empty
        // count, due date, then city.
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EnterProductPrice), toast());

        activity.productPriceInput.setText("10000");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EnterEMIAmount), toast());

        activity.monthlyEmiInput.setText("400");
        // The total is cleared so that its own check is the one reached.
        activity.totalEmiInput.setText("");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EnterTotalEMIAmount), toast());

        activity.noOfEmiInput.setText("30");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EnterInterestRate), toast());

        activity.interestRateInput.setText("10");
        activity.submitButton.performClick();
        // With the rate filled in, 30 instalments trips the count limit, which is checked before
        // an empty count. 24 passes it below.
        assertEquals(activity.getString(R.string.NumberOfEmiMustBelow), toast());

        activity.noOfEmiInput.setText("");
        // The count is emptied and the amount typed again, so the empty-count check is the first
        // to fail.
        activity.monthlyEmiInput.setText("400");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EnterNumberOfEMI), toast());

        activity.noOfEmiInput.setText("24");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EMIDateCheck), toast());

        activity.emiDueDate.setText("5-1-2027");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.EnterCity), toast());
        // After every refusal above, the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signatureFlowShowsPhotoAndSkipWhichOpensTheSignatureScreen() {
        UpdateCustomerActivity plain = launch(newCustomer("C1", false));
        // Without the signature flag, the skip button and the photo area are hidden.
        assertEquals(View.GONE, plain.skipButton.getVisibility());
        assertEquals(View.GONE, plain.userPicPart.getVisibility());

        UpdateCustomerActivity activity = launch(newCustomer("C8", true));
        assertEquals(View.VISIBLE, activity.userPicPart.getVisibility());
        activity.skipButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureCustomerActivity.class.getName(), next.getComponent().getClassName());
        // Skip passes BeforeInactive false, the customer id, the IMEI, SignatureFlag 1 and the
        // still-empty price, then finishes.
        assertFalse(next.getBooleanExtra("BeforeInactive", true));
        assertEquals("C8", next.getStringExtra("CustomerID"));
        assertEquals(IMEI, next.getStringExtra("IMEI"));
        assertEquals(1, next.getIntExtra("SignatureFlag", 0));
        assertEquals("", next.getStringExtra("product_price"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowClosesTheScreen() {
        UpdateCustomerActivity activity = launch(newCustomer("C1", false));
        // The home item is the up arrow that the action bar shows.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
