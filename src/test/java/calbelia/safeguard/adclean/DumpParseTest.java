package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.calbelia.CalbeLia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.AppRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdKit.ArtDexFile.class)
public class DumpParseTest {

    @After
    public void noDump() throws Exception {
        AdKit.dump(null);
    }

    @Test
    public void dumpGivesOneEntryPerRecordWithHexIdAndTheScreenLeavesOutSystemAndOwnOnes() throws Exception {
        AdKit.install("com.example.reader", "阅读器", new String[0]);
        AdKit.install("com.example.game", "游戏", new String[0]);
        AdKit.dump("Current Notification Manager state:\n  Notification List:\n" + AdKit.record("com.example.reader", 12, "...")
                + AdKit.record("com.example.reader", 12, "...") + AdKit.record("com.android.systemui", 2, "null")
                + AdKit.record("com.example.game", 3, "null") + AdKit.record("com.calbelia.CalbeLia", 1, "null")
                + "  Snoozed notifications:\n");

        Notification_interface screen = Robolectric.buildActivity(Notification_interface.class).setup().get();
        List<String> parsed = new ArrayList<String>();
        for (Map<String, String> m : screen.execadbshell()) {
            parsed.add(m.get("pkgname") + " " + m.get("notifiID") + " " + m.get("icon") + " " + m.get("txt"));
        }
        // the same record twice is one entry; the id is kept in hex ("0x" + id is cancelled)
        assertEquals("[com.example.reader c 2131230721 ..., com.android.systemui 2 2131230721 null, "
                + "com.example.game 3 2131230721 null, com.calbelia.CalbeLia 1 2131230721 null]", parsed.toString());

        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.notification_listview);
        assertEquals(2, list.getChildCount());
        assertEquals("[..., 来自：阅读器]", AppRun.texts(list.getChildAt(0)).toString());
        assertEquals("[null, 来自：游戏]", AppRun.texts(list.getChildAt(1)).toString());
    }
}
