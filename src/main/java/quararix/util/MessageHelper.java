package quararix.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of a class from the properties resource of the same name.
 */
public class MessageHelper {

    private ResourceBundle bundle;

    private MessageHelper(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public static MessageHelper getInstance(Class<?> cls) {
        return new MessageHelper(ResourceBundle.getBundle(cls.getName()));
    }

    public String getMessage(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
