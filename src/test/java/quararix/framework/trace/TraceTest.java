/*
 * Exercises request tracing. TraceServlet switches recording on and off, RMIServlet answers module
 * calls and appends each successful one to the session's TraceConfig script, and a download turns
 * the script into XML. The servlets share state only through the session, so every request here
 * uses the same mocked session.
 */
package quararix.framework.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import quararix.framework.Mocks;
import quararix.framework.rmi.RMIServlet;

public class TraceTest {

    /**
     * Shared by every request, so the TraceConfig created by one servlet call is seen by the next.
     */
    private HttpSession session = Mocks.session("trace");
    private StringWriter page = new StringWriter();
    private ByteArrayOutputStream download = new ByteArrayOutputStream();

    /** A POST in the session with the given parameters: name, value, name, value... */
    private HttpServletRequest post(String... params) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("POST");
        when(request.getSession()).thenReturn(session);
        when(request.getServerName()).thenReturn("localhost");
        when(request.getServerPort()).thenReturn(8080);
        when(request.getContextPath()).thenReturn("");
        when(request.getRequestDispatcher(anyString())).thenReturn(mock(RequestDispatcher.class));
        // Parameters come in name/value pairs; a parameter not given returns null from the mock.
        for (int i = 0; i < params.length; i += 2)
            when(request.getParameter(params[i])).thenReturn(params[i + 1]);
        return request;
    }

    private HttpServletResponse response() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Autoflush makes the servlet's text visible in page as soon as a println runs.
        when(response.getWriter()).thenReturn(new PrintWriter(page, true));
        // Bytes written to the output stream, such as the trace download, are collected in
        // download.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                download.write(b);
            }
        });
        return response;
    }

    private TraceConfig trace() {
        return (TraceConfig) session.getAttribute("TraceConfig");
    }

    @Test
    public void recordedCallsAreDownloadedAndCleared() throws Exception {
        TraceServlet traceServlet = new TraceServlet();
        RMIServlet rmiServlet = new RMIServlet();
        // Record creates the session's TraceConfig and starts recording; the reply page then
        // reloads the trace view.
        traceServlet.service(post("record", "Record"), response());
        assertTrue(trace().isRecording());
        assertTrue(page.toString().contains("location.href = 'trace?reload=true';"));

        // Calls UserService.logoutMsg with a JSON array of parameters, which is " - bye".
        rmiServlet.service(post("className", "UserService", "methodName", "logoutMsg", "params", "[\" - bye\"]"), response());
        // The method's result comes back as a JSON string that joins the session id and the
        // parameter.
        assertTrue(page.toString().endsWith("\"Logout of session trace - bye\""));
        // While recording is on, the successful call is stored as one script item.
        assertEquals(1, trace().getScript().size());

        traceServlet.service(post("download", "Download"), response());
        String xml = download.toString("UTF-8");
        // The header carries the trace id, the request's host and port, and a servlet path of
        // /vision/RMIServlet.
        assertTrue(xml, xml.contains("TraceID=\"" + trace().getTraceID() + "\" Host=\"localhost\" Port=\"8080\" Servlet=\"/vision/RMIServlet\""));
        assertTrue(xml, xml.contains("<Item className=\"UserService\" methodName=\"logoutMsg\""));
        assertTrue(xml, xml.contains("<Params><![CDATA[[\" - bye\"]]]></Params>"));
        // Parameters and result are kept verbatim inside CDATA sections.
        assertTrue(xml, xml.contains("<Result><![CDATA[\"Logout of session trace - bye\"]]></Result>"));

        // A single request can both clear the script and stop recording.
        traceServlet.service(post("clear", "Clear", "record", "Stop"), response());
        assertTrue(trace().getScript().isEmpty());
        assertFalse(trace().isRecording());
    }

    @Test
    public void unknownModuleIsAnsweredWithNotFoundAndNotRecorded() throws Exception {
        new TraceServlet().service(post("record", "Record"), response());
        HttpServletResponse response = response();
        // NoSuchService is not registered in RMIModule, so the servlet answers with an error.
        new RMIServlet().service(post("className", "NoSuchService", "methodName", "logoutMsg", "params", "[]"), response);
        verify(response).sendError(eq(404), anyString());
        // A failed call is not added to the script, even though recording is on.
        assertTrue(trace().getScript().isEmpty());
    }
}
