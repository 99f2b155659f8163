/*
 * Provides a module method that RMIServlet can call by name as UserService.logoutMsg.
 */
package quararix.framework.rmi;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import quararix.framework.IModule;

public class UserService implements IModule {

    private static final Logger logger = Logger.getLogger(UserService.class);

    /**
     * Logs the logout of the current session, followed by the message.
     */
    public String logoutMsg(String msg) {
        // Reads the session that RMIServlet stored through the first listener; outside a
        // dispatched call it is null, and the text then says null.
        HttpSession session = ((RequestListener) RMIModule.getInstance().getRequestListeners().get(0)).getSession();
        String text = "Logout of session " + (session == null ? null : session.getId()) + msg;
        logger.info(text);
        return text;
    }
}
