package com.calbelia.CalbeLia;

import static com.calbelia.CalbeLia.MAGeliPkgListViewTest.nextStarted;
import static com.calbelia.CalbeLia.MAGeliPkgListViewTest.openQuarantine;
import static com.calbelia.CalbeLia.MAGeliPkgListViewTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;

/** The quarantine list's buttons act on the ticked rows only; its menu removes the tapped row. */
@RunWith(RobolectricTestRunner.class)
public class MAGeliPkgListViewRulesTest {

    private static List<String> stored() {
        List<String> out = new ArrayList<String>();
        for (CalbeLiaGeliPkgItem i : MASMSDbHelper.getDBHelper(RuntimeEnvironment.getApplication()).getAllGeliPkgs()) {
            out.add(i.getPkgName());
        }
        java.util.Collections.sort(out);
        return out;
    }

    private static void tick(ListView list, String pkg) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).contains(pkg)) {
                ((CheckBox) row.findViewById(R.id.pkgScanedmultiple_checkbox)).performClick();
            }
        }
    }

    @Test
    public void buttonsActOnTickedRowsAndTheMenuRemovesTheTappedRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);
        for (String p : new String[] {"com.example.a", "com.example.b", "com.example.c"}) {
            MAGeliPkgListViewTest.install(p, p.substring(12).toUpperCase());
            db.insertGeliPkgItem(p, p.substring(12).toUpperCase());
        }
        View screen = openQuarantine();
        ListView list = (ListView) screen.findViewById(R.id.PkgScanResultListView);
        assertEquals(3, rows(list).size() / 2);
        while (nextStarted() != null) {
        }

        // 卸载 with a and c ticked: both are asked to be uninstalled, the table keeps them
        tick(list, "com.example.a");
        tick(list, "com.example.c");
        screen.findViewById(R.id.btnPkgUnload).performClick();
        List<String> asked = new ArrayList<String>();
        for (Intent i; (i = nextStarted()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, i.getAction());
            asked.add(i.getData().getSchemeSpecificPart());
        }
        java.util.Collections.sort(asked);
        assertEquals(Arrays.asList("com.example.a", "com.example.c"), asked);
        assertEquals(Arrays.asList("com.example.a", "com.example.b", "com.example.c"), stored());

        // 移出隔离区 with a and c still ticked: they leave the table and the list, b stays
        screen.findViewById(R.id.btnPkgAddToGeLi).performClick();
        assertEquals(Arrays.asList("com.example.b"), stored());
        assertEquals(Arrays.asList("B", "com.example.b"), rows(list));
        assertNull(nextStarted());

        // the reload dropped the ticks: the button now removes nothing
        screen.findViewById(R.id.btnPkgAddToGeLi).performClick();
        assertEquals(Arrays.asList("com.example.b"), stored());

        // the row menu's 移出隔离区 removes the tapped row
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(menu).clickOnItem(0);
        assertEquals(new ArrayList<String>(), stored());
        assertEquals(new ArrayList<String>(), rows(list));
    }
}
