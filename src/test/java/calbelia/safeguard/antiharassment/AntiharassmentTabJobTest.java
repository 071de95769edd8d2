package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import calbelia.safeguard.*;

/** The anti-harassment tab lists blocked SMS and calls; rows are deleted or put back in the inbox. */
@RunWith(RobolectricTestRunner.class)
public class AntiharassmentTabJobTest {

    @Test
    public void blockedSmsAndCallsAreListedByRadioAndRowsCanBeDeletedOrRestored() {
        PhoneData.install("com.android.contacts", "mms-sms", "sms", "call_log");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        SmsFilterJobTest.send(SmsFilterJobTest.sms("13912345678", "明天见"));
        AntiharassmentDbHelper.getInstance().insertSpamIncall("13300000001", "", 1);

        MainActivity main = AppRun.launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        View tab = (View) main.findViewById(R.id.radio_message).getParent().getParent();
        ListView list = (ListView) tab.findViewById(R.id.list);
        List<String> texts = AppRun.texts(tab);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("13912345678", "明天见", "智能拦截（推荐）", "1")));

        tab.findViewById(R.id.radio_phone).performClick();
        ShadowLooper.idleMainLooper();
        texts = AppRun.texts(tab);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("13300000001", "上海电信", "拦截黑名单、号码段和地区")));
        Screens.row(list, 0).findViewById(R.id.white_btn).performClick();
        android.app.Dialog white = ShadowDialog.getLatestDialog();
        ((EditText) white.findViewById(R.id.editView_num)).setText("13300000002"); // the number as the user edits it
        white.findViewById(R.id.addButton).performClick();
        assertTrue(MASMSFilter.getInstance().isNumberInWhite("13300000002"));
        Screens.row(list, 0).findViewById(R.id.allow_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permitButton).performClick();
        assertEquals(0, AntiharassmentDbHelper.getInstance().getAllSpamIncall().size());
        assertEquals(0, list.getCount());

        tab.findViewById(R.id.radio_message).performClick();
        Screens.row(list, 0).findViewById(R.id.more).performClick();
        ((ViewGroup) Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        assertEquals(0, AntiharassmentDbHelper.getInstance().getAllSpam().size());
        assertEquals(0, list.getCount());
        Map<String, Object> back = PhoneData.rows(Uri.parse("content://sms/inbox")).get(0);
        assertEquals("13912345678 明天见", back.get("address") + " " + back.get("body"));
    }
}
