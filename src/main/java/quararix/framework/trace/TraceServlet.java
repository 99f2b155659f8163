/*
 * Serves a per-session trace control page and exports recorded calls as XML. doGet and doPost
 * share one TraceConfig kept in the session, creating it on first use. A POST can clear the
 * recorded script, toggle recording or download it. Starting a recording takes the current time as
 * the trace ID and passes it to UUIDGenerator, while stopping resets that. The download path and
 * writeRequestList both go through writeScript, which streams the script as SAX events.
 */
package quararix.framework.trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.xml.sax.helpers.AttributesImpl;

import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

public class TraceServlet extends HttpServlet {
	private static final Logger logger = Logger.getLogger(TraceServlet.class);
	
	/**
	 * @param request
	 * @param response
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Each session keeps one TraceConfig under the "TraceConfig" key; creating it here lets
		// later POSTs and writeRequestList find it.
		TraceConfig tc = (TraceConfig) request.getSession().getAttribute("TraceConfig");
		if(tc == null){
			tc = new TraceConfig();
			request.getSession().setAttribute("TraceConfig", tc);
		}
		request.setAttribute("TraceConfigIsRecording", tc.isRecording());
		request.setAttribute("TraceConfigScriptSize", tc.getScript().size());
		response.setContentType("text/html; charset=UTF-8");
		request.getRequestDispatcher("/vision/trace.jsp").include(request, response);
		// With reload=true, which the POST sets after starting a recording, the page appends a
		// script that reloads it every five seconds, so the displayed script size keeps updating.
		if("true".equals(request.getParameter("reload"))){
			PrintWriter writer = response.getWriter();
			writer.println("<script>");
			writer.println("setTimeout('location.reload()', 5000);");
			writer.println("</script>");
		}
	}

	/**
	 * @param request
	 * @param response
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		TraceConfig tc = (TraceConfig) request.getSession().getAttribute("TraceConfig");
		if(tc == null){
			tc = new TraceConfig();
			request.getSession().setAttribute("TraceConfig", tc);
		}
		request.setAttribute("TraceConfigIsRecording", tc.isRecording());
		request.setAttribute("TraceConfigScriptSize", tc.getScript().size());
		// The clear, record and download parameters are checked separately in that order, so one
		// POST can combine them, and clearing always runs before a toggle.
		if (request.getParameter("clear") != null)
			tc.getScript().clear();
		
		if (request.getParameter("record") != null) {
			tc.setRecording(!tc.isRecording());
			if(tc.isRecording()){
				// The millisecond timestamp at which recording starts serves as the trace ID,
				// which is stored in the config and handed to UUIDGenerator; stopping passes false
				// with 0.
				long traceID = System.currentTimeMillis();
				tc.setTraceID(traceID);
				UUIDGenerator.setTrace(true,traceID);
			}else
				UUIDGenerator.setTrace(false,0);
			response.setContentType("text/html; charset=UTF-8");
			request.getRequestDispatcher("/vision/trace.jsp").include(request, response);
			// After the page, a script sends the browser back to the GET view: with reload=true
			// while recording, so it refreshes itself, or to the plain page once stopped.
			if(tc.isRecording()){
				PrintWriter writer = response.getWriter();
				writer.print("<script>");
				writer.print("location.href = 'trace?reload=true';");
				writer.print("</script>");
			} else {
				PrintWriter writer = response.getWriter();
				writer.print("<script>");
				writer.print("location.href = 'trace';");
				writer.print("</script>");
			}
		}
		if (request.getParameter("download") != null) {
			response.setContentType("application/xml");
			response.setHeader("Content-Disposition","attachment;filename=trace.xml");
			writeScript(request, tc, response.getOutputStream());
		}
	}

	/**
	 * Expects the session to already hold a TraceConfig from doGet or doPost, and writes the same
	 * XML as the download.
	 */
	public void writeRequestList(HttpServletRequest request, OutputStream os) {
		TraceConfig tc = (TraceConfig) request.getSession().getAttribute(
				"TraceConfig");
		writeScript(request, tc, os);
	}

	/**
	 * Builds a Script root carrying version, trace ID and the host, port and context path of the
	 * RMIServlet endpoint, then one Item per recorded call. Any exception is logged and not
	 * rethrown, so the stream may end partly written.
	 */
	private void writeScript(HttpServletRequest request, TraceConfig tc, OutputStream os){
		try{
		TransformerHandler handler = XmlUtility.newTransformerHandler(os);
		handler.startDocument();
		AttributesImpl attributes = new AttributesImpl();
		XmlUtility.addAttribute(attributes, "Version", "2.0");
		XmlUtility.addAttribute(attributes, "TraceID", Long.toString(tc.getTraceID()));
		XmlUtility.addAttribute(attributes, "Host", request.getServerName());
		XmlUtility.addAttribute(attributes, "Port", Integer.toString(request
				.getServerPort()));
		XmlUtility.addAttribute(attributes, "Servlet", request
				.getContextPath()
				+ "/vision/RMIServlet");
		handler.startElement("", "", "Script", attributes);
		SimpleDateFormat formatDateTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		for (RequestInfo info : tc.getScript()) {
			AttributesImpl itemAttributes = new AttributesImpl();
			// Entries without a class or method name are left out instead of being written with
			// missing attributes.
			if (info.getClassName() == null || info.getMethodName() == null)
				continue;
			XmlUtility.addAttribute(itemAttributes, "className", info
					.getClassName());
			XmlUtility.addAttribute(itemAttributes, "methodName", info
					.getMethodName());
			// Start and end are epoch milliseconds, formatted to millisecond precision in the
			// server's default time zone.
			XmlUtility.addAttribute(itemAttributes, "start", formatDateTime
					.format(new java.util.Date(info.getStart())));
			XmlUtility.addAttribute(itemAttributes, "end", formatDateTime
					.format(new java.util.Date(info.getEnd())));
			handler.startElement("", "", "Item", itemAttributes);
			handler.startElement("", "", "Params", new AttributesImpl());
			// The parameter and result strings are wrapped in CDATA sections, so markup inside
			// them is written without escaping.
			handler.startCDATA();
			handler.characters(info.getParams().toCharArray(), 0, info.getParams().length());
			handler.endCDATA();
			handler.endElement("", "", "Params");
			handler.startElement("", "", "Result", new AttributesImpl());
			handler.startCDATA();
			handler.characters(info.getResultString().toCharArray(), 0, info.getResultString().length());
			handler.endCDATA();
			handler.endElement("", "", "Result");
			handler.endElement("", "", "Item");
		}
		handler.endElement("", "", "Script");
		handler.endDocument();
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}
}
