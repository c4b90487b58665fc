/*
 * Keeps the bills in one SQLite table and serves the screens a list cursor, counts, and
 * colon-joined summary strings that callers split. Due dates are compared as text, which gives
 * date order only because every stored and computed date is zero-padded yyyy-MM-dd.
 */
package com.bramerex.billing.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The bills: one table, due dates as yyyy-MM-dd, status "new" (unpaid) or "paid". */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public DBHelper(Context context) {
        super(context, "billboard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Status defaults to new, so addBill need not set it.
        db.execSQL("CREATE TABLE bills (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "amount REAL NOT NULL, due_date TEXT NOT NULL, status TEXT NOT NULL DEFAULT 'new', currency TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addBill(String name, double amount, String dueDate, String currency) {
        getWritableDatabase().execSQL("INSERT INTO bills (name, amount, due_date, currency) VALUES (?, ?, ?, ?)",
                new Object[]{name, amount, dueDate, currency});
    }

    /** All bills, or only the unpaid ones earliest due first; each row with _id, name and details. */
    public Cursor getBills(boolean dueOnly) {
        // The id is renamed _id because CursorAdapter needs that column; in details SQLite writes
        // a REAL amount such as 50 as 50.0.
        return getReadableDatabase().rawQuery("SELECT id AS _id, name, status, amount || ' ' || currency || "
                + "'   due ' || due_date || '   ' || status AS details FROM bills"
                + (dueOnly ? " WHERE status = 'new' ORDER BY due_date" : ""), null);
    }

    public void markPaid(long id) {
        getWritableDatabase().execSQL("UPDATE bills SET status = 'paid' WHERE id = ?", new Object[]{id});
    }

    public long getBillsCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "bills");
    }

    /** "new:paid", the sums of the unpaid and of the paid amounts; "0:0" with no bills. */
    public String getBillSummary() {
        // A CASE with no ELSE yields NULL for the other status, which TOTAL skips, and TOTAL gives
        // 0.0 where SUM would give NULL. With 300 and 50 unpaid and 100 paid, the result is
        // "350:100".
        return firstRow("SELECT TOTAL(CASE WHEN status = 'new' THEN amount END), "
                + "TOTAL(CASE WHEN status = 'paid' THEN amount END) FROM bills", null);
    }

    /** "today:week:month", the unpaid bills due on or before today, today + 7 and today + 30 days. */
    public String getDueSummary() {
        // Each comparison is 1 or 0, so TOTAL counts matching rows; the three cutoffs are taken
        // from the device's date on every call.
        return firstRow("SELECT TOTAL(due_date <= ?), TOTAL(due_date <= ?), TOTAL(due_date <= ?) FROM bills "
                + "WHERE status = 'new'", new String[]{daysFromToday(0), daysFromToday(7), daysFromToday(30)});
    }

    /** The first row's numbers joined by ':', written without trailing zeros: 300.0 as "300". */
    private String firstRow(String sql, String[] args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        // Both queries are aggregates, which always return one row, so moveToFirst has a row to
        // land on.
        c.moveToFirst();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // BigDecimal keeps 300.5 as "300.5" and turns a count of 2.0 into "2", which
            // MyReceiver can read with Integer.parseInt.
            row.append(i > 0 ? ":" : "").append(BigDecimal.valueOf(c.getDouble(i)).stripTrailingZeros().toPlainString());
        }
        c.close();
        return row.toString();
    }

    private static String daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add carries past month and year ends, so plus 30 days is always a real local
        // date.
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(day.getTime());
    }

    public void updateCurrency(String code) {
        getWritableDatabase().execSQL("UPDATE bills SET currency = ?", new Object[]{code});
    }

    /** Writes every bill as a JSON array to billboard/bills.json on external storage. */
    public void getAllBillAndGenerateJSON() throws JSONException, FileNotFoundException {
        JSONArray bills = new JSONArray();
        Cursor c = getReadableDatabase().query("bills", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            JSONObject bill = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every value goes in as text under its column name; org.json removes a key put
                // with null, so a bill with no currency has no currency key.
                bill.put(c.getColumnName(i), c.getString(i));
            }
            bills.put(bill);
        }
        c.close();
        File folder = new File(Environment.getExternalStorageDirectory(), "billboard");
        folder.mkdirs();
        PrintWriter out = new PrintWriter(new File(folder, "bills.json"));
        out.print(bills.toString(2));
        out.close();
    }
}
