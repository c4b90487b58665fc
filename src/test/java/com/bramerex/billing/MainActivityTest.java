/*
 * Holds the splash, dashboard, share and reminder tests, plus the static helpers the other test
 * classes import. The helpers give the app context and its billboard preferences and dates, seed
 * bills, press dialog buttons, pick a currency and name started activities. Helpers that act
 * through dialogs idle the main looper afterwards, since clicks, fragments and alarms deliver
 * their work through it.
 */
package com.bramerex.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.support.v7.app.AlertDialog;
import android.content.*;
import android.widget.*;

import com.bramerex.billing.activities.*;
import com.bramerex.billing.utility.DBHelper;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.time.*;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("billboard", Context.MODE_PRIVATE);
    }

    static String day(int fromToday) {
        // LocalDate prints yyyy-MM-dd, the form of DBHelper.DATE_FORMAT, so these strings compare
        // with stored due dates.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    static DBHelper addBill(String name, double amount, int dueInDays, boolean paid) {
        DBHelper db = new DBHelper(context());
        db.addBill(name, amount, day(dueInDays), "EUR");
        if (paid) {
            // Marks the row just added, relying on ids counting from 1 in a database that
            // Robolectric recreates for each test: the third bill gets id 3.
            db.markPaid(db.getBillsCount());
        }
        return db;
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void pickCurrency(String code) {
        // The picker is a DialogFragment, so its dialog exists only after the looper runs the
        // fragment transaction.
        shadowOf(getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        // Items begin with the currency code, so the first item starting with it is chosen; the
        // position doubles as the item id.
        while (!list.getAdapter().getItem(i).toString().startsWith(code)) {
            i++;
        }
        list.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String target(Intent intent) {
        // For example ".activities.BillsActivity due", with null in place of the extra when none
        // was set.
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("from");
    }

    static String started(Activity activity) {
        return target(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashHidesTheBarThenOpensMain() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertFalse(splash.getSupportActionBar().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(".activities.MainActivity null", started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dashboardAsInflatedWithoutBillsThenTotalsPaidShareAndDueCounts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Only the add tile is visible while there are no bills.
        assertEquals("8 8 0 8", visibility(main));
        prefs().edit().putString("currency", "EUR").commit();
        addBill("rent", 300, -1, false);
        addBill("water", 100, 3, true);
        addBill("power", 50, 20, false);
        // The pause and resume cycle is what makes the dashboard show the bills added after setup.
        controller.pause().resume();
        assertEquals("0 0 8 8", visibility(main));
        assertEquals("350 EUR 100 EUR", text(main, R.id.newAmount) + " " + text(main, R.id.paidAmount));
        // Paid share of all amounts: 100 of 450 is 22.2 percent, shown as 22.
        assertEquals(22, ((ArcProgress) main.findViewById(R.id.arc_progress)).getProgress());
        // Unpaid bills due by today, in seven days and in thirty days: rent, due yesterday, counts
        // in all three; power, due in twenty days, only in the last; paid water in none.
        assertEquals("1 1 2", text(main, R.id.today) + " " + text(main, R.id.week) + " " + text(main, R.id.month));
    }

    /** Bill summary, due summary, add tile, ad banner: 0 shown, 8 gone. */
    private static String visibility(Activity main) {
        String shown = "";
        for (int id : new int[]{R.id.layoutBillSummary, R.id.layoutDueSummary, R.id.layoutAddABill, R.id.adView}) {
            shown += main.findViewById(id).getVisibility() + " ";
        }
        return shown.trim();
    }

    @Test
    public void currencyPromptAfterOneSecondAndOnEachGatedTileThenTilesOpenTheirScreens() {
        Robolectric.setupActivity(MainActivity.class).finish();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // The currency prompt is delayed: there is no dialog at setup, and exactly one after a
        // second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().contains("currency"));
        // The due tile opens the due list even with no currency set.
        main.findViewById(R.id.layoutDueSummary).performClick();
        assertEquals(".activities.BillsActivity due", started(main));
        int[] tiles = {R.id.layoutBillSummary, R.id.layoutConfigure, R.id.layoutAddABill};
        for (int tile : tiles) {
            // Clearing the recorded dialogs means a non-null latest dialog is one this tile
            // showed.
            ShadowDialog.reset();
            main.findViewById(tile).performClick();
            assertNotNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        pickCurrency("JPY");
        assertEquals("JPY", prefs().getString("currency", null));
        String opened = "";
        for (int tile : tiles) {
            main.findViewById(tile).performClick();
            opened += started(main) + ", ";
        }
        // With a currency set, the tiles open the full list, the settings and the list with its
        // add form.
        assertEquals(".activities.BillsActivity null, .activities.ConfigureActivity null, .activities.BillsActivity first, ", opened);
    }

    @Test
    public void shareSendsAChooserWithTheStoreLink() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_share);
        // The started intent is a chooser, and the send intent it offers is its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.bramerex.billing"));
    }

    @Test
    public void dailyReminderAtNineNotifiesOfTheBillsDueWhileSwitchedOn() {
        Robolectric.setupActivity(MainActivity.class);
        // The default here is false, so true means setup wrote the preference.
        assertTrue(prefs().getBoolean("due_notification", false));
        ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("9:0", start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        addBill("power", 50, 1, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        // Power is due tomorrow, so nothing is due by today and no notification is posted.
        assertEquals(0, shadowOf(notifications).size());
        addBill("rent", 300, 0, false);
        addBill("water", 100, -1, false);
        // Rent due today and water due yesterday both count, giving 2.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("2 unpaid bill(s) due today or earlier", shadowOf(notification).getContentText());
        assertEquals(".activities.BillsActivity due", target(shadowOf(notification.contentIntent).getSavedIntent()));
        // Cleared so the last check sees only what the receiver posts with the switch off.
        notifications.cancelAll();
        prefs().edit().putBoolean("due_notification", false).commit();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
