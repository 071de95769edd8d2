package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caller-area lookup: mobile segments, area codes, IP prefixes and service numbers. */
@RunWith(RobolectricTestRunner.class)
public class AreaRulesTest {

    @Test
    public void numbersAreLookedUpByTheirSegmentAreaCodeOrServiceTable() {
        MATelephoneAreaDBHelper area = MATelephoneAreaDBHelper.getDBHelper(RuntimeEnvironment.getApplication());
        String unknown = RuntimeEnvironment.getApplication().getString(com.calbelia.CalbeLia.R.string.antiharassment_unkownnum);
        assertEquals("北京移动", area.getMobilephoneZera("+86 138-0000-1234"));
        assertEquals("广东深圳移动", area.getMobilephoneZera("013912345678"));
        assertEquals("广东深圳移动", area.getMobilephoneZera("1795113912345678"));
        assertEquals("广东深圳", area.getMobilephoneZera("075583765566"));
        assertEquals("北京", area.getMobilephoneZera("01062345678"));
        assertEquals("中国移动客服", area.getMobilephoneZera("10086"));
        assertEquals(unknown, area.getMobilephoneZera("13512345678"));
        assertEquals(unknown, area.getMobilephoneZera("*#06#"));
    }
}
