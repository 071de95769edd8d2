package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

/** Job: the tab menu's settings screen toggles cloud scan and scan-after-install, and they persist. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusSettingTest {
    private static int shown(AntivirusSettingActivity a, int button) {
        return Shadows.shadowOf(((Button) a.findViewById(button)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsToggleAndPersist() throws Exception {
        MainActivity main = AppRun.launch().get();
        AvRun.antivirusTab(main);
        AvRun.menu(main, "杀毒设置");
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AntivirusSettingActivity settings = Robolectric.buildActivity(AntivirusSettingActivity.class, open).setup().get();
        // defaults: cloud scan off, scan after install on
        assertEquals(R.drawable.start_off_close, shown(settings, R.id.cloud_scan_btn));
        assertEquals(R.drawable.start_off_open, shown(settings, R.id.real_time_protection_btn));

        settings.findViewById(R.id.cloud_scan_item).performClick();
        settings.findViewById(R.id.real_time_protection_item).performClick();
        assertTrue(AntivirusPreferences.getIsMaCloudScan());
        assertFalse(AntivirusPreferences.getIsScanAfterPkgInstalled());
        assertEquals(R.drawable.start_off_open, shown(settings, R.id.cloud_scan_btn));

        settings = Robolectric.buildActivity(AntivirusSettingActivity.class, open).setup().get();
        assertEquals(R.drawable.start_off_open, shown(settings, R.id.cloud_scan_btn));
        assertEquals(R.drawable.start_off_close, shown(settings, R.id.real_time_protection_btn));
        settings.findViewById(R.id.real_time_protection_item).performClick();
        assertTrue(AntivirusPreferences.getIsScanAfterPkgInstalled());
    }
}
