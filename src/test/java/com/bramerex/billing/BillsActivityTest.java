/*
 * Drives BillsActivity through Robolectric with a fresh database for each test, reading the list
 * back through its cursor rows and filling the add dialog by field id. It covers the full and due
 * lists, the form's checks, and paying a bill from the due list.
 */
package com.bramerex.billing;

import static com.bramerex.billing.MainActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.bramerex.billing.activities.BillsActivity;
import com.bramerex.billing.utility.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillsActivityTest {
    private static BillsActivity open(String from) {
        Intent intent = new Intent(context(), BillsActivity.class).putExtra("from", from);
        return Robolectric.buildActivity(BillsActivity.class, intent).setup().get();
    }

    private static String rows(BillsActivity bills) {
        ListView list = bills.findViewById(R.id.listBills);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            // Column 1 is the name and column 3 the details, in the order getBills selects them.
            rows.append(row.getString(1)).append(": ").append(row.getString(3)).append("\n");
        }
        return rows.toString();
    }

    private static void fill(String name, String amount, String dueDate) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) form.findViewById(R.id.etDueDate)).setText(dueDate);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void fullListAndDueList() {
        addBill("water", 100, 20, false);
        addBill("power", 50, 1, true);
        addBill("rent", 300.5, -2, false);
        String water = "water: 100.0 EUR   due " + day(20) + "   new\n";
        String rent = "rent: 300.5 EUR   due " + day(-2) + "   new\n";
        assertEquals(water + "power: 50.0 EUR   due " + day(1) + "   paid\n" + rent, rows(open(null)));
        // The due list drops paid power and puts rent, due two days ago, before water, due in
        // twenty.
        assertEquals(rent + water, rows(open("due")));
    }

    @Test
    public void firstOpensTheFormWhichSavesOnlyAFilledReadableBill() {
        // Written to the preferences file BillsActivity reads, so the saved bill carries EUR.
        prefs().edit().putString("currency", "EUR").commit();
        BillsActivity bills = open("first");
        // Three rejected forms: an empty name, an amount that is not a number, and a day that does
        // not exist.
        String[][] forms = {{"", "1", "2030-01-31"}, {"rent", "ten", "2030-01-31"}, {"rent", "1", "2030-02-30"}};
        for (String[] form : forms) {
            fill(form[0], form[1], form[2]);
            assertNotNull(ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // Save closed the dialog, so the form is reopened for the next case.
            bills.findViewById(R.id.btnAddBill).performClick();
        }
        assertEquals(0, new DBHelper(context()).getBillsCount());
        fill("rent", "300", "2030-01-31");
        assertEquals("rent: 300.0 EUR   due 2030-01-31   new\n", rows(bills));
    }

    @Test
    public void tapMarksAnUnpaidBillPaid() {
        DBHelper db = addBill("rent", 300, 1, false);
        ListView list = open("due").findViewById(R.id.listBills);
        // The view may be null because the listener reads only the position and id.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        // Paying moves 300 to the paid total and leaves nothing unpaid due in any window.
        assertEquals("0:300 0:0:0", db.getBillSummary() + " " + db.getDueSummary());
    }
}
