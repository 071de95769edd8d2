package calbelia.safeguard.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;

/** The screens of the sliding menu: about with the licence, the tools box, hot apps, share. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static String clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        String name = Net.next().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Test
    public void aboutShowsVersionAndLinksAndOpensTheLicence() throws Exception {
        MSAboutDetails about = open(MSAboutDetails.class);
        assertEquals("安全卫士  1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        about.findViewById(R.id.ms_about_sinatxt).performClick();
        assertEquals("http://weibo.com/guardteam", Net.next().getDataString());
        about.findViewById(R.id.ms_about_phonetxt).performClick();
        assertEquals("tel:4000000000", Net.next().getDataString());
        about.onListenceClick(null);
        MSUseLicense licence = Net.open(Net.next());
        InputStream raw = about.getResources().openRawResource(R.raw.msuserlicence);
        assertEquals(new String(raw.readAllBytes(), "UTF-8"),
                ((TextView) licence.findViewById(R.id.ms_uselicense)).getText().toString());
    }

    @Test
    public void toolsBoxRowsOpenTheirScreens() {
        MSToolsBox box = open(MSToolsBox.class);
        assertEquals("AppLocker_Login", clicked(box, R.id.processlock_spup));
        assertEquals("MS_BuyTickets", clicked(box, R.id.phoneticket_spup));
        assertEquals("MS_TR_BackUp", clicked(box, R.id.phonebackups_spup));
        assertEquals("OutCallIPNumbers", clicked(box, R.id.ip_call));
    }

    @Test
    public void hotAppsShowsThePageItIsGiven() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MSHotApps.class);
        i.putExtra("ms_hotappstitle", "热门应用").putExtra("ms_hotappstitle_url", "http://sta.vendor.example/sdk/index.php");
        MSHotApps hot = Robolectric.buildActivity(MSHotApps.class, i).setup().get();
        assertEquals("热门应用", hot.getTitle().toString());
        WebView page = (WebView) hot.findViewById(R.id.ms_hotapps_webview);
        assertEquals("http://sta.vendor.example/sdk/index.php", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheTextToTheChosenPlatform() throws Exception {
        MSPlatformShare share = open(MSPlatformShare.class);
        String text = share.getString(R.string.ma_shear_desc);
        assertEquals("MSNoticeShare", clicked(share, R.id.ms_toweixin));
        // WeChat installed: the text goes to it
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm");
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new android.content.pm.ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "ShareActivity";
        Shadows.shadowOf(share.getPackageManager()).addResolveInfoForIntent(send, wechat);
        Activity notice = Net.open(new Intent(share, MSNoticeShare.class));
        assertEquals("[分享到微信, " + text + ", 分享]", AppRun.texts(notice.getWindow().getDecorView()).toString());
        Intent chooser = shareFrom(notice);
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.tencent.mm", sent.getPackage());
        // QQ not installed: any app that shares text
        assertEquals("MSNoticeShare", clicked(share, R.id.ms_toqq));
        assertNull(((Intent) shareFrom(Net.open(new Intent(share, MSNoticeShare.class)))
                .getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        share.findViewById(R.id.ms_tomsg).performClick();
        assertEquals(text, Net.next().getStringExtra("sms_body"));
    }

    private static Intent shareFrom(Activity notice) {
        for (android.view.View v : notice.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button) {
                v.performClick();
            }
        }
        return Net.next();
    }
}
