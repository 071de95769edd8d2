package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StartItemManagerTest {

    private static ComponentName bootReceiver(PackageInfo pi, String name) {
        ComponentName cn = new ComponentName(pi.packageName, name);
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pi.packageName;
        ai.name = name;
        ai.applicationInfo = pi.applicationInfo;
        Shadows.shadowOf(app().getPackageManager()).addOrUpdateReceiver(ai);
        Shadows.shadowOf(app().getPackageManager()).addIntentFilterForReceiver(cn, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        return cn;
    }

    private static int toggleImage(ListView list, String label) {
        ImageView iv = (ImageView) row(list, label).findViewById(R.id.start_off_imageView);
        return iv.getDrawable() == null ? 0 : Shadows.shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static void clickRow(ListView list, String label) {
        View row = row(list, label);
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    @Test
    public void listsThirdPartyBootAppsAndTurnsTheirBootReceiversOffAndOn() {
        PackageInfo alarm = install("com.example.alarm", "Alarm", false);
        ComponentName r1 = bootReceiver(alarm, "com.example.alarm.BootReceiver");
        ComponentName r2 = bootReceiver(alarm, "com.example.alarm.StartReceiver");
        bootReceiver(install("com.example.vendor", "Vendor", true), "com.example.vendor.Boot");
        Intent intent = menu("开机自启动管理");
        rooted();
        StartItemManager screen = open(StartItemManager.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.start_off_listview);
        assertEquals(List.of("[Alarm]"), rows(list)); // one row for both receivers; no system app
        assertEquals(R.drawable.checkbox_on, toggleImage(list, "Alarm"));

        clickRow(list, "Alarm");
        PackageManager pm = app().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(r1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(r2));
        assertEquals(List.of(r1.getClassName(), r2.getClassName()),
                SPUPEditDB.getInstance().getStartMenuComponents("com.example.alarm"));
        assertEquals(R.drawable.checkbox_off, toggleImage(list, "Alarm"));

        screen = open(StartItemManager.class, intent); // shown again, from the table
        list = (ListView) screen.findViewById(R.id.start_off_listview);
        assertEquals(R.drawable.checkbox_off, toggleImage(list, "Alarm"));
        clickRow(list, "Alarm");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(r1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(r2));
        assertEquals(List.of(), SPUPEditDB.getInstance().getStartMenu());
        assertEquals(R.drawable.checkbox_on, toggleImage(list, "Alarm"));
    }
}
