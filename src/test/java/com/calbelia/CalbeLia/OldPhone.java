package com.calbelia.CalbeLia;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.*;
import android.widget.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import calbelia.safeguard.PhoneData;
import java.util.*;
import java.util.concurrent.atomic.*;

/** The phone's side of the older version's SMS and call jobs: messages, calls and their delivery. */
final class OldPhone {
    private OldPhone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** SMS_RECEIVED as a dual-SIM phone sends it: the card type in the "from" extra, parts 1..n of n. */
    static Intent sms(String card, String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int n = 0; n < parts.length; n++) pdus[n] = PhoneData.smsPdu(from, parts[n], n + 1, parts.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus)
                .putExtra("format", "3gpp").putExtra("from", card);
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
