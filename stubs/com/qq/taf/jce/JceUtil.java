// Stand-in for the JCE library's JceUtil: null-safe field comparison for the structs' equals.
package com.qq.taf.jce;

public final class JceUtil {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
