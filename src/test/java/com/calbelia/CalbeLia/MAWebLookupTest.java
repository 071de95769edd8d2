package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;

/** The weather look-up against the stand-in server, and the word look-up's dictionary page. */
@RunWith(RobolectricTestRunner.class)
public class MAWebLookupTest {
    private static final String WEATHER = "/Service.asmx/getWeatherbyCityName";

    private Activity open(Class<?> cls) throws Exception {
        return OldRun.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls.getName())));
    }

    private MAWhetherSearch search(String city) throws Exception {
        MAWhetherSearch w = (MAWhetherSearch) open(MAWhetherSearch.class);
        ((EditText) w.findViewById(R.id.edtWhetherSearch)).setText(city);
        w.findViewById(R.id.btnWhetherSearch).performClick();
        return w;
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", AppRun.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    @Test
    public void weatherOfACityForThreeDays() throws Exception {
        StandInServer.start();
        MAWhetherSearch w = search("北京");
        assertEquals("+北京+", Net.toast());
        ListView list = (ListView) w.findViewById(R.id.WhetherListView);
        Net.waitFor(() -> rows(list).size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("今天 晴 25℃/15℃ 北风3-4级", "明天 多云 22℃/14℃ 东风2级", "后天 小雨 18℃/12℃ 南风3级"),
                rows(list));
        WebView sky = (WebView) list.getAdapter().getView(1, null, list).findViewById(R.id.WhetherItemImage);
        assertEquals("http://www.ayandy.com/images/2.gif", Shadows.shadowOf(sky).getLastLoadedUrl());
        List<String> asked = new ArrayList<String>();
        for (StandInServer.Request r : StandInServer.requests(WEATHER)) {
            asked.add(r.host + " " + r.query);
        }
        String city = "theCityName=%E5%8C%97%E4%BA%AC&theDayFlag=";
        assertEquals(Arrays.asList("www.ayandy.com " + city + 1, "www.ayandy.com " + city + 2, "www.ayandy.com " + city + 3),
                asked);
    }

    @Test
    public void weatherNeedsACityAndTheNetwork() throws Exception {
        StandInServer.start();
        int asked = StandInServer.requests(WEATHER).size();
        search("");
        assertEquals("请输入要查询的城市", Net.toast());
        assertEquals(asked, StandInServer.requests(WEATHER).size());

        StandInServer.stop();
        try {
            MAWhetherSearch w = search("上海");
            TextView log = (TextView) w.findViewById(R.id.txtWhetherSearch);
            Net.waitFor(() -> log.getText().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("查询需要连接网络\n", log.getText().toString());
            assertEquals(0, rows((ListView) w.findViewById(R.id.WhetherListView)).size());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void wordIsLookedUpAndItsPageLinksPlayTheWordOrReloadIt() throws Exception {
        MAYouDaoWordSearch d = (MAYouDaoWordSearch) open(MAYouDaoWordSearch.class);
        WebView web = (WebView) d.findViewById(R.id.maYouDaowebview);
        ShadowWebView page = Shadows.shadowOf(web);
        d.findViewById(R.id.btnYouDaoSearch).performClick();
        assertNull(page.getLastLoadedUrl());

        ((EditText) d.findViewById(R.id.edtYouDaoWord)).setText("hello world");
        d.findViewById(R.id.btnYouDaoSearch).performClick();
        String definition = "http://dict.youdao.com/dp/dp?q=hello%20world&version=android_1.1&keyfrom=YOUR_KEYFROM";
        assertEquals(definition, page.getLastLoadedUrl());

        // the definition page's links: the word's sound, an example's sound (web addresses only),
        // and any other link brings the definition back
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "speech:hello"));
        assertEquals("http://dict.youdao.com/dictvoice?audio=hello%20world", Net.next().getDataString());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "audio:http://dict.youdao.com/s/1.mp3");
        assertEquals("http://dict.youdao.com/s/1.mp3", Net.next().getDataString());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "audio:file:///sdcard/x.mp3");
        assertNull(Net.next());
        web.loadUrl("about:blank");
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/ad");
        assertEquals(definition, page.getLastLoadedUrl());
        assertNull(Net.next());
    }
}
