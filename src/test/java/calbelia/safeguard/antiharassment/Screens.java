package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.calbelia.CalbeLia.R;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Drives the screens and the phone the way a user and Android do. */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> T open(Class<T> cls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The activity the app last asked to start, built with the intent it sent. */
    static Activity started() {
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, i).setup().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Activity tapAndOpen(Activity a, int row) {
        a.findViewById(row).performClick();
        return started();
    }

    static void choose(Activity a, int row, int i) {
        a.findViewById(row).performClick();
        pick(i);
    }

    static void pick(int i) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, i, i);
    }

    static void add(Activity a, String text) {
        a.findViewById(R.id.add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editView)).setText(text);
        d.findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View row(ListView list, int i) {
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(i), i, i);
        return list.getChildAt(i);
    }

    static View row(Activity a, int i) {
        ShadowLooper.idleMainLooper();
        return ((ListView) a.findViewById(R.id.list)).getChildAt(i);
    }

    static void phoneState(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, state);
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }
}
