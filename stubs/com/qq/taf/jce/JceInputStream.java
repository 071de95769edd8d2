// Stand-in for the JCE library's JceInputStream: reads the tag/type/value fields that JceOutputStream writes.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JceInputStream {
    static final int INT1 = 0, INT2 = 1, INT4 = 2, INT8 = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6, STRING4 = 7,
            LIST = 9, ZERO_TAG = 12;

    private final ByteBuffer buf;
    private int type;
    private int tag;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    private void readHead() {
        int b = buf.get() & 0xFF;
        type = b & 15;
        tag = b >> 4;
        if (tag == 15)
            tag = buf.get() & 0xFF;
    }

    // Fields come in ascending tag order: stops at the wanted tag, or before a larger one.
    private boolean skipToTag(int wanted) {
        while (buf.hasRemaining()) {
            int pos = buf.position();
            readHead();
            if (tag == wanted)
                return true;
            if (tag > wanted) {
                buf.position(pos);
                return false;
            }
            skipField();
        }
        return false;
    }

    private void skip(int n) {
        buf.position(buf.position() + n);
    }

    private void skipField() {
        switch (type) {
        case INT1: skip(1); break;
        case INT2: skip(2); break;
        case INT4: case FLOAT: skip(4); break;
        case INT8: case DOUBLE: skip(8); break;
        case STRING1: skip(buf.get() & 0xFF); break;
        case STRING4: skip(buf.getInt()); break;
        case LIST:
            for (long n = readLong(0, true); n > 0; n--) {
                readHead();
                skipField();
            }
            break;
        case ZERO_TAG: break;
        default: throw new IllegalStateException("unsupported JCE type " + type);
        }
    }

    private static RuntimeException missing(int tag) {
        return new IllegalStateException("require field not exist, tag: " + tag);
    }

    public long readLong(int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required)
                throw missing(tag);
            return 0;
        }
        switch (type) {
        case ZERO_TAG: return 0;
        case INT1: return buf.get();
        case INT2: return buf.getShort();
        case INT4: return buf.getInt();
        case INT8: return buf.getLong();
        default: throw new IllegalStateException("type mismatch at tag " + tag);
        }
    }

    public String readString(int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required)
                throw missing(tag);
            return null;
        }
        int len;
        if (type == STRING1)
            len = buf.get() & 0xFF;
        else if (type == STRING4)
            len = buf.getInt();
        else
            throw new IllegalStateException("type mismatch at tag " + tag);
        byte[] b = new byte[len];
        buf.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // The sample tells the type to read; a list's first element gives the type of its elements.
    public Object read(Object sample, int tag, boolean required) {
        if (sample instanceof String)
            return readString(tag, required);
        if (sample instanceof Integer)
            return (int) readLong(tag, required);
        if (sample instanceof Long)
            return readLong(tag, required);
        if (sample instanceof List) {
            if (!skipToTag(tag)) {
                if (required)
                    throw missing(tag);
                return null;
            }
            if (type != LIST)
                throw new IllegalStateException("type mismatch at tag " + tag);
            Object element = ((List<?>) sample).get(0);
            ArrayList<Object> list = new ArrayList<Object>();
            for (long n = readLong(0, true); n > 0; n--)
                list.add(read(element, 0, true));
            return list;
        }
        throw new IllegalArgumentException("cannot decode " + sample);
    }
}
