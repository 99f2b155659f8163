/*
 * A plain holder for one traced call, filled by RMIServlet and kept in a TraceConfig.
 */
package quararix.framework.trace;

/**
 * One call that the trace recorded: the module and method called, its params and result, its start and end.
 */
public class RequestInfo {

    private String className;
    private String methodName;
    /**
     * The raw JSON array text as sent, or [] when the request had none.
     */
    private String params;
    private String resultString;
    /**
     * Milliseconds from System.currentTimeMillis, set just before the listener starts the call.
     */
    private long start;
    /**
     * Set only after a successful call, so end minus start is the call's duration, including the
     * listener and commit work.
     */
    private long end;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
