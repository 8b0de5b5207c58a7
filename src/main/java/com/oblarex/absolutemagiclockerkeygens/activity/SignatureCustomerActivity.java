package com.oblarex.absolutemagiclockerkeygens.activity;

import androidx.appcompat.app.AppCompatActivity;

// Stand-in for the signature screen that the EMI details screen opens next (with the extras
// BeforeInactive, CustomerID, IMEI, SignatureFlag and product_price). Its own signature job is
// not part of this project: it only opens.
public class SignatureCustomerActivity extends AppCompatActivity {
}
