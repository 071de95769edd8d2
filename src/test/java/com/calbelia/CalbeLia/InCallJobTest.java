package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.provider.*;
import android.telephony.*;
import android.view.*;
import android.widget.*;
import com.android.internal.telephony.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;

/** Job: MAInCallReceiver hangs up a ringing black number, stores and lists it, and offers to list an unknown caller. */
@RunWith(RobolectricTestRunner.class)
public class InCallJobTest {
    /** The phone's telephony service, with the hang-up the receivers make on it. */
    public static class Phone extends ITelephony.Default {
        int ended;

        public boolean endCall() {
            ended++;
            return true;
        }

        public android.os.IBinder asBinder() {
            return new android.os.Binder();
        }
    }

    static Phone phone() {
        Phone phone = new Phone();
        ShadowServiceManager.addBinderService("phone", ITelephony.class, phone);
        return phone;
    }

    static Intent state(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** The windows the app has put over other apps. */
    static List<View> overlays() {
        Object wm = OldPhone.app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    @Test
    public void blackCallerIsHungUpStoredAndListedAndAnUnknownCallerMayBeListed() throws Exception {
        Phone phone = phone();
        PhoneData.install("com.android.contacts", "call_log");
        PhoneData.add("content://call_log/calls", "number", "13912345678", "type", 3);
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"骚扰", "13912345678"});

        OldPhone.deliver(MAInCallReceiver.class, state("RINGING", "13912345678"));
        assertEquals(1, phone.ended);
        // the caller's area over the phone's screen, as an application overlay (Android 8+)
        View area = overlays().get(0);
        assertEquals("广东深圳移动", ((TextView) area.findViewById(R.id.tv_ma_zera)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) area.getLayoutParams()).type);
        Notification notice = Shadows.shadowOf((NotificationManager) OldPhone.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.ma_incallfilter_catched);
        assertTrue(Shadows.shadowOf(notice.contentIntent).isImmutable());
        // the area hides itself 15 seconds later, on the main thread that shows it
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());

        OldPhone.deliver(MAInCallReceiver.class, state("IDLE", null));
        assertTrue(overlays().isEmpty());
        for (int i = 0; i < 80 && !PhoneData.rows(CallLog.Calls.CONTENT_URI).isEmpty(); i++) Thread.sleep(100);
        assertTrue(PhoneData.rows(CallLog.Calls.CONTENT_URI).isEmpty());

        Activity list = OldRun.start(Shadows.shadowOf(notice.contentIntent).getSavedIntent());
        assertEquals("拦截的来电 : 1", list.getTitle().toString());
        assertEquals(Arrays.asList("骚扰", "G卡", "广东深圳移动", "13912345678"),
                AppRun.texts(list.findViewById(R.id.SpamINCALLListView)).subList(0, 4));

        // an unknown caller: after the call, its number may go to the black list
        OldPhone.deliver(MAInCallReceiver.class, state("RINGING", "13300000001"));
        OldPhone.deliver(MAInCallReceiver.class, state("IDLE", null));
        assertEquals(1, phone.ended);
        Activity end = OldPhone.next();
        assertEquals(MACallEndNotify.class, end.getClass());
        assertEquals("13300000001", ((EditText) end.findViewById(R.id.macallendnumberphone_edit)).getText().toString());
        end.findViewById(R.id.macallendnumbername_edit).performClick();
        ((EditText) end.findViewById(R.id.macallendnumbername_edit)).setText("推销");
        end.findViewById(R.id.btnmacallendblack).performClick();
        assertTrue(end.isFinishing());
        assertEquals("[骚扰, 13912345678, 推销, 13300000001]", Arrays.toString(MASMSFilter.getInstance().msfeGetNumbers(1)));

        // the list deletes the call on the row's menu
        ListView calls = (ListView) list.findViewById(R.id.SpamINCALLListView);
        OldPhone.tap(calls, 0);
        OldPhone.pick(1);
        OldPhone.enter();
        assertEquals("拦截的来电 : 0", list.getTitle().toString());
    }
}
