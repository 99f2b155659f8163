/*
 * Keeps the current request and its session in per-thread slots between doStartRequest and
 * doEndRequest. Code on the same thread, such as UserService and SessionAppender, reaches them
 * through the shared first listener.
 */
package quararix.framework.rmi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import quararix.framework.IRequestListener;

/**
 * The framework's request listener: holds the current request and its session for the current thread.
 */
public class RequestListener implements IRequestListener {

    private static ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
    private static ThreadLocal<HttpSession> session = new ThreadLocal<HttpSession>();

    public void doStartRequest(HttpServletRequest request) {
        setRequest(request);
        // getSession() creates a session when none exists, so every dispatched call has one.
        setSession(request.getSession());
    }

    public void doEndRequest(HttpServletRequest request) {
        // Removing the values, rather than setting them to null, frees the slots before the thread
        // serves its next request.
        RequestListener.request.remove();
        session.remove();
    }

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public void setRequest(HttpServletRequest request) {
        RequestListener.request.set(request);
    }

    public HttpSession getSession() {
        return session.get();
    }

    public void setSession(HttpSession session) {
        RequestListener.session.set(session);
    }
}
