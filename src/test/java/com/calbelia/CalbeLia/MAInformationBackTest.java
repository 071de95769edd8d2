package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;

/** The main grid's feedback screen posting to the feedback server (the stand-in, through the pom's proxy setting). */
@RunWith(RobolectricTestRunner.class)
public class MAInformationBackTest {

    private static Activity send(String text, String phone, String mail) throws Exception {
        Activity a = OldRun.start(new Intent(RuntimeEnvironment.getApplication(), MAInformationBack.class));
        ((EditText) a.findViewById(R.id.et1)).setText(text);
        ((EditText) a.findViewById(R.id.et_phone_back)).setText(phone);
        ((EditText) a.findViewById(R.id.et3)).setText(mail);
        a.findViewById(R.id.bt1).performClick();
        return a;
    }

    private static Map<String, String> last() {
        List<StandInServer.Request> posts = StandInServer.requests("ma_suggestion.php");
        return posts.get(posts.size() - 1).form;
    }

    @Test
    public void feedbackIsPostedAndThanked() throws Exception {
        AppRun.runStartedServices();
        Net.wifi(true);
        StandInServer.start();
        assertTrue(send("来电拦截不到", "13912345678", "me@mail.example").isFinishing());
        Net.waitFor(() -> "反馈已发送，谢谢".equals(Net.toast()));
        Map<String, String> post = last();
        assertEquals("来电拦截不到", post.get("suggestion_detail"));
        assertEquals("13912345678", post.get("phone_number"));
        assertEquals("me@mail.example", post.get("email"));
        assertEquals("MASecure", post.get("product"));
        assertEquals("1.0", post.get("client_version"));
    }

    @Test
    public void feedbackNeedsTextPhoneAndNetwork_andShortPhoneOrMailAreSentAsPlaceholders() throws Exception {
        AppRun.runStartedServices();
        Net.wifi(true);
        StandInServer.start();
        int before = StandInServer.requests("ma_suggestion.php").size();
        assertFalse(send("", "13912345678", "").isFinishing());
        assertEquals("意见不能为空", Net.toast());
        assertFalse(send("慢", "", "").isFinishing());
        assertEquals("联系电话不能为空", Net.toast());
        Net.wifi(false);
        assertFalse(send("慢", "13912345678", "").isFinishing());
        assertEquals("网络未连接，请检查网络", Net.toast());
        assertEquals(before, StandInServer.requests("ma_suggestion.php").size());

        Net.wifi(true);
        send("慢", "12345", "a@");
        Net.waitFor(() -> StandInServer.requests("ma_suggestion.php").size() > before);
        Map<String, String> post = last();
        assertEquals("123", post.get("phone_number"));
        assertEquals("www", post.get("email"));
    }
}
