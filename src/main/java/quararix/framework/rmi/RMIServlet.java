/*
 * Dispatches an HTTP call to a module method by reflection, picking the module by className and a
 * public method named methodName whose parameter count equals the length of the params JSON array.
 * The first request listener brackets the call, and doCommit runs after it whether or not it
 * failed. A recording TraceConfig in the session receives a RequestInfo with the timings and the
 * JSON result.
 */
package quararix.framework.rmi;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import quararix.framework.IModule;
import quararix.framework.IRequestListener;
import quararix.framework.trace.RequestInfo;
import quararix.framework.trace.TraceConfig;

/**
 * Calls the method methodName of the module className registered in RMIModule with the arguments of
 * the JSON array params, and writes its result back as JSON; the session's recording TraceConfig gets the call.
 */
public class RMIServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger(RMIServlet.class);

    /**
     * GET is handled exactly as POST, so the parameters may also come from the query string.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // This must run before the first getParameter, or the encoding does not apply to form
        // bodies.
        request.setCharacterEncoding("UTF-8");
        String className = request.getParameter("className");
        String methodName = request.getParameter("methodName");
        String params = request.getParameter("params");
        if (params == null)
            params = "[]";
        // For example, params ["a",2] gives a two-element list, which matches a two-parameter
        // method; malformed JSON throws here, before any lookup.
        List<Object> args = new JSONArray(params).toList();
        IModule module = className == null ? null : RMIModule.getInstance().getModules().get(className);
        Method method = null;
        if (module != null) {
            for (Method m : module.getClass().getMethods()) {
                // Overloads with equal parameter counts are not told apart, and the last one that
                // getMethods lists wins.
                if (m.getName().equals(methodName) && m.getParameterTypes().length == args.size())
                    method = m;
            }
        }
        if (method == null) {
            String error = "Unknown module or method: " + className + "." + methodName;
            logger.warn(error);
            response.sendError(HttpServletResponse.SC_NOT_FOUND, error);
            return;
        }
        RequestInfo info = new RequestInfo();
        info.setStart(System.currentTimeMillis());
        // Only the first listener, the RequestListener that RMIModule registers, is called, so the
        // module can read the session through it.
        IRequestListener listener = RMIModule.getInstance().getRequestListeners().get(0);
        Object result;
        listener.doStartRequest(request);
        try {
            result = method.invoke(module, args.toArray());
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            RMIModule.getInstance().doCommit();
            listener.doEndRequest(request);
        }
        info.setEnd(System.currentTimeMillis());
        String resultString = JSONObject.valueToString(result);
        TraceConfig tc = (TraceConfig) request.getSession().getAttribute("TraceConfig");
        if (tc != null && tc.isRecording()) {
            info.setClassName(className);
            info.setMethodName(methodName);
            info.setParams(params);
            info.setResultString(resultString);
            tc.add(info);
        }
        response.setContentType("application/json; charset=UTF-8");
        response.getWriter().print(resultString);
    }
}
