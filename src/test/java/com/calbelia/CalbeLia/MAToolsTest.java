package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;

/** The older version's tool box: its tools grid, the number place lookup and the ticket call. */
@RunWith(RobolectricTestRunner.class)
public class MAToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The views of a class under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> cls) {
        List<T> out = new ArrayList<T>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }

    private Activity click(GridView grid, int position) throws Exception {
        grid.performItemClick(grid.getChildAt(position), position, position);
        return OldRun.start(Net.next());
    }

    @Test
    public void toolBoxOpensTheToolsWhoseNumberLookupAndTicketCallWork() throws Exception {
        Activity box = OldRun.start(new Intent().setComponent(new ComponentName(app, MAToolBoxs.class.getName())));
        assertEquals(Arrays.asList("安全资讯", "百宝箱"), OldRun.tabs(box));
        ((TabActivity) box).getTabHost().setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        GridView grid = all(box.findViewById(android.R.id.tabcontent), GridView.class).get(0);
        assertEquals(Arrays.asList("火车票抢拨", "号码归属地", "IP拨号", "精品推荐"), AppRun.texts(grid));

        Activity search = click(grid, 1);
        assertEquals(MANumberSearch.class, search.getClass());
        all(search.getWindow().getDecorView(), EditText.class).get(0).setText("139 1234 5678");
        all(search.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertTrue(AppRun.texts(search.getWindow().getDecorView()).contains("号码归属地 : 广东深圳移动"));

        // the booking line's number is among the literals the first commit left empty: the call
        // is placed, on the speaker as its ticked box says
        Activity ticket = click(grid, 0);
        assertEquals(MABuyTrainTicketActivity.class, ticket.getClass());
        ticket.findViewById(R.id.button1).performClick();
        assertEquals(Intent.ACTION_CALL, Net.next().getAction());
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(IPSettingScreen.class.getName(), Net.next().getComponent().getClassName());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent page = Net.next();
        assertEquals(MAHelpView.class.getName(), page.getComponent().getClassName());
        assertEquals("精品推荐", page.getStringExtra("xz_url_form_title"));
    }

    @Test
    public void placeOfANumberByServiceTableAreaCodeAndMobilePrefix() {
        MATelephoneZeraDBHelper area = MATelephoneZeraDBHelper.getDBHelper(app);
        String[][] cases = {
            {"10086", "中国移动客服"}, {"010-12345678", "北京"}, {"075512345678", "广东深圳"},
            {"+8613912345678", "广东深圳移动"}, {"13001234567", "北京联通"},
            // an IP dialing prefix is dropped, a mobile number dialled with a leading 0 is a mobile
            {"1795113912345678", "广东深圳移动"}, {"013912345678", "广东深圳移动"},
            {"4008001234", "服务号码"}, {"87654321", "本地号码"}, {"13812345678", "未知号码"},
            {"*21#", "未知号码"}, {"12a45", "未知号码"}, {"", "未知号码"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], area.getMobilephoneArea(c[0]));
        }
    }
}
