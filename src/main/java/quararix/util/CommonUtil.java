package quararix.util;

import javax.servlet.ServletContext;

public class CommonUtil {

    private static CommonUtil instance = new CommonUtil();

    public static CommonUtil getInstance() {
        return instance;
    }

    /**
     * One properties file can serve several web apps: a setting's key starts with the web app's
     * context path without its slash (ROOT for the root context), e.g. ROOT.configFile.
     */
    public String getConfigKeyName(ServletContext context, String name) {
        String path = context == null ? "" : context.getContextPath();
        if (path == null || path.length() <= 1)
            return "ROOT." + name;
        return path.substring(1) + "." + name;
    }
}
