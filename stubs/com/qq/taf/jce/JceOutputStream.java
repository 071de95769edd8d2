// Stand-in for the JCE library's JceOutputStream: writes fields as a head byte (tag << 4 | type) and a value.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class JceOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void head(int type, int tag) {
        if (tag < 15) {
            out.write(tag << 4 | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void put(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--)
            out.write((int) (v >> (8 * i)));
    }

    public void write(long v, int tag) {
        if (v == 0) {
            head(JceInputStream.ZERO_TAG, tag);
        } else if (v == (byte) v) {
            head(JceInputStream.INT1, tag);
            put(v, 1);
        } else if (v == (short) v) {
            head(JceInputStream.INT2, tag);
            put(v, 2);
        } else if (v == (int) v) {
            head(JceInputStream.INT4, tag);
            put(v, 4);
        } else {
            head(JceInputStream.INT8, tag);
            put(v, 8);
        }
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > 255) {
            head(JceInputStream.STRING4, tag);
            put(b.length, 4);
        } else {
            head(JceInputStream.STRING1, tag);
            put(b.length, 1);
        }
        out.write(b, 0, b.length);
    }

    public void write(Collection<?> list, int tag) {
        head(JceInputStream.LIST, tag);
        write(list.size(), 0);
        for (Object o : list)
            write(o, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof String)
            write((String) o, tag);
        else if (o instanceof Collection)
            write((Collection<?>) o, tag);
        else if (o instanceof Integer || o instanceof Long)
            write(((Number) o).longValue(), tag);
        else
            throw new IllegalArgumentException("cannot encode " + o);
    }
}
