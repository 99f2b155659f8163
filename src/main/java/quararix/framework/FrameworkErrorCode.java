/*
 * Error codes for config and license file failures; each prints as a message looked up by its
 * constant name.
 */
package quararix.framework;

import quararix.util.MessageHelper;

public enum FrameworkErrorCode
{
    CONFIG_FILE_ERROR, 
    CONFIG_FILE_MISSING, 
    LICENSE_FILE_ERROR, 
    LICENSE_FILE_MISSING;
    private static final MessageHelper helper = MessageHelper.getInstance(FrameworkErrorCode.class);
    
    public String toString() { return helper.getMessage(name()); }

}
