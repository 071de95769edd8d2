package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPUPQuarantineListTest {

    @Test
    public void listsIsolatedAppsAndReEnablesOrUninstallsThem() throws Exception {
        install("com.example.tool", "Tool", false);
        install("com.example.game", "Game", false);
        GeliUtil.geli("com.example.tool", app());
        GeliUtil.geli("com.example.game", app());
        PackageManager pm = app().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("com.example.tool"));
        Intent intent = menu("隔离区");
        rooted();
        File log = new File("target/su-stub.log");
        long before = log.length();
        SPUPQuarantineList screen = open(SPUPQuarantineList.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.quarlistview);
        waitFor(() -> rows(list).size() == 2, 5000); // after "pm list package -d" through su
        String su = new String(Files.readAllBytes(log.toPath())).substring((int) before);
        assertTrue(su, su.contains("pm list package -d\n"));
        assertEquals(List.of("[Tool, com.example.tool]", "[Game, com.example.game]"), rows(list));

        click(row(list, "Tool"), R.id.quar_checkbox);
        press(screen, "移出隔离");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getApplicationEnabledSetting("com.example.tool"));
        assertEquals(List.of("com.example.game"), SPUPEditDB.getInstance().getGeliItem());
        assertEquals(List.of("[Game, com.example.game]"), rows(list));

        click(row(list, "Game"), R.id.uninstall);
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.game", delete.getAction() + " " + delete.getData());
    }
}
