package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.PhoneData;

/** Job 5 (call side): the call settings and their area, number-segment and time screens. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsJobTest {
    static boolean blocks(String number) {
        return MASMSFilter.getInstance().isBlockNumber(number);
    }

    static void select(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachEditIsStoredAndChangesWhatTheCallFilterBlocks() {
        PhoneData.install("com.android.contacts");
        Activity settings = Screens.open(PhoneSettingActivity.class);
        String unknown = settings.getString(R.string.antiharassment_unkownnum);

        settings.findViewById(R.id.phone_filter_item).performClick();
        assertFalse(MASMSFilter.getInstance().isInCallRunning());
        settings.findViewById(R.id.phone_filter_item).performClick();
        assertTrue(MASMSFilter.getInstance().isInCallRunning());
        assertFalse(blocks(unknown));
        settings.findViewById(R.id.phone_unknow_item).performClick();
        assertTrue(blocks(unknown));
        Screens.choose(settings, R.id.phone_block_role_item, 1);
        assertTrue(blocks("13600000000"));
        Screens.choose(settings, R.id.phone_block_role_item, 0);
        assertFalse(blocks("13600000000"));

        // an area picked by province and city
        Activity areas = Screens.tapAndOpen(settings, R.id.custom_area_item);
        areas.findViewById(R.id.add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        select((Spinner) d.findViewById(R.id.sp_area_province1), "广东");
        select((Spinner) d.findViewById(R.id.sp_area_city1), "深圳");
        d.findViewById(R.id.addButton).performClick();
        assertEquals("广东 深圳", AppRun.texts(Screens.row(areas, 0)).get(0));
        assertTrue(blocks("13912345678"));
        assertFalse(blocks("13812345678"));
        Screens.row(areas, 0).findViewById(R.id.del_btn).performClick();
        assertFalse(blocks("13912345678"));

        // number segments: empty and duplicate refused
        Activity segments = Screens.tapAndOpen(settings, R.id.custom_num_item);
        Screens.add(segments, "");
        Screens.add(segments, "170");
        Screens.add(segments, "170");
        assertEquals(segments.getString(R.string.antiharassment_num_seg_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AntiharassmentDbHelper.getInstance().getIncallFilterNumSegs().size());
        assertTrue(blocks("17012345678"));

        // a whole-day window given the rule "block all calls"
        Activity times = Screens.tapAndOpen(settings, R.id.custom_time_item);
        times.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addButton).performClick();
        ListView list = (ListView) times.findViewById(R.id.list);
        Screens.row(times, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 4, 4);
        assertEquals("[00:00 -- 23:59, 拦截所有来电]", AppRun.texts(Screens.row(times, 0)).subList(0, 2).toString());
        AntiharassmentDbHelper.getInstance().isIncallFilterWorking(12, 0);
        assertTrue(blocks("13600000000"));
    }
}
