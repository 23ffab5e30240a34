/*
 * Drives the launcher's phone page (page 3) in Robolectric: the dial pad, the call log with its
 * missed-call filter, phone book search, and a hotline dialed through a linked head unit. Before
 * each test, MainActivity is built with all requested permissions and UDP off, the home page is
 * awaited and the disclaimer is accepted. PhoneData is an in-memory ContentProvider registered
 * under the call log or contacts authority, so rows added with call() or contact() come back from
 * the page's own queries. Teardown closes any head unit, resets WeChatTestSupport state and puts
 * back the static Configs flags.
 */
package com.ellaza.meldeza.launcher.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Presentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.fgfda.android.launcher.R;
import com.meldeza.android.welink.control.GlobalConfig;

import headunit.HeadUnit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The phone page (page 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PhonePageTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;
    /**
     * Only the hotline test sets this; stop() closes it when it is non-null.
     */
    private HeadUnit hu;

    @Before
    public void start() throws Exception {
        // Static support state is reset before the activity exists, so the activity starts from it
        // whatever ran earlier in the JVM.
        WeChatTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        // Init runs in the background, so this polls until the home page object exists before the
        // disclaimer button is clicked.
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
        activity.getCurrentPageObj().getView().findViewById(R.id.btn_agree).performClick();
        idle(500);
    }

    @After
    public void stop() {
        if (hu != null) {
            hu.close();
        }
        // Takes the activity, so it runs before destroy; the static reset comes after the final
        // idle.
        WeChatTestSupport.resetAudioState(activity);
        controller.pause().stop().destroy();
        idle(500);
        WeChatTestSupport.reset();
        // These are static flags that outlive the activity (the hotline test waits for
        // isConnectCar to become true), so they are put back for the next test.
        Configs.isHideDisclaimer = false;
        Configs.isShowWXSendView = false;
        Configs.isConnectCar = false;
    }

    /** The phone's call log and phone book: rows kept as inserted, each query a new cursor. */
    public static class PhoneData extends ContentProvider {
        private final List<ContentValues> mRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mRows.add(values);
            return uri;
        }

        /**
         * Ignores uri, selection, args and order: every stored row is returned in insertion order,
         * restricted to the projection's columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Because selection is ignored, the missed-only list in the call-log test is filtered
            // by the page, not by this provider.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : mRows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column a row was not inserted with comes back null, as does an explicitly
                    // null value such as the unnamed missed call.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reaches PhoneData only after setupContentProvider has registered it under CallLog.AUTHORITY;
     * every call gets the same date and a 60 s duration.
     */
    private void call(String number, String name, int type) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.CACHED_NAME, name);
        row.put(CallLog.Calls.TYPE, type);
        row.put(CallLog.Calls.DATE, 1765000000000L);
        row.put(CallLog.Calls.DURATION, 60);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    /** A contact in the phone book (its provider set up with PhoneData). */
    public static void contact(int id, String name, String sortKey, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.SORT_KEY_PRIMARY, sortKey);
        row.put(Phone.CONTACT_ID, id);
        row.put(Phone.NUMBER, number);
        // Phone.CONTENT_URI lies under the com.android.contacts authority, the one the phone book
        // test registers PhoneData with.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    /** The pop dialog showing on the phone (the car's screen is a Presentation). */
    private static Dialog popup() {
        Dialog shown = null;
        // Keeps the last showing dialog in shown order, skipping Presentations, which draw the
        // car's screen; null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof Presentation)) {
                shown = d;
            }
        }
        return shown;
    }

    private static boolean hotlineShowing() {
        // False when no popup is up or it has no tv_desc view.
        TextView text = popup() == null ? null : popup().findViewById(R.id.tv_desc);
        return text != null && text.getText().toString().contains("4000000000");
    }

    private static List<String> numbers(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built straight from the adapter, so no layout pass is needed to read a
            // row's tv_num.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        }
        return out;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void dialPadDialsTheTypedNumber() {
        activity.showPage(3);
        idle(500);
        View page = activity.getCurrentPageObj().getView();
        page.findViewById(R.id.phone_tab_dialpad).performClick();
        idle(200);
        // GridView creates its key views only in a layout pass, so it is measured and laid out at
        // 600x400 before the keys are searched.
        GridView pad = page.findViewById(R.id.girdview_play);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 400);
        // For each digit, the first key holding a view tagged with that digit is clicked; a digit
        // with no such key is skipped without failing.
        for (char digit : "10086".toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View key = pad.getChildAt(i);
                View button = key.findViewWithTag(String.valueOf(digit));
                if (button != null) {
                    button.performClick();
                    break;
                }
            }
        }
        TextView number = page.findViewById(R.id.tv_dialp);
        assertEquals("10086", number.getText().toString());
        page.findViewById(R.id.btn_call).performClick();
        idle(500);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // After the call is placed, the typed number is cleared.
        assertEquals("", number.getText().toString());
    }

    @Test
    public void callLogShowsAllThenMissedCallsAndARowDials() {
        // Registered before inserting, so the rows land in this provider and the page's query sees
        // all three.
        Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
        call("13800000001", "张三", CallLog.Calls.INCOMING_TYPE);
        call("13800000002", null, CallLog.Calls.MISSED_TYPE);
        call("13800000003", "李四", CallLog.Calls.OUTGOING_TYPE);
        // The page opens on the whole call log.
        activity.showPage(3);
        idle(500);
        View page = activity.getCurrentPageObj().getView();
        ListView list = page.findViewById(R.id.girdview_phone);
        // The order follows insertion, since PhoneData ignores any sort order.
        assertEquals(List.of("13800000001", "13800000002", "13800000003"), numbers(list));
        // The missed-calls tab leaves only the MISSED_TYPE row.
        page.findViewById(R.id.tv_phone_no).performClick();
        idle(200);
        assertEquals(List.of("13800000002"), numbers(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(500);
        assertEquals("tel:13800000002", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void phoneBookSearchMatchesNameOrNumber() {
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
        contact(1, "张三", "zhang san", "13800000001");
        contact(2, "张小明", "zhang xiao ming", "13900000002");
        contact(3, "王五", "wang wu", "13800000005");
        activity.showPage(3);
        idle(500);
        View page = activity.getCurrentPageObj().getView();
        page.findViewById(R.id.phone_tab_contacts).performClick();
        idle(200);
        ListView list = page.findViewById(R.id.girdview_people);
        assertEquals(3, list.getAdapter().getCount());
        EditText search = page.findViewById(R.id.et_search);
        // The name search hits contacts 1 and 2, whose names contain this character; 0005 matches
        // only inside the number 13800000005.
        search.setText("张");
        assertEquals(List.of("13800000001", "13900000002"), numbers(list));
        search.setText("0005");
        assertEquals(List.of("13800000005"), numbers(list));
    }

    /** The hotline of the contact-us page goes to the car when the head unit takes calls. */
    @Test
    public void hotlineIsDialedByTheHeadUnitThatTakesCalls() throws Exception {
        // Protocol 2 is the TCP link the HeadUnit stub connects to on loopback.
        GlobalConfig.SOCKET_PROTOCOL = 2;
        hu = new HeadUnit("127.0.0.1").setConfigSeconds(10);
        hu.start();
        WeChatTest.until("linked", () -> Configs.isConnectCar);
        // Waits for the head unit to find a TEXT message matching 9 whose text contains "state":0,
        // before any page is opened.
        WeChatTest.until("licence", () -> hu.find(HeadUnit.TEXT, 9, "\"state\":0") != null);
        // The user dismisses the guide mask; while the car is linked, dialogs wait for that.
        activity.findViewById(R.id.main_guide_image).performClick();
        activity.showPage(1, 10020, null, false, null, null);
        idle(1000);
        View page = activity.getCurrentPageObj().getView();
        ListView menu = page.findViewById(R.id.main_leftlist);
        // Opens the third entry (index 2) of the left menu on page 10020.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        idle(300);
        page.findViewById(R.id.about_phone_relativelay).performClick();
        idle(300);
        // Back on the tips queued before it (wake word), then dialog 4.
        for (int i = 0; i < 3 && !hotlineShowing() && popup() != null; i++) {
            popup().cancel();
            idle(300);
        }
        assertTrue("dialog 4", hotlineShowing());
        popup().findViewById(R.id.btn_ok).performClick();
        WeChatTest.until("number sent to the car", () -> hu.find(HeadUnit.TEXT, 9, "onTelphone") != null);
        assertTrue(hu.find(HeadUnit.TEXT, 9, "onTelphone").text().contains("\"number\":\"4000000000\""));
        // With the car taking calls, no ACTION_CALL activity is started on the phone.
        assertNull("not dialed on the phone", shadowOf(app).getNextStartedActivity());
    }
}
