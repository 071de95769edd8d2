package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import calbelia.safeguard.*;

/** The SMS settings' rules: no repeated keyword or segment, no clashing time, a delete needs a ticked row. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsRulesTest {

    @Test
    public void repeatsAndClashesAreRefusedAndOnlyTickedRowsAreDeleted() throws Exception {
        Activity keywords = OldRun.start(new Intent().setClass(OldPhone.app(), MASmsFilterKeywordSetting.class));
        ListView words = (ListView) keywords.findViewById(R.id.ma_filter_keyword_list_sms);
        for (String w : new String[] {"中奖", "中奖", "贷款"}) {
            keywords.findViewById(R.id.btn_keyword_add).performClick();
            OldPhone.enter(w);
        }
        assertEquals("该关键词已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("中奖", "贷款"), AppRun.texts(words));
        keywords.findViewById(R.id.btn_keyword_delete).performClick();
        TextView nothing = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("没有选中任何项目", nothing.getText().toString());
        OldPhone.enter();
        assertEquals(Arrays.asList("中奖", "贷款"), AppRun.texts(words));
        OldPhone.tap(words, 0);
        keywords.findViewById(R.id.btn_keyword_delete).performClick();
        OldPhone.enter();
        assertEquals(Arrays.asList("贷款"), AppRun.texts(words));

        Activity segments = OldRun.start(new Intent().setClass(OldPhone.app(), MASmsFilterNumSegSetting.class));
        for (String n : new String[] {"170", "170"}) {
            segments.findViewById(R.id.btn_numSeg_add_sms).performClick();
            OldPhone.enter(n);
        }
        assertEquals("该号码段已存在", ShadowToast.getTextOfLatestToast());
        ListView segs = (ListView) segments.findViewById(R.id.ma_filter_number_seg_list_sms);
        assertEquals(Arrays.asList("170"), AppRun.texts(segs));
        OldPhone.tap(segs, 0);
        segments.findViewById(R.id.btn_numSeg_delete_sms).performClick();
        OldPhone.enter();
        assertEquals(Arrays.asList(), AppRun.texts(segs));

        // 09:00-10:00 inside the stored 08:00-12:00 clashes
        Activity times = OldRun.start(new Intent().setClass(OldPhone.app(), MaSmsFilterTimeSetting.class));
        int[][] ranges = {{8, 12}, {9, 10}};
        for (int[] r : ranges) {
            times.findViewById(R.id.btn_time_add_sms).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((TimePicker) d.findViewById(R.id.tp_time_start)).setHour(r[0]);
            ((TimePicker) d.findViewById(R.id.tp_time_end)).setHour(r[1]);
            OldPhone.enter();
        }
        assertEquals("时间段与已有的冲突，添加失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MASMSDbHelper.getDBHelper(times).getSmsFilterRunningTimeList().size());
    }
}
