package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import calbelia.safeguard.Net;

/**
 * The PC connector and the phone finder, on this machine only. MAPkgManager hands them the phone's
 * Wi-Fi address through intToIpB, whose bytes are among the literals the first commit left empty:
 * the tests hand them 127.0.0.1 instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MAPCConnectorTest {
    private static final byte[] LOCAL = {127, 0, 0, 1};

    private Socket socket;

    private MARDServiceThread server;

    /** Starts the connector on 127.0.0.1 and connects to it as the PC does. */
    private void connect() throws Exception {
        if (server == null) {
            server = new MARDServiceThread();
            server.SetServerIpAddress(LOCAL);
            server.start();
        }
        socket = null;
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket(InetAddress.getByAddress(LOCAL), 13363);
            } catch (ConnectException e) {
                assertTrue(i < 100);
                Thread.sleep(50);
            }
        }
        socket.setSoTimeout(5000);
    }

    private void stop() throws Exception {
        socket.close();
        server.StopServer();
        server.join(5000);
        assertFalse(server.isAlive());
    }

    private void send(String head, byte[] data) throws Exception {
        byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
        byte[] msg = Arrays.copyOf(h, h.length + data.length);
        System.arraycopy(data, 0, msg, h.length, data.length);
        socket.getOutputStream().write(msg);
        Thread.sleep(50);
    }

    private String say(String head, byte[] data) throws Exception {
        send(head, data);
        byte[] in = new byte[512];
        InputStream is = socket.getInputStream();
        int n = is.read(in);
        Thread.sleep(20);
        n += is.available() > 0 ? is.read(in, n, in.length - n) : 0;
        return new String(in, 0, n, StandardCharsets.ISO_8859_1);
    }

    private String say(String head) throws Exception {
        return say(head, new byte[0]);
    }

    private String frame(String key, int offset, int len, byte[] data) throws Exception {
        return say("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tKEYBUFFER:" + key + "\tOFFSET:" + offset
                + "\tFRAMELEN:" + len + "\t\n", data);
    }

    /** Asks to send an apk of size bytes; gives the key the phone answers with. */
    private String offer(int size) throws Exception {
        String ack = say("MA-SEND-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tgame.apk\tAPKSIZE:" + size + "\t1");
        String[] f = ack.split("\t");
        assertEquals(ack, "MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP ACK ClearToSend", f[0] + " " + f[1] + " " + f[3]);
        return f[2];
    }

    @Test
    public void pcSendsAnApkInFramesAndThePhoneInstallsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        connect();
        try {
            byte[] apk = "PK-apk-data".getBytes(StandardCharsets.ISO_8859_1);
            String key = offer(apk.length);
            assertEquals("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP\tACK\t0\t6", frame(key, 0, 6, Arrays.copyOf(apk, 6)));
            assertEquals("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP\tACK\t6\t5",
                    frame(key, 6, 5, Arrays.copyOfRange(apk, 6, 11)));
            assertEquals("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP\tACK\tSUCCESS",
                    say("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tKEYBUFFER:" + key + "\tTOTALSIZE:11"));
            Intent install = Net.installer();
            assertArrayEquals(apk, Net.fileOf(install));
        } finally {
            stop();
        }
    }

    @Test
    public void phoneRefusesBadHeadersSizesKeysAndFramesAndForgetsACancelledApk() throws Exception {
        connect();
        try {
            String nck = "MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP\tNCK\t";
            assertEquals(nck + "HeaderError", say("MA-SEND-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tAPKSIZE:10"));
            assertEquals(nck + "SizeError", say("MA-SEND-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tgame.apk\tAPKSIZE:0\t1"));
            String key = offer(10);
            String frameNck = "MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP\tNCK\t";
            assertEquals(frameNck + "KeyError", frame("no-such-key", 0, 2, new byte[2]));
            assertEquals(frameNck + "TotalSizeError", frame(key, 8, 5, new byte[5]));
            assertEquals(frameNck + "FrameDataError", frame(key, 0, 5, new byte[3]));
            assertEquals(frameNck + "HeaderError", say("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tKEYBUFFER:"
                    + key + "\tOFFSET:0\tFRAMELEN:2\n", new byte[2]));
            assertEquals("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP\tNCK\tRecvSizeError",
                    say("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tKEYBUFFER:" + key + "\tTOTALSIZE:10"));
            // a cancel and an unknown command get no answer: the next answer is the next request's
            send("MA-CANCEL-SEND-APK-INSTALL-PCTOOLS-PHONE\tPCTOOLS\tKEYBUFFER:" + key, new byte[0]);
            send("MA-HELLO-PHONE", new byte[0]);
            assertEquals(frameNck + "KeyError", frame(key, 0, 2, new byte[2]));

            // a PC that left is dropped; the next one is served
            socket.close();
            connect();
            offer(10);
        } finally {
            stop();
        }
    }

    @Test
    public void connectorIsNotStartedWithoutWifi() throws Exception {
        Net.wifi(false);
        assertFalse(MAPkgManager.getMAPkgManager().StartPCConnector());
        try {
            new Socket(InetAddress.getByAddress(LOCAL), 13363).close();
            fail("listening");
        } catch (ConnectException e) {
            // nothing listens
        }
    }

    @Test
    public void phoneFinderAnswersThePcThatLooksForIt() throws Exception {
        MAPhoneFinderService finder = new MAPhoneFinderService(RuntimeEnvironment.getApplication());
        finder.SetServiceIpAddress(LOCAL);
        finder.start();
        DatagramSocket pc = new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(LOCAL), 12346));
        pc.setSoTimeout(300);
        try {
            String answer = null;
            for (int i = 0; answer == null && i < 20; i++) {
                answer = ask(pc, "MA-PCTOOLS-FINDER-PHONE PCIP:127.0.0.1");
            }
            assertEquals("MA-PCTOOLS-CATCH-PHONE\tPHONEIP:127.0.0.1\tPHONEMODEL:" + Build.MODEL + "\tPHONERELVER:"
                    + Build.VERSION.RELEASE + "\tPHONEMANUFACTURER:" + Build.MANUFACTURER, answer);
            // no answer without a usable PC address, or to other messages
            assertNull(ask(pc, "MA-PCTOOLS-FINDER-PHONE PCIP:127.0.0.300"));
            assertNull(ask(pc, "MA-PCTOOLS-FINDER-PHONE"));
            assertNull(ask(pc, "HELLO PCIP:127.0.0.1"));
        } finally {
            pc.close();
            finder.StopService();
            finder.join(5000);
        }
        assertFalse(finder.isAlive());
    }

    /** Sends a message to the finder's port; gives its answer, or null when none comes. */
    private static String ask(DatagramSocket pc, String msg) throws Exception {
        byte[] b = msg.getBytes(StandardCharsets.ISO_8859_1);
        pc.send(new DatagramPacket(b, b.length, InetAddress.getByAddress(LOCAL), 12345));
        DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
        try {
            pc.receive(in);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1);
    }
}
