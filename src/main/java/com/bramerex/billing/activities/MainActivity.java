/*
 * Home screen that shows bill and due totals, schedules a daily broadcast to MyReceiver, and
 * routes to BillsActivity and ConfigureActivity. onCreate first calls setDueBillAlarm, which also
 * loads the shared "billboard" preferences and editor that every later handler uses. It then wires
 * the tiles and, one second later, prompts for a currency if none is stored. Until a currency
 * exists, the bill summary, configure and add-bill tiles open that prompt instead of navigating.
 * onResume reloads both summaries from DBHelper each time the screen returns, parsing
 * colon-separated strings into the text views and the paid-share arc.
 */
package com.bramerex.billing.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerex.billing.R;
import com.bramerex.billing.receivers.MyReceiver;
import com.bramerex.billing.utility.DBHelper;
import com.mynameismidori.currencypicker.CurrencyPicker;
import com.mynameismidori.currencypicker.CurrencyPickerListener;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    private LinearLayout layoutBillSummary, layoutConfigure, layoutDueSummary, layoutAddABill;
    private TextView newAmount, paidAmount, today, week, month;
    private ArcProgress progress;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private AdView mAdView;
    private DBHelper mydb;
    private static final String ACTION = "ACTION_ALARM";
    /**
     * Sets the sharedPref and editor fields as a side effect, so it must run before any click
     * handler or the delayed prompt reads them. Any exception is only printed, which leaves the
     * activity running without an alarm.
     */
    public void setDueBillAlarm(Context context) {


        try {
            sharedPref = getSharedPreferences(ConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE);
            editor = getSharedPreferences(ConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();

            // The default is written only when the key is absent, so a value the user turned off
            // in ConfigureActivity is kept.
            if (!sharedPref.contains("due_notification")) {
                editor.putBoolean("due_notification", true);
                editor.apply();
            }

            // The first trigger is 09:00 today, keeping the current seconds and milliseconds. If
            // that time has already passed, AlarmManager treats the trigger as due right away and
            // then repeats every day.
            Calendar alarmStartTime = Calendar.getInstance();
            alarmStartTime.setTimeInMillis(System.currentTimeMillis());
            alarmStartTime.set(Calendar.HOUR_OF_DAY, 9);
            alarmStartTime.set(Calendar.MINUTE, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, MyReceiver.class);
            // Request code 0 and the same intent yield an equal PendingIntent on each call, so
            // scheduling again on every onCreate replaces the alarm instead of adding another one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layoutBillSummary = findViewById(R.id.layoutBillSummary);
        layoutConfigure = findViewById(R.id.layoutConfigure);
        layoutDueSummary = findViewById(R.id.layoutDueSummary);
        layoutAddABill = findViewById(R.id.layoutAddABill);

        mydb = new DBHelper(MainActivity.this);

        newAmount = findViewById(R.id.newAmount);
        paidAmount = findViewById(R.id.paidAmount);
        progress = findViewById(R.id.arc_progress);
        today = findViewById(R.id.today);
        week = findViewById(R.id.week);
        month = findViewById(R.id.month);
        setDueBillAlarm(MainActivity.this);
        layoutBillSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the presence of the key is checked, not its value, so any stored code,
                // including one set in ConfigureActivity, unlocks navigation.
                if (!(sharedPref.contains("currency"))) {
                   showCurrencySelector();
                } else {
                    startActivity(new Intent(MainActivity.this, BillsActivity.class));
                }
            }
        });
        layoutConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(sharedPref.contains("currency"))) {
                    showCurrencySelector();
                } else {
                    startActivity(new Intent(MainActivity.this, ConfigureActivity.class));
                }
            }
        });
        layoutDueSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The due tile opens the bill list without a currency check and passes "due", so
                // BillsActivity can tell which tile started it.
                startActivity(new Intent(MainActivity.this, BillsActivity.class).putExtra("from", "due"));
            }
        });
        layoutAddABill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!(sharedPref.contains("currency"))) {
                    showCurrencySelector();
                } else {
                    // "first" marks the add-bill entry point for BillsActivity.
                    startActivity(new Intent(MainActivity.this, BillsActivity.class).putExtra("from", "first"));
                }
            }
        });
        // Waits one second before prompting. The isFinishing check keeps the dialog from being
        // shown on an activity that is already closing.
        new Handler().postDelayed(new Runnable() {
            // Using handler with postDelayed called runnable run method

            @Override
            public void run() {
                if (!isFinishing() && !(sharedPref.contains("currency"))) {
                    showCurrencySelector();
                }
            }
        }, 1 * 1000);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad view is shown only after an ad loads and is set to GONE on failure, so a failed
        // request leaves no empty space in the layout.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }
    /**
     * Only stores the chosen code in the preferences and leaves bills in the database unchanged.
     * Cancel leaves the key unset, so the next gated tap prompts again.
     */
    private void showCurrencySelector(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Set currency before adding first invoice");
        builder.setPositiveButton("Set Currency", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final CurrencyPicker picker = CurrencyPicker.newInstance("Select Currency");  // dialog title
                picker.setListener(new CurrencyPickerListener() {
                    @Override
                    public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {

                        editor.putString("currency", code);
                        editor.apply();
                        picker.dismiss();
                        Toast.makeText(MainActivity.this, "Currency selected - " + code, Toast.LENGTH_LONG).show();
                    }
                });
                picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing
            }
        });
        builder.show();
    }
    /**
     * Reloading here rather than in onCreate refreshes the totals whenever the user comes back
     * from another screen, for example after adding or paying a bill.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBillSummary();
        loadDueSummary();
    }

    String dueSummary = "";

    /**
     * Expects at least three colon-separated fields for today, this week and this month. For
     * example, "2:5:9" puts 2, 5 and 9 in the three views.
     */
    private void loadDueSummary() {

        dueSummary = mydb.getDueSummary();
        today.setText(dueSummary.split(":")[0]);
        week.setText(dueSummary.split(":")[1]);
        month.setText(dueSummary.split(":")[2]);
    }

    String summary = "";

    private void loadBillSummary() {
        summary = mydb.getBillSummary();
        // "0:0" means there are no bill amounts, so the layout is left as inflated and the
        // add-bill tile stays. Skipping this case also avoids dividing by a zero total below.
        if (!summary.equals("0:0")) {
            layoutBillSummary.setVisibility(View.VISIBLE);
            layoutDueSummary.setVisibility(View.VISIBLE);
            layoutAddABill.setVisibility(View.GONE);
            // Each amount is shown with the stored currency code, or with "USD" if none is stored.
            newAmount.setText(summary.split(":")[0] + " " + sharedPref.getString("currency", "USD"));
            paidAmount.setText(summary.split(":")[1] + " " + sharedPref.getString("currency", "USD"));
            // The arc shows the paid share of the total as a whole percent, truncated by the int
            // cast. For example, "30:70" gives 70 / 100 * 100 = 70, and "1:2" gives 66.67, shown
            // as 66.
            double total = Double.parseDouble(summary.split(":")[0]) + Double.parseDouble(summary.split(":")[1]);
            progress.setProgress((int) ((Double.parseDouble(summary.split(":")[1]) / total) * 100));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text ends with a store address built from this app's package name, so
                // it follows whatever package id the build uses.
                String shareBody = "*To manage your invoices/bills easily*,\n" +
                        "Check out Free Invoice Record app- \n" +
                        " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bill details.");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share invoice via"));

                break;

        }

        // After the share chooser starts, the return value still comes from the superclass call.
        return super.onOptionsItemSelected(item);
    }

}
