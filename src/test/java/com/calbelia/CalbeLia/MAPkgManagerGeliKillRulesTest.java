package com.calbelia.CalbeLia;

import static com.calbelia.CalbeLia.MAPkgManagerGeliKillTest.running;
import static com.calbelia.CalbeLia.MAPkgManagerGeliKillTest.within2Minutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import calbelia.safeguard.Net;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** Quarantined apps are ended only while the quarantine setting (scan setting 1) is on. */
@RunWith(RobolectricTestRunner.class)
public class MAPkgManagerGeliKillRulesTest {

    @Test
    public void quarantinedAppsAreEndedOnlyWhileTheSettingIsOn() throws Exception {
        Net.wifi(false);
        MAGlobolSettings.setIsMARootOn(false);
        ShadowActivityManager am = running("com.example.bad");
        MASMSDbHelper db = MASMSDbHelper.getDBHelper(RuntimeEnvironment.getApplication());
        db.insertGeliPkgItem("com.example.bad", "bad");
        db.updateScanSettingStatusTable(1, 0, 0, 0, 23, 59); // as MAGeneralSetting turns it off
        OldRun.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                MAGeliPkgListView.class.getName())));
        assertFalse(within2Minutes(() -> am.getBackgroundPackage() != null));

        db.updateScanSettingStatusTable(1, 1, 0, 0, 23, 59);
        within2Minutes(() -> am.getBackgroundPackage() != null);
        assertEquals("com.example.bad", am.getBackgroundPackage());
    }
}
