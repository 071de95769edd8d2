package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPUPReceiverTest {

    @Test
    public void removedPackageLeavesTheIgnoreAndIsolationTables() {
        SPUPEditDB db = SPUPEditDB.getInstance();
        db.insertIgnore("com.example.game");
        db.insertIgnore("com.example.chat");
        db.insertGeli("Com.Example.Game"); // names match whatever their case
        db.insertGeli("com.example.tool");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"));
        // Robolectric registers manifest receivers by action alone, so a broadcast with data never
        // reaches them through sendBroadcast; the receiver the manifest names for it gets it here.
        List<String> receivers = new java.util.ArrayList<String>();
        for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(removed, 0)) {
            receivers.add(r.activityInfo.name);
        }
        assertTrue(receivers.toString(), receivers.contains(SPUPReceiver.class.getName()));
        new SPUPReceiver().onReceive(app(), removed);
        assertEquals(List.of("com.example.chat"), db.getIgnoreItem());
        assertEquals(List.of("com.example.tool"), db.getGeliItem());

        // an update removes the old version with EXTRA_REPLACING and leaves the app installed
        new SPUPReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(List.of("com.example.chat"), db.getIgnoreItem());
    }
}
