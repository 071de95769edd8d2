package com.dorvevo.market.updatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpdatePluManagerTest {

    @Test
    public void marketInstallOpensTheAppDetailPage() {
        Application app = RuntimeEnvironment.getApplication();
        UpdatePluManager.initialize(app);

        assertEquals("http://apk.dorvevo.com/himarket/d?sc=3&ct=81002&recdid=7",
                UpdatePluManager.getMarketPhoDownLoadPach("7", "3"));

        // another package installed: nothing opens
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // the market arrives: its detail page for this app opens
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dorvevo.marketpho")));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("himarket://details?id=com.calbelia.CalbeLia&vcode=1", opened.getDataString());
    }
}
