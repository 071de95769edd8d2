// Stand-in for the JCE library's JceStruct: base of the structs written and read as tag/type/value fields.
package com.qq.taf.jce;

public abstract class JceStruct implements Cloneable {
    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public abstract void display(StringBuilder sb, int level);
}
