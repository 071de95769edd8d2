package com.calbelia.DoWorkAsRoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's su shell (MASafeGuard opens it) against the phone's su stand-in, which runs nothing. */
@RunWith(RobolectricTestRunner.class)
public class SUDOTest {

    @Test
    public void commandGoesToSuAndItsOutputComesBack() throws Exception {
        assertTrue(SUDO.haveRoot());
        SUDO sudo = SUDO.getInstance();
        sudo.sudo("echo ready");
        assertEquals("ready\n", sudo.getSudoResult());
        sudo.sudo("pm disable com.example.ads");
        assertEquals("", sudo.getSudoResult());
        String log = new String(Files.readAllBytes(new File(System.getenv("SU_STUB_LOG")).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("pm disable com.example.ads\n"));
        sudo.closeSUDO();
    }
}
