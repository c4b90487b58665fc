/*
 * Checks the settings screen: the confirmed currency change, the notification switch, the backup
 * button's placeholder toast, and the JSON export after a storage permission result. Bills come
 * from the shared addBill helper, and the export is read back from the path DBHelper writes.
 */
package com.bramerex.billing;

import static com.bramerex.billing.MainActivityTest.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;

import com.bramerex.billing.activities.ConfigureActivity;
import com.bramerex.billing.utility.DBHelper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureActivityTest {
    private final File export = new File(Environment.getExternalStorageDirectory(), "billboard/bills.json");

    @Test
    public void currencyChangeWithBillsAsksFirstThenSetsEveryBill() {
        DBHelper db = addBill("rent", 300, 1, false);
        ConfigureActivity settings = Robolectric.setupActivity(ConfigureActivity.class);
        settings.findViewById(R.id.tvCurrency).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the confirmation must leave no picker fragment attached.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("CURRENCY_PICKER"));
        // The edit icon leads to the same confirmation; accepting it opens the picker.
        settings.findViewById(R.id.imgCurrencyEdit).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        pickCurrency("GBP");
        assertEquals("GBP GBP", prefs().getString("currency", null) + " " + text(settings, R.id.tvCurrency));
        Cursor bill = db.getBills(false);
        bill.moveToFirst();
        // The stored bill shows the new currency, so the change rewrote rows, not just the
        // preference.
        assertTrue(bill.getString(3).startsWith("300.0 GBP"));
    }

    @Test
    public void dueSwitchAndBackupButton() {
        ConfigureActivity settings = Robolectric.setupActivity(ConfigureActivity.class);
        ((Switch) settings.findViewById(R.id.duw_notification)).performClick();
        assertFalse(prefs().getBoolean("due_notification", true));
        assertEquals("Due notification disabled!", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.btnBackUp).performClick();
        assertEquals("This feature will be available soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesEveryBillWhenGrantedAndNothingWhenDenied() throws Exception {
        addBill("rent", 300, 1, false);
        addBill("water", 100, 2, true);
        ConfigureActivity settings = Robolectric.setupActivity(ConfigureActivity.class);
        // The callback is invoked directly with request code 1; an empty grant array counts as
        // denied.
        settings.onRequestPermissionsResult(1, new String[1], new int[0]);
        assertEquals("Permission denied to read/write your External storage", ShadowToast.getTextOfLatestToast());
        assertFalse(export.exists());
        // 0 is PackageManager.PERMISSION_GRANTED, so this call runs the export.
        settings.onRequestPermissionsResult(1, new String[1], new int[]{0});
        JSONArray bills = new JSONArray(new String(Files.readAllBytes(export.toPath())));
        assertEquals(2, bills.length());
        // Bills are exported in id order, so index 1 is the second one added.
        assertEquals("water paid", bills.getJSONObject(1).getString("name") + " " + bills.getJSONObject(1).getString("status"));
    }
}
