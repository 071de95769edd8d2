package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.PhoneData;

/** Job 3: the anti-harassment tab lists blocked SMS and calls; rows are deleted or put back in the inbox. */
@RunWith(RobolectricTestRunner.class)
public class AntiharassmentTabJobTest {

    static View row(ListView list, int i) {
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(i), i, i);
        return list.getChildAt(i);
    }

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
        assertTrue(texts.toString(), texts.contains("明天见") && texts.contains("13912345678"));
        assertTrue(texts.toString(), texts.contains("智能拦截（推荐）") && texts.contains("1"));

        tab.findViewById(R.id.radio_phone).performClick();
        ShadowLooper.idleMainLooper();
        texts = AppRun.texts(tab);
        assertTrue(texts.toString(), texts.contains("13300000001") && texts.contains("上海电信"));
        row(list, 0).findViewById(R.id.allow_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permitButton).performClick();
        assertEquals(0, AntiharassmentDbHelper.getInstance().getAllSpamIncall().size());
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());

        tab.findViewById(R.id.radio_message).performClick();
        row(list, 0).findViewById(R.id.more).performClick();
        ViewGroup menu = (ViewGroup) Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(2).performClick();
        assertEquals(0, AntiharassmentDbHelper.getInstance().getAllSpam().size());
        List<Map<String, Object>> inbox = PhoneData.rows(android.net.Uri.parse("content://sms/inbox"));
        assertEquals(1, inbox.size());
        assertEquals("13912345678 明天见", inbox.get(0).get("address") + " " + inbox.get(0).get("body"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
    }
}
