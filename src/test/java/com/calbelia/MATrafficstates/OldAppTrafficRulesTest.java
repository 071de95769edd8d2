package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.content.*;
import android.content.pm.*;
import android.net.*;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.trafficstates.MS_TR_DateModify;
import calbelia.safeguard.trafficstates.MS_TR_MAFlowPerUID;
import calbelia.safeguard.trafficstates.TrafficKit;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** With the protection service off the app receivers do nothing; a reinstalled app keeps its one row and its bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficKit.UidTraffic.class)
public class OldAppTrafficRulesTest {

    @Test
    public void protectionOffLeavesTheTablesAndAReinstallKeepsTheRow() throws Exception {
        assertEquals(Collections.emptyList(), rows());
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.game";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.uid = 10077;
        Shadows.shadowOf(app().getPackageManager()).installPackage(p);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        TrafficKit.UidTraffic.BYTES.put(10077, 2 * MB);

        MAGlobolSettings.setMaSecureServiceOn(false);
        deliver(PackageReciver.class, added);
        assertEquals(Collections.emptyList(), rows());
        MAGlobolSettings.setMaSecureServiceOn(true);
        deliver(PackageReciver.class, added);
        MAGlobolSettings.setMaSecureServiceOn(false);
        deliver(ShutDownReciver.class, new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(Arrays.asList(0L), rows());

        MAGlobolSettings.setMaSecureServiceOn(true);
        deliver(ShutDownReciver.class, new Intent(Intent.ACTION_SHUTDOWN));
        deliver(PackageReciver.class, added);
        assertEquals(Arrays.asList(2 * MB), rows());
    }

    @Test
    public void savedUidsAreReadBackOnceEach() {
        DataModify data = DataModify.getInstance(app());
        data.deleteTempAll();
        data.insertIntoTempTable(10077, "com.example.game", 0);
        data.insertIntoTempTable(10078, "com.example.map", 0);
        List<String> read = new ArrayList<String>();
        for (MAFlowPerUID u : data.getUIDArrayTemp()) {
            read.add(u.uid + " " + u.packageNameString);
        }
        assertEquals(Arrays.asList("10077 com.example.game", "10078 com.example.map"), read);
    }

    private static List<Long> rows() {
        List<Long> use = new ArrayList<Long>();
        for (MS_TR_MAFlowPerUID u : MS_TR_DateModify.getInstance().getMobileFromUID()) {
            if (u.uid == 10077) {
                use.add(u.uidFlow);
            }
        }
        return use;
    }
}
