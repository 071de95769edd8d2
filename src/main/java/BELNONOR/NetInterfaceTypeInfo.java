/*
 * Holds a JCE-serializable record that pairs a type name with an optional list of key strings.
 * readFrom takes tag 0 as a required string and tag 1 as an optional list, and writeTo emits tag 0
 * every time but tag 1 only when the list is non-null, so a null list travels as an absent field.
 */
package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class NetInterfaceTypeInfo extends JceStruct
{
    /**
     * Prototype list shared by all instances, built on the first readFrom with one empty string so
     * the stream knows tag 1 holds strings.
     */
    static ArrayList<String> cache_keySet;

    public String typeName;
    public ArrayList<String> keySet;
    public NetInterfaceTypeInfo()
    {
        this.typeName = "";
        this.keySet = null;
        setTypeName(this.typeName);
        setKeySet(this.keySet);
    }

    /**
     * Returns the result of super.clone(), or null if cloning is refused and assertions are off.
     */
    public final Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert false;
        }
        return o;
    }

    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.typeName, "typeName");
        localJceDisplayer.display(this.keySet, "keySet");
    }

    /**
     * Two records are equal when both the name and the key list match under JceUtil.equals.
     */
    public final boolean equals(Object paramObject)
    {
        NetInterfaceTypeInfo localNetInterfaceTypeInfo = (NetInterfaceTypeInfo)paramObject;
        return (JceUtil.equals(this.typeName, localNetInterfaceTypeInfo.typeName)) && (JceUtil.equals(this.keySet, localNetInterfaceTypeInfo.keySet));
    }

    public final void readFrom(JceInputStream paramJceInputStream)
    {
        this.typeName = paramJceInputStream.readString(0, true);
        // Lazy setup of the shared prototype; later reads reuse it.
        if (cache_keySet == null)
        {
            cache_keySet = new ArrayList();
            cache_keySet.add("");
        }
        setKeySet((ArrayList)paramJceInputStream.read(cache_keySet, 1, false));
    }

    public final void setKeySet(ArrayList<String> paramArrayList)
    {
        this.keySet = paramArrayList;
    }

    public final void setTypeName(String paramString)
    {
        this.typeName = paramString;
    }

    public final void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.typeName, 0);
        // Omitting tag 1 for a null list matches readFrom, which reads that tag as not required.
        if (this.keySet != null)
            paramJceOutputStream.write(this.keySet, 1);
    }
}
