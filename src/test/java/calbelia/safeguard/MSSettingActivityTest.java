package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Context;
import android.widget.*;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import calbelia.safeguard.antiharassment.AntiharassmentPreferences;

@RunWith(RobolectricTestRunner.class)
public class MSSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MSSettingActivity settings;

    private void click(int item) {
        settings.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean statusIcon() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(1) != null;
    }

    private int switchShown(int button) {
        return Shadows.shadowOf(settings.findViewById(button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void eachSwitchPersistsAndChangesWhatItGoverns() {
        settings = Robolectric.buildActivity(MSSettingActivity.class).setup().get();
        // auto start off: the service starts without the status-bar icon; on: with it
        click(R.id.ms_auto_startup_item);
        assertFalse(AntiharassmentPreferences.getIsAutoStartup());
        Robolectric.buildService(CalbeLiaService.class).create();
        assertFalse(statusIcon());
        click(R.id.ms_auto_startup_item);
        Robolectric.buildService(CalbeLiaService.class).create();
        assertTrue(statusIcon());

        click(R.id.ms_show_notify_item);
        assertFalse(AntiharassmentPreferences.getIsShowMSNotification());
        assertFalse(statusIcon());
        click(R.id.ms_show_notify_item);
        assertTrue(statusIcon());

        PermissionManager permission = ManagerCreator.getManager(PermissionManager.class);
        click(R.id.ms_permission_item);
        assertFalse(AntiharassmentPreferences.getIsPermissionOn() || permission.isEnable());

        click(R.id.ms_incall_end_item);
        assertFalse(AntiharassmentPreferences.getIsShowCallEnd());
        click(R.id.ms_incall_end_item);

        click(R.id.ms_show_area_item);
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        Shadows.shadowOf(areas).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, AntiharassmentPreferences.getShowAreaMode());

        // a new settings screen shows what was kept
        settings = Robolectric.buildActivity(MSSettingActivity.class).setup().get();
        assertEquals(R.drawable.start_off_open, switchShown(R.id.ms_auto_startup_btn));
        assertEquals(R.drawable.start_off_open, switchShown(R.id.ms_show_notify_btn));
        assertEquals(R.drawable.start_off_close, switchShown(R.id.ms_permission_btn));
        assertEquals(R.drawable.start_off_open, switchShown(R.id.ms_incall_end_btn));
        assertEquals(app.getResources().getStringArray(R.array.ms_area_list)[2],
                ((TextView) settings.findViewById(R.id.area_tv)).getText().toString());
    }
}
