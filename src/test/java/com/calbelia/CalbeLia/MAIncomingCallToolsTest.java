package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.calbelia.server.StandInServer;

import calbelia.safeguard.PhoneData;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** An incoming call: its place in a window over the phone's screen, the delayed ring, the ring-once record. */
@RunWith(RobolectricTestRunner.class)
public class MAIncomingCallToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void phone() throws Exception {
        StandInServer.start();
        PhoneData.install("com.android.contacts");
        if (PhoneData.rows(android.net.Uri.parse("content://com.android.contacts/data/phones")).isEmpty()) {
            PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "张三",
                    "data1", "13001234567", "sort_key", "zhang");
        }
        MAGlobolSettings.setIsRingDelay(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * The call state as the phone broadcasts it, delivered to the older version's call receiver
     * (registered without a filter) as Android delivers a broadcast its filter matches.
     */
    private void call(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .setComponent(new ComponentName(app, MAInCallReceiver.class.getName()))
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        try {
            assertNotNull(app.getPackageManager().getReceiverInfo(i.getComponent(), 0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        new MAInCallReceiver().onReceive(app, i);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the phone's clock run on, with the ring manager's own thread. */
    private void seconds(double s) throws Exception {
        for (int i = 0; i < s * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(15);
        }
    }

    /** Waits until the ring manager's thread has ended the call's ring (it records a ring-once call). */
    private void ringEnded() throws Exception {
        for (int i = 0; i < 500 && ringThread(); i++) {
            seconds(0.1);
        }
        assertFalse(ringThread());
    }

    private static boolean ringThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("MARingToneThread") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** The place windows shown over other apps: text, and whether it is an overlay window. */
    private List<String> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<String> out = new ArrayList<String>();
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.tv_ma_zera) != null) {
                boolean overlay = ((WindowManager.LayoutParams) v.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                out.add(((TextView) v.findViewById(R.id.tv_ma_zera)).getText() + (overlay ? "" : " (refused window type)"));
            }
        }
        return out;
    }

    private List<String> ringOnce() {
        List<String> out = new ArrayList<String>();
        for (calbelia.safeguard.antiharassment.CalbeLiaInCallItem c : MASMSDbHelper.getDBHelper(app).getAllSpamIncall()) {
            out.add(c.getAddress() + " " + c.getPerson());
        }
        return out;
    }

    @Test
    public void ringingCallShowsItsPlaceRingsLateAndIsRecordedWhenItRangOnce() throws Exception {
        call(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        assertEquals(Arrays.asList("广东深圳移动"), windows());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        seconds(3.5);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        call(TelephonyManager.EXTRA_STATE_IDLE, "13912345678");
        ringEnded();
        assertEquals(Collections.emptyList(), windows());
        assertEquals(Arrays.asList("13912345678 响一声电话"), ringOnce());
        // its notification, and the task manager's, open the list of caught calls (immutably, as
        // Android 12+ requires)
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[] {R.string.ma_incallfilter_catched, R.string.taskmanager}) {
            android.app.PendingIntent open = Shadows.shadowOf(nm).getNotification(id).contentIntent;
            assertTrue(Shadows.shadowOf(open).isImmutable());
            assertEquals(MASpamINCALLList.class.getName(), Shadows.shadowOf(open).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("拦截来电: 13912345678", Shadows.shadowOf(nm).getNotification(R.string.ma_incallfilter_catched).tickerText);
    }

    @Test
    public void onlyAStrangerHangingUpWithinFiveSecondsRingsOnceAndThePlaceWindowHidesItself() throws Exception {
        int recorded = ringOnce().size();
        call(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        seconds(6);
        call(TelephonyManager.EXTRA_STATE_IDLE, "13912345678");
        ringEnded();
        // a contact's short call; a caller of unknown place gets no window
        call(TelephonyManager.EXTRA_STATE_RINGING, "13001234567");
        assertEquals(Arrays.asList("北京联通"), windows());
        seconds(2);
        call(TelephonyManager.EXTRA_STATE_IDLE, "13001234567");
        ringEnded();
        call(TelephonyManager.EXTRA_STATE_RINGING, "13812345678");
        assertEquals(Collections.emptyList(), windows());
        call(TelephonyManager.EXTRA_STATE_IDLE, "13812345678");
        ringEnded();
        // an answered call
        call(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        seconds(2);
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, "13912345678");
        seconds(1);
        call(TelephonyManager.EXTRA_STATE_IDLE, "13912345678");
        ringEnded();
        assertEquals(recorded, ringOnce().size());

        // the window goes after 15 s of ringing
        call(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        seconds(14);
        assertEquals(Arrays.asList("广东深圳移动"), windows());
        seconds(2);
        assertEquals(Collections.emptyList(), windows());
        call(TelephonyManager.EXTRA_STATE_IDLE, "13912345678");
        ringEnded();
    }
}
