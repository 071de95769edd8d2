package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.os.*;
import android.webkit.*;
import com.google.android.mms.pdu.*;
import java.io.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/**
 * Job: a retrieved MMS opens in MMSShowActivity (the spam MMS list's "show", which hands it the
 * retrieve-conf PDU): its parts go to a folder on the SD card and the page lists them in the
 * smil's order; the folder goes when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MMSShowJobTest {

    private static PduPart part(String type, String id, String data) {
        PduPart p = new PduPart();
        p.setContentType(type.getBytes());
        p.setContentId(id.getBytes());
        p.setContentLocation(id.getBytes());
        p.setData(data.getBytes());
        return p;
    }

    @Test
    public void partsArePagedInSmilOrderTextEncodedAndFolderRemovedOnClose() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RetrieveConf mms = new RetrieveConf();
        mms.setTransactionId("T1".getBytes());
        mms.setDate(1700000000L);
        mms.setFrom(new EncodedStringValue("13912345678"));
        mms.setContentType("application/vnd.wap.multipart.related".getBytes());
        PduBody body = new PduBody();
        body.addPart(part("application/smil", "<s>", "<body><par dur=\"5000ms\"><text src=\"t1.txt\"/></par>"
                + "<par dur=\"5000ms\"><img src=\"cid:img1.jpg\"/></par></body>"));
        body.addPart(part("image/jpeg", "<img1.jpg>", "JPEG"));
        body.addPart(part("image/jpeg", "<../out.jpg>", "OUT"));
        body.addPart(part("text/plain", "<t1.txt>", "a<b\rc"));
        mms.setBody(body);
        byte[] pdu = new PduComposer(RuntimeEnvironment.getApplication(), mms).make();

        ActivityController<MMSShowActivity> c = Robolectric.buildActivity(MMSShowActivity.class,
                new Intent().putExtra("retrievePduByte", pdu)).setup();
        WebView web = c.get().findViewById(R.id.webView);
        for (int i = 0; i < 100 && Shadows.shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "1700000000");
        assertEquals("file://" + dir + "/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8");
        int text = page.indexOf("a&lt;b<br/>\r\nc<br/><br/>");
        assertTrue(page, text > 0 && page.indexOf("<img src='img1.jpg'></img>") > text);
        assertEquals("JPEG", new String(Files.readAllBytes(new File(dir, "img1.jpg").toPath())));
        assertFalse(new File(dir.getParentFile(), "out.jpg").exists());

        c.pause().stop().destroy();
        assertFalse(dir.exists());
    }
}
