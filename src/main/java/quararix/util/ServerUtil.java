/*
 * Returns the constant product name to any caller.
 */
package quararix.util;

public class ServerUtil {

    public static String getProductName() {
        return "Quararix";
    }
}
