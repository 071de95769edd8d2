package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the settings screens the way a user taps them. */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> T open(Class<T> cls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Taps the row, and opens the screen it starts. */
    static Activity tapAndOpen(Activity a, int row) {
        a.findViewById(row).performClick();
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(cls, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks entry i of the list dialog the tapped row opens. */
    static void choose(Activity a, int row, int i) {
        a.findViewById(row).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, i, i);
    }

    /** Adds text through the screen's add dialog; returns the dialog. */
    static Dialog add(Activity a, String text) {
        a.findViewById(R.id.add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) d.findViewById(R.id.editView)).setText(text);
        }
        d.findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    /** The list row i of the screen, after layout. */
    static View row(Activity a, int i) {
        ShadowLooper.idleMainLooper();
        return ((ListView) a.findViewById(R.id.list)).getChildAt(i);
    }
}
