package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.*;
import android.widget.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import calbelia.safeguard.*;

/** The call settings and their area, number-segment and time screens. */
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
        assertEquals("[广东 深圳, 删除]", AppRun.texts(Screens.row(areas, 0)).toString());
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
        assertTrue(blocks("17012345678"));

        // a whole-day window with the rule "block all calls"
        Activity times = Screens.tapAndOpen(settings, R.id.custom_time_item);
        times.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addButton).performClick();
        Screens.row((ListView) times.findViewById(R.id.list), 0);
        Screens.pick(4);
        assertEquals("[00:00 -- 23:59, 拦截所有来电, 删除]", AppRun.texts(Screens.row(times, 0)).toString());
        AntiharassmentDbHelper.getInstance().isIncallFilterWorking(12, 0);
        assertTrue(blocks("13600000000"));
    }
}
