package BELNONOR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class NetInterfaceTypeInfoTest {

    private static NetInterfaceTypeInfo readBack(NetInterfaceTypeInfo info) {
        JceOutputStream out = new JceOutputStream();
        info.writeTo(out);
        NetInterfaceTypeInfo back = new NetInterfaceTypeInfo();
        back.readFrom(new JceInputStream(out.toByteArray()));
        return back;
    }

    @Test
    public void structReadsBackWhatItWrote() {
        NetInterfaceTypeInfo info = new NetInterfaceTypeInfo();
        info.setTypeName("wifi");
        info.setKeySet(new ArrayList<String>(Arrays.asList("wlan0", "eth0")));
        NetInterfaceTypeInfo back = readBack(info);
        assertEquals("wifi", back.typeName);
        assertEquals(Arrays.asList("wlan0", "eth0"), back.keySet);
        assertEquals(info, back);

        // the optional key set left out stays out
        info.setKeySet(null);
        assertNull(readBack(info).keySet);
    }
}
