/*
 * A two-part image name, namespace and key, joined by a dot into fullName. Keys derived from
 * content use the uppercase SHA-1 hex of the bytes as the namespace and the given name as the key.
 */
package app.model;

import java.security.MessageDigest;

public class ImageKey {
    public String namespace;
    public String key;
    public String fullName;
    public ImageKey(String namespace, String key) {
        super();
        this.namespace = namespace;
        this.key = key;
        this.fullName = this.namespace + "." + this.key;
    }

    /**
     * Uppercase digits, which match the pattern that isRemote checks.
     */
    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Each digest byte becomes two hex characters, high nibble first, so byte 0x3C gives "3C".
     * SHA-1 yields 20 bytes, so the namespace is 40 characters long. Any failure, including null
     * content, becomes a RuntimeException.
     */
    public static ImageKey fromSha1(byte[] content, String name) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            digest.update(content, 0, content.length);
            byte[] bytes = digest.digest();
            char[] hex = new char[2 * bytes.length];
            for (int i = 0; i < bytes.length; ++i) {
                int v = bytes[i] & 0xFF;
                hex[2 * i] = HEX_DIGITS[v >>> 4];
                hex[2 * i + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new ImageKey(new String(hex), name);
        } catch (Exception e) {
            throw new RuntimeException("Could not create SHA-1 digest");
        }
    }

    public static ImageKey fromBytes(byte[] content, String name) { return fromSha1(content, name); }

    /** Only SHA-1 keys (fromSha1) name attachment files; the tree makes no note keys. */
    public boolean isNote() { return false; }
    /**
     * True whenever the namespace is not exactly 40 uppercase hex characters, that is, not
     * produced by fromSha1.
     */
    public boolean isRemote() { return !namespace.matches("[0-9A-F]{40}"); }

    /**
     * Splits on every dot and keeps only the first two parts; with no dot, key is null and
     * fullName ends in ".null".
     */
    public static ImageKey parse(String fullName) {
        String[] parts = fullName.split("\\.");
        String namespace = parts[0];
        String key = parts.length > 1 ? parts[1] : null;
        return new ImageKey(namespace, key);
    }

    @Override
    public String toString() {
        return this.fullName;
    }
}
