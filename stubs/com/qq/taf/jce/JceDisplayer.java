// Stand-in for the JCE library's JceDisplayer: writes a struct's fields as indented "name: value" lines.
package com.qq.taf.jce;

import java.util.Collection;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void name(String fieldName) {
        for (int i = 0; i < level; i++)
            sb.append('\t');
        if (fieldName != null)
            sb.append(fieldName).append(": ");
    }

    public JceDisplayer display(String s, String fieldName) {
        name(fieldName);
        sb.append(s).append('\n');
        return this;
    }

    public JceDisplayer display(Collection<?> c, String fieldName) {
        name(fieldName);
        if (c == null) {
            sb.append("null\n");
            return this;
        }
        sb.append(c.size()).append(", [\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Object o : c)
            inner.display(String.valueOf(o), null);
        name(null);
        sb.append("]\n");
        return this;
    }
}
