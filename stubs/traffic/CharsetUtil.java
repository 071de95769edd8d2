// Stand-in for the security SDK's CharsetUtil: decodes page bytes in the charset the page names, else UTF-8.
package traffic;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CharsetUtil {
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9._-]+)", Pattern.CASE_INSENSITIVE);

    public static String decode(byte[] bytes) {
        Matcher m = CHARSET.matcher(new String(bytes, Charset.forName("ISO-8859-1")));
        Charset cs = Charset.forName("UTF-8");
        if (m.find() && Charset.isSupported(m.group(1)))
            cs = Charset.forName(m.group(1));
        return new String(bytes, cs);
    }
}
