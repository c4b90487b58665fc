/*
 * Lists the bills table in a two-line list backed by a DBHelper cursor, and lets the user add
 * bills and mark unpaid ones paid. Each change goes through DBHelper and then refresh, which swaps
 * in a newly queried cursor with the same filter, so the list is re-read rather than edited in
 * place. The add form is a dialog whose Save button hands its view to saveBill. saveBill checks
 * and normalizes the input and takes the currency from the shared preferences before inserting.
 */
package com.bramerex.billing.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.bramerex.billing.R;
import com.bramerex.billing.utility.DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Every bill, or with extra from=due the unpaid ones earliest due first; from=first opens the form. */
public class BillsActivity extends AppCompatActivity {
    private DBHelper mydb;
    private SimpleCursorAdapter adapter;
    /**
     * Fixed in onCreate; refresh reuses it so a due list stays filtered after each change.
     */
    private boolean dueOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills);
        dueOnly = "due".equals(getIntent().getStringExtra("from"));
        setTitle(dueOnly ? "Due bills" : "All bills");
        mydb = new DBHelper(this);

        // The adapter reports each row's _id column as its id, which the click listener hands to
        // markPaid.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, mydb.getBills(dueOnly),
                new String[]{"name", "details"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView list = findViewById(R.id.listBills);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                Cursor bill = (Cursor) parent.getItemAtPosition(position);
                // A paid bill gets no prompt.
                if (!"new".equals(bill.getString(bill.getColumnIndex("status")))) {
                    return;
                }
                new AlertDialog.Builder(BillsActivity.this)
                        .setMessage("Mark " + bill.getString(bill.getColumnIndex("name")) + " as paid?")
                        .setPositiveButton("Paid", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mydb.markPaid(id);
                                refresh();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
        findViewById(R.id.btnAddBill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBillForm();
            }
        });
        if ("first".equals(getIntent().getStringExtra("from"))) {
            showBillForm();
        }
    }

    private void refresh() {
        // changeCursor also closes the previous cursor, so old query results are not left open.
        adapter.changeCursor(mydb.getBills(dueOnly));
    }

    private void showBillForm() {
        // A fresh form is inflated each time, and the dialog closes on Save even when saveBill
        // rejects the input, so a rejected entry must be typed again.
        final View form = getLayoutInflater().inflate(R.layout.dialog_bill, null);
        new AlertDialog.Builder(this)
                .setTitle("Add a bill")
                .setView(form)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveBill(form);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void saveBill(View form) {
        String name = field(form, R.id.etName), amount = field(form, R.id.etAmount), dueDate = field(form, R.id.etDueDate);
        if (name.isEmpty() || amount.isEmpty() || dueDate.isEmpty()) {
            Toast.makeText(this, "Fill in the name, amount and due date", Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat(DBHelper.DATE_FORMAT, Locale.US);
        // Non-lenient parsing rejects days that do not exist, such as day 30 of February, instead
        // of rolling them into March.
        format.setLenient(false);
        try {
            double value = Double.parseDouble(amount);
            // Re-formatting stores the zero-padded yyyy-MM-dd form even when a one-digit month or
            // day was typed, and drops any text after the date; DBHelper orders and compares due
            // dates as plain strings, which needs the padding.
            dueDate = format.format(format.parse(dueDate));
            String currency = getSharedPreferences(ConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString("currency", "USD");
            mydb.addBill(name, value, dueDate, currency);
        } catch (NumberFormatException | ParseException e) {
            Toast.makeText(this, "Enter an amount and a due date as yyyy-MM-dd", Toast.LENGTH_SHORT).show();
            return;
        }
        refresh();
    }

    private static String field(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString().trim();
    }
}
