package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The number password's two entries, and the forgotten-password questions. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerLoginRulesTest {

    private static void next(AppLocker_NumChoose a, String toast) {
        a.findViewById(R.id.num_nextbtn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberEntriesMustMatchAndTheSecurityQuestionsReopenTheSetup() throws Exception {
        AppLocker_NumChoose set = open(AppLocker_NumChoose.class);
        next(set, "密码不能为空");
        type(set, "129", NUM);
        set.findViewById(R.id.num_btnb).performClick();
        next(set, "请再输入一次密码");
        type(set, "13", NUM);
        next(set, "两次密码不一致，请重新输入");
        type(set, "12", NUM);
        next(set, "请再输入一次密码");
        assertNull(started(set));
        type(set, "12", NUM);
        next(set, "密码设置成功");
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(set));

        AppLocker_Login login = open(AppLocker_Login.class);
        login.findViewById(R.id.num_findpasswordback).performClick();
        assertEquals("尚未设置密保问题", ShadowToast.getTextOfLatestToast());

        AppLocker_AppLockerActivity list = openList();
        list.findViewById(R.id.launcher_imgbtn).performClick();
        PopupWindow menu = Shadows.shadowOf(AppLockerSteps.app()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(1).findViewById(R.id.tv_item).performClick();
        Dialog questions = ShadowDialog.getLatestDialog();
        ((EditText) questions.findViewById(R.id.dialog2_etext1)).setText("张华");
        ((EditText) questions.findViewById(R.id.dialog2_etext2)).setText("北京");
        questions.findViewById(R.id.dialog2_btn).performClick();
        assertEquals("请选择两个密保问题", ShadowToast.getTextOfLatestToast());
        ((Spinner) questions.findViewById(R.id.dialog2_spinner1)).setSelection(1);
        ((Spinner) questions.findViewById(R.id.dialog2_spinner2)).setSelection(2);
        ShadowLooper.idleMainLooper();
        questions.findViewById(R.id.dialog2_btn).performClick();
        assertEquals("密保问题设置成功", ShadowToast.getTextOfLatestToast());

        login = open(AppLocker_Login.class);
        login.findViewById(R.id.num_findpasswordback).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您母亲的名字是？", ((TextView) ask.findViewById(R.id.dialog3_text1)).getText().toString());
        assertEquals("您的出生地是？", ((TextView) ask.findViewById(R.id.dialog3_text2)).getText().toString());
        ((EditText) ask.findViewById(R.id.dialog3_etext1)).setText("张华");
        ((EditText) ask.findViewById(R.id.dialog3_etext2)).setText("上海");
        ask.findViewById(R.id.dialog3_btn).performClick();
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        ((EditText) ask.findViewById(R.id.dialog3_etext2)).setText("北京");
        ask.findViewById(R.id.dialog3_btn).performClick();
        assertEquals("答案正确，请重新设置密码", ShadowToast.getTextOfLatestToast());
        assertEquals(AppLocker_ChooseActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }
}
