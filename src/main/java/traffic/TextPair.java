/*
 * Holds a mutable pair of strings, a key and a value.
 */
package traffic;

public final class TextPair {
    public String key;
    public String value;
    public TextPair(int code, String key, String value) {
        this.key = key;
        this.value = value;
    }
}
