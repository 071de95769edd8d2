package calbelia.safeguard.speedup;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Map;

import calbelia.safeguard.Net;

@RunWith(RobolectricTestRunner.class)
public class MSFeedbackTest {

    private MSFeedback feedback;

    private void send(String content, String tel, String mail) {
        feedback = Robolectric.buildActivity(MSFeedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ms_feedback_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.ms_feedback_tel)).setText(tel);
        ((EditText) feedback.findViewById(R.id.ms_feedback_email)).setText(mail);
        feedback.findViewById(R.id.ms_feedback_btnsend).performClick();
    }

    @Test
    public void feedbackReachesTheServerAndIsThanked() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        send("拦截不到广告短信", "13912345678", "me@mail.example");
        assertTrue(feedback.isFinishing());
        Net.waitFor(() -> "反馈发送成功，谢谢！".equals(Net.toast()));
        Map<String, String> post = StandInServer.requests("ma_suggestion.php").get(0).form;
        assertEquals("拦截不到广告短信", post.get("suggestion_detail"));
        assertEquals("13912345678", post.get("phone_number"));
        assertEquals("me@mail.example", post.get("email"));
        assertEquals("MASecure", post.get("product"));
        assertEquals("1.0", post.get("client_version"));
    }

    @Test
    public void feedbackNeedsTextPhoneAndNetwork() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        send("", "13912345678", "");
        assertEquals("反馈内容不能为空", Net.toast());
        send("慢", "", "");
        assertEquals("联系电话不能为空", Net.toast());
        assertFalse(feedback.isFinishing());
        Net.wifi(false);
        send("慢", "13912345678", "");
        assertEquals("请先打开网络连接", Net.toast());
    }
}
