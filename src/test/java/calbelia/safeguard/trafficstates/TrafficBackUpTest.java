package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.app.*;
import android.provider.*;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import calbelia.safeguard.*;
import calbelia.safeguard.speedup.*;
import com.calbelia.CalbeLia.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The tools box's phone backup saves the contacts to a file and puts them back. */
@RunWith(RobolectricTestRunner.class)
public class TrafficBackUpTest {

    @Test
    public void contactsGoToTheBackupFileAndComeBackFromIt() throws Exception {
        PhoneData.install("com.android.contacts");
        PhoneData.add(Phone.CONTENT_URI.toString(), Phone.DISPLAY_NAME, "张三", Phone.NUMBER, "13800000001");
        PhoneData.add(Phone.CONTENT_URI.toString(), Phone.DISPLAY_NAME, "李四", Phone.NUMBER, "13900000002");
        MSToolsBox box = Robolectric.buildActivity(MSToolsBox.class).setup().get();
        box.findViewById(R.id.phonebackups_spup).performClick();
        MS_TR_BackUp backup = Robolectric.buildActivity(MS_TR_BackUp.class, next(box)).setup().get();

        backup.findViewById(R.id.ms_tr_backup_btn_restore).performClick();
        assertEquals("还没有备份", ShadowToast.getTextOfLatestToast());
        backup.findViewById(R.id.ms_tr_backup_btn_backup).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        awaitToast("备份完成：联系人 2 个");
        assertTrue(!waiting.isShowing());

        PhoneData.rows(Phone.CONTENT_URI).clear();
        backup.findViewById(R.id.ms_tr_backup_btn_restore).performClick();
        awaitToast("恢复完成：联系人 2 个");
        List<Object> restored = new ArrayList<Object>();
        for (Map<String, Object> row : PhoneData.rows(ContactsContract.Data.CONTENT_URI)) {
            restored.add(row.get(ContactsContract.Data.DATA1));
        }
        assertEquals("[张三, 13800000001, 李四, 13900000002]", restored.toString());
    }

    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
