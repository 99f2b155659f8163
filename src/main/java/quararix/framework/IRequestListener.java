/*
 * Callbacks that RMIServlet makes around each module call it dispatches.
 */
package quararix.framework;

import javax.servlet.http.HttpServletRequest;

public interface IRequestListener {

    void doStartRequest(HttpServletRequest request);

    void doEndRequest(HttpServletRequest request);
}
