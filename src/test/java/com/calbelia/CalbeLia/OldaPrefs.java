package com.calbelia.CalbeLia;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.preference.Preference;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Works the preference lists of the older version's settings tabs as a user does (part A tests). */
final class OldaPrefs {
    private OldaPrefs() {
    }

    /** Shows the settings screen's tab and gives its preference list. */
    static ListView tab(TabActivity screen, int tab) {
        screen.getTabHost().setCurrentTab(tab);
        ShadowLooper.idleMainLooper();
        return (ListView) screen.getTabHost().getCurrentView().findViewById(android.R.id.list);
    }

    static Preference pref(ListView list, String key) {
        return (Preference) list.getAdapter().getItem(position(list, key));
    }

    /** Taps the row of the preference with this key. */
    static void click(ListView list, String key) {
        int i = position(list, key);
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a list preference and picks the entry at this index in its dialog. */
    static void choose(ListView list, String key, int index) {
        ShadowDialog.reset();
        click(list, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
