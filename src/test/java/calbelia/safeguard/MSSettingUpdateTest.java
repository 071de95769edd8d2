package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The update rows of the settings screen, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class MSSettingUpdateTest {

    private MSSettingActivity settings;

    @Before
    public void online() {
        Net.wifi(true);
        StandInServer.start();
        StandInServer.release("2.0", 2, "1.新增骚扰拦截2.修复问题");
        StandInServer.suggestion(0);
        StandInServer.market(1);
        settings = Robolectric.buildActivity(MSSettingActivity.class).setup().get();
    }

    private Dialog check() throws Exception {
        return Net.clickForDialog(settings.findViewById(R.id.ms_update_item));
    }

    @Test
    public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Dialog dialog = check();
        assertEquals("2.0版本更新", ((TextView) dialog.findViewById(R.id.ms_versionup_title_txt)).getText().toString());
        assertEquals("更新内容：\n1.新增骚扰拦截\n2.修复问题",
                ((TextView) dialog.findViewById(R.id.version_content_txt)).getText().toString());
        dialog.findViewById(R.id.ms_layout_updateversion_agree).performClick();
        Intent install = Net.installer();
        assertTrue(install.getDataString().endsWith("/CalbeLia/Update1.apk"));
        assertArrayEquals(StandInServer.file("/down/CalbeLia.apk"), Net.fileOf(install));
        assertEquals("1", StandInServer.requests("masdkupdate.php").get(0).form.get("versioncode"));

        // the server goes down between the offer and the download: the code's own message
        dialog = check();
        StandInServer.stop();
        dialog.findViewById(R.id.ms_layout_updateversion_agree).performClick();
        Net.waitFor(() -> "新版本下载失败".equals(Net.toast()));
        // the server is back: the failed download does not end the checks
        StandInServer.start();
        dialog = check();
        assertNull(Net.toast());
        assertEquals("2.0版本更新", ((TextView) dialog.findViewById(R.id.ms_versionup_title_txt)).getText().toString());
    }
}
