package com.calbelia.CalbeLia;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.*;
import android.widget.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.nio.charset.*;
import java.util.*;
import java.util.concurrent.atomic.*;

/** The phone's side of the older version's SMS and call jobs: messages, calls and their delivery. */
final class OldPhone {
    private OldPhone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void write(ByteArrayOutputStream b, int... bytes) {
        for (int x : bytes) b.write(x);
    }

    /** A GSM SMS-DELIVER PDU from a national number, UCS2 text; with a part header when total > 1. */
    static byte[] pdu(String from, String text, int part, int total) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 0, total > 1 ? 0x44 : 0x04, from.length(), 0x81);
        String f = from + "F";
        for (int i = 0; i + 1 < f.length(); i += 2) b.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
        write(b, 0, 0x08, 0x21, 0x30, 0x21, 0x21, 0x43, 0x65, 0);
        byte[] t = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(t.length + (total > 1 ? 6 : 0));
        if (total > 1) write(b, 5, 0, 3, 7, total, part);
        b.write(t, 0, t.length);
        return b.toByteArray();
    }

    /** SMS_RECEIVED as a dual-SIM phone sends it: the card type in the "from" extra, parts 1..n of n. */
    static Intent sms(String card, String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int n = 0; n < parts.length; n++) pdus[n] = pdu(from, parts[n], n + 1, parts.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus)
                .putExtra("format", "3gpp").putExtra("from", card);
    }

    /** An m-notification-ind from the number, as WAP push data. */
    static byte[] mmsNotification(String from) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 0x8C, 0x82, 0x98, 'T', '1', 0, 0x8D, 0x90, 0x89, from.length() + 2, 0x80);
        b.write(from.getBytes(), 0, from.length());
        write(b, 0, 0x8A, 0x80, 0x8E, 0x01, 0x64, 0x88, 0x03, 0x81, 0x01, 0x3C, 0x83);
        b.write("http://mms/1".getBytes(), 0, 12);
        b.write(0);
        return b.toByteArray();
    }

    /** Delivers an ordered broadcast to a receiver registered without a filter; true if it aborted it. */
    static boolean deliver(Class<? extends BroadcastReceiver> cls, Intent intent) {
        try {
            ActivityInfo ai = app().getPackageManager().getReceiverInfo(new ComponentName(app(), cls), 0);
            BroadcastReceiver r = (BroadcastReceiver) Class.forName(ai.name).newInstance();
            r.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
            AtomicBoolean aborted = new AtomicBoolean();
            Shadows.shadowOf(r).onReceive(app(), intent, aborted);
            ShadowLooper.idleMainLooper();
            return aborted.get();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A view of the tab's activity shown in a TabActivity (its window is a root of its own ids). */
    static <T extends View> T inTab(Activity tabs, int id) {
        ViewGroup content = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i).findViewById(id);
            if (v != null && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                @SuppressWarnings("unchecked")
                T t = (T) v;
                return t;
            }
        }
        return null;
    }

    /** The activity behind a view (the tab's own activity for a view of a tab). */
    static Activity owner(View v) {
        return (Activity) v.getContext();
    }

    /** Picks a menu item of an activity (a tab's own activity for a tab's menu), as the user does. */
    static void menu(Activity a, int id) {
        Shadows.shadowOf(a).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of a list, as the user does. */
    static void tap(ListView list, int row) {
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog: picks its list item i. */
    static void pick(int i) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog: types the texts into its text fields in order, then presses its OK button. */
    static AlertDialog enter(String... texts) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<EditText>();
        edits(d.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        ShadowLooper.idleMainLooper();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The next activity the app asked to start, started as Android would. */
    static Activity next() throws ClassNotFoundException {
        return OldRun.start(Shadows.shadowOf(app()).getNextStartedActivity());
    }
}
