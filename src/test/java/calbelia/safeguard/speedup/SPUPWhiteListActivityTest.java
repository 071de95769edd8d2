package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPUPWhiteListActivityTest {

    @Test
    public void listsTheWhiteListAndMovesOutOrUninstallsItsApps() {
        install("com.example.chat", "Chat", false);
        install("com.example.game", "Game", false);
        SPUPEditDB.getInstance().insertIgnore("com.example.chat");
        SPUPEditDB.getInstance().insertIgnore("com.example.game");
        SPUPWhiteListActivity screen = open(SPUPWhiteListActivity.class, menu("白名单"));
        ListView list = (ListView) screen.findViewById(R.id.whitelistview);
        assertEquals(List.of("[Chat, com.example.chat]", "[Game, com.example.game]"), rows(list));

        click(row(list, "Chat"), R.id.white_checkbox);
        press(screen, "移出白名单");
        assertEquals(List.of("com.example.game"), SPUPEditDB.getInstance().getIgnoreItem());
        assertEquals(List.of("[Game, com.example.game]"), rows(list));

        click(row(list, "Game"), R.id.uninstall);
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.game", delete.getAction() + " " + delete.getData());
    }
}
