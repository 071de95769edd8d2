package calbelia.safeguard.speedup;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import calbelia.safeguard.*;

/** The screens of the sliding menu: about with the licence, the tools box, share. */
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

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndLinksAndOpensTheLicence() throws Exception {
        MSAboutDetails about = open(MSAboutDetails.class);
        assertEquals("安全卫士  1.0", text(about, R.id.version_tv));
        about.findViewById(R.id.ms_about_sinatxt).performClick();
        assertEquals("http://weibo.com/guardteam", Net.next().getDataString());
        about.onListenceClick(null);
        MSUseLicense licence = Net.open(Net.next());
        byte[] raw = about.getResources().openRawResource(R.raw.msuserlicence).readAllBytes();
        assertEquals(new String(raw, "UTF-8"), text(licence, R.id.ms_uselicense));
    }

    @Test
    public void toolsBoxRowsOpenTheirScreens() {
        MSToolsBox box = open(MSToolsBox.class);
        assertEquals("AppLocker_Login", clicked(box, R.id.processlock_spup));
        assertEquals("MS_BuyTickets", clicked(box, R.id.phoneticket_spup));
        assertEquals("MS_TR_BackUp", clicked(box, R.id.phonebackups_spup));
        assertEquals("OutCallIPNumbers", clicked(box, R.id.ip_call));
    }

    /** The share notice the row opens, with its title and text; gives what its share button sends. */
    private static Intent shared(MSPlatformShare share, int row, String title) throws Exception {
        assertEquals("MSNoticeShare", clicked(share, row));
        Activity notice = Net.open(new Intent(share, MSNoticeShare.class));
        assertEquals("[" + title + ", " + share.getString(R.string.ma_shear_desc) + ", 分享]",
                AppRun.texts(notice.getWindow().getDecorView()).toString());
        notice.getWindow().getDecorView().getTouchables().get(1).performClick();
        return Net.next().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheTextToTheChosenPlatform() throws Exception {
        MSPlatformShare share = open(MSPlatformShare.class);
        String text = share.getString(R.string.ma_shear_desc);
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "ShareActivity";
        Shadows.shadowOf(share.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), wechat);
        Intent sent = shared(share, R.id.ms_toweixin, "分享到微信");
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.tencent.mm", sent.getPackage());
        assertNull(shared(share, R.id.ms_toqq, "分享到QQ").getPackage()); // not installed: any app that shares text
        share.findViewById(R.id.ms_tomsg).performClick();
        assertEquals(text, Net.next().getStringExtra("sms_body"));
    }
}
