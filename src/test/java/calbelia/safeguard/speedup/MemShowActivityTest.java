package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = SpeedupRun.ProcessMemory.class)
public class MemShowActivityTest {

    @Test
    public void listsRunningAppsCheckedAndEndIgnoreIsolateUninstallActOnTheCheckedRows() throws Exception {
        String[] names = {"Alpha", "Beta", "Gamma", "Delta"};
        for (int i = 0; i < 4; i++) {
            install("com.example." + names[i].toLowerCase(), names[i], false);
        }
        processes("com.example.alpha", 31, 10071, 5120, "com.example.beta", 32, 10072, 5120,
                "com.example.gamma", 33, 10073, 10240, "com.example.delta", 34, 10074, 5120);
        memory(4L * 1024 * 1024, 1024);
        SPUPInView dial = launchAndScan();
        rooted();
        tapDial(dial, -1);
        MemShowActivity screen = open(MemShowActivity.class, nextStarted());
        ListView list = (ListView) screen.findViewById(R.id.memlistView);
        assertEquals("已用内存：3072M / 总内存：4096M", text(screen.getWindow().getDecorView(), R.id.AppInMemMMStatus));
        assertEquals(4, rows(list).size());
        for (String n : names) {
            assertTrue(((CheckBox) row(list, n).findViewById(R.id.pro_checkbox)).isChecked());
        }
        assertEquals("占用内存：10.2 MB ", text(row(list, "Gamma"), R.id.pro_usemem));

        // rows in list order r0..r3: the last is unchecked, the first two leave the list
        String[] r = new String[4];
        for (int i = 0; i < 4; i++) {
            r[i] = text(list.getChildAt(i), R.id.pro_name);
        }
        click(row(list, r[3]), R.id.pro_checkbox);
        click(row(list, r[0]), R.id.ignore);
        click(row(list, r[1]), R.id.quarantine);
        assertEquals(List.of(pkg(r[0])), SPUPEditDB.getInstance().getIgnoreItem());
        assertEquals(List.of(pkg(r[1])), SPUPEditDB.getInstance().getGeliItem());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                app().getPackageManager().getApplicationEnabledSetting(pkg(r[1])));

        press(screen, "卸载");
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE + " package:" + pkg(r[2]), delete.getAction() + " " + delete.getData());
        assertEquals(null, nextStarted());

        press(screen, "结束");
        assertEquals(pkg(r[2]), Shadows.shadowOf(am()).getBackgroundPackage());
        assertEquals(Set.of(pkg(r[2])), app().getSharedPreferences("deadline", 0).getAll().keySet());
        List<String> left = rows(list);
        assertEquals(1, left.size());
        assertTrue(left.get(0), left.get(0).contains(r[3]));
        String used = r[2].equals("Gamma") ? "3062M" : "3067M"; // Gamma frees 10 MB, the others 5
        assertEquals("已用内存：" + used + " / 总内存：4096M", text(screen.getWindow().getDecorView(), R.id.AppInMemMMStatus));
    }

    private static String pkg(String label) {
        return "com.example." + label.toLowerCase();
    }
}
