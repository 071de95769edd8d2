package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = SpeedupRun.ProcessMemory.class)
public class SPUPUninstallListTest {

    @Test
    public void listsUserAppsAndIsolatesOrUninstallsThem() throws Exception {
        install("com.example.game", "Game", false);
        install("com.example.tool", "Tool", false);
        install("com.example.vendor", "Vendor", true);
        install("com.example.old", "Old", false);
        SPUPEditDB.getInstance().insertGeli("com.example.old");
        memory(4L * 1024 * 1024, 1024);
        SPUPInView dial = launchAndScan();
        rooted();
        tapDial(dial, 1);
        SPUPUninstallList screen = open(SPUPUninstallList.class, nextStarted());
        ListView list = (ListView) screen.findViewById(R.id.uninstallListview);
        assertEquals(List.of("[Game, com.example.game]", "[Tool, com.example.tool]"), rows(list));

        click(row(list, "Tool"), R.id.uninstall_checkbox);
        press(screen, "隔离");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                app().getPackageManager().getApplicationEnabledSetting("com.example.tool"));
        assertEquals(List.of("com.example.old", "com.example.tool"), SPUPEditDB.getInstance().getGeliItem());
        assertEquals(List.of("[Game, com.example.game]"), rows(list));

        click(row(list, "Game"), R.id.ununinstall);
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.game", delete.getAction() + " " + delete.getData());
    }
}
