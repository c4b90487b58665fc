/*
 * Settings screen that shows and edits two stored preferences, the currency code and the
 * due-notification switch, both kept in the private "billboard" preferences file that MainActivity
 * also reads. onCreate fills the views from those preferences and wires the listeners. Tapping the
 * currency text or its edit icon goes through changeCurrencyVerification, which asks for
 * confirmation only when bills already exist, and then changeCurrencyInDB, which opens the picker
 * and writes the chosen code to both the preferences and the database. The backup and restore
 * buttons only show a toast, while a granted permission result with code 1 exports all bills to
 * JSON.
 */
package com.bramerex.billing.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerex.billing.R;
import com.bramerex.billing.utility.DBHelper;
import com.mynameismidori.currencypicker.CurrencyPicker;
import com.mynameismidori.currencypicker.CurrencyPickerListener;

import java.io.FileNotFoundException;

import org.json.JSONException;

public class ConfigureActivity extends AppCompatActivity {
    /**
     * MainActivity opens the same preferences file through this constant.
     */
    public static final String PREFS_NAME = "billboard";
    private SharedPreferences sharedPref;
    /**
     * One editor is reused by every listener here, and each write is followed by apply, so changes
     * are saved asynchronously.
     */
    private SharedPreferences.Editor editor;
    private Switch dueNotification;
    private TextView tvCurrency;
    private ImageView imgCurrencyEdit;
    private DBHelper mydb;
    private Button btnBackUp, btnRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);

        sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        btnBackUp = findViewById(R.id.btnBackUp);
        btnRestore = findViewById(R.id.btnRestore);

        tvCurrency = findViewById(R.id.tvCurrency);
        imgCurrencyEdit = findViewById(R.id.imgCurrencyEdit);
        // Shows "USD" when no currency has been stored yet, and the confirmation message below
        // uses the same default.
        tvCurrency.setText(sharedPref.getString("currency","USD"));
        dueNotification = findViewById(R.id.duw_notification);
        // The switch defaults to enabled, matching MainActivity, which writes true on first start.
        // The checked state is set before the listener is attached below, so this initial value is
        // neither saved again nor announced by a toast.
        dueNotification.setChecked(sharedPref.getBoolean("due_notification", true));

        mydb = new DBHelper(this);

        btnBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ConfigureActivity.this,"This feature will be available soon",Toast.LENGTH_SHORT).show();
            }
        });
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ConfigureActivity.this,"This feature will be available soon",Toast.LENGTH_SHORT).show();
            }
        });
        dueNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The new state is saved at once, so it survives leaving the screen without any
                // separate save step.
                editor.putBoolean("due_notification", isChecked);
                editor.apply();
                if(isChecked)
                Toast.makeText(ConfigureActivity.this,"Due notification enabled!",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ConfigureActivity.this,"Due notification disabled!",Toast.LENGTH_SHORT).show();
            }
        });
        imgCurrencyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCurrencyVerification();
            }
        });
        tvCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCurrencyVerification();
            }
        });
    }
    /**
     * Asks for confirmation only when at least one bill exists, because changeCurrencyInDB
     * rewrites the currency of the stored bills. With zero bills the picker opens directly.
     */
    private void changeCurrencyVerification(){
        if(mydb.getBillsCount() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Already bills available in "+ sharedPref.getString("currency","USD") + ". Do you want to change " + "all invoice's currency?");
            builder.setPositiveButton("Yes, Set New Currency", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeCurrencyInDB();
            }
        });
            // Cancel closes the dialog and leaves the stored currency and the bills unchanged.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //do nothing
                }
            });
            builder.show();
        }
        else {
            changeCurrencyInDB();

        }
    }
    /**
     * Nothing is written until a currency is actually picked. Closing the picker without choosing
     * leaves the preferences, the label and the database as they were.
     */
    private void changeCurrencyInDB(){
        final CurrencyPicker picker = CurrencyPicker.newInstance("Select Currency");  // dialog title
    picker.setListener(new CurrencyPickerListener() {
        @Override
        public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {

            // Only the code, such as "EUR", is stored. The name, symbol and flag passed to the
            // listener are ignored.
            editor.putString("currency", code);
            editor.apply();
            picker.dismiss();

            tvCurrency.setText(code);
            Toast.makeText(ConfigureActivity.this,"Currency selected - "+code,Toast.LENGTH_LONG).show();
            // The database update runs after the preference is saved, so the label, the preference
            // and the bills all end up with the same code.
            mydb.updateCurrency(code);
        }
    });
            picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled, and results for any other code are ignored.
        switch (requestCode) {
            case 1: {

                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Exports every bill as JSON. A failure to build the JSON or to create the
                        // file ends in the same "Export failed" toast.
                        mydb.getAllBillAndGenerateJSON();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this,"Export failed",Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(this,"Export failed",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this,"Permission denied to read/write your External storage",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
