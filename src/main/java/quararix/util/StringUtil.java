/*
 * Small static string helpers: an empty check, reading a whole stream into a string, and lookups
 * in the quararix.util.language bundle.
 */
package quararix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String readFromStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
        // only after all are read, so multi-byte characters split across buffers stay intact.
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toString(charset);
    }

    /**
     * The product's text for a key, from the quararix.util.language resource; the key itself where none is set.
     */
    public static String getLanguageValue(String key) {
        try {
            return ResourceBundle.getBundle("quararix.util.language").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
