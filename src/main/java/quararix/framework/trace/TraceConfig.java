/*
 * Holds a trace's ID, a recording flag and a bounded list of recorded requests, trimmed
 * oldest-first as entries are added.
 */
package quararix.framework.trace;

import java.util.LinkedList;
import java.util.List;

public class TraceConfig {
	private long traceID;
	private boolean recording;
	private List<RequestInfo> script = new LinkedList<RequestInfo>();
	
	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public List<RequestInfo> getScript() {
		return script;
	}

	public void setScript(List<RequestInfo> script) {
		this.script = script;
	}

	public long getTraceID() {
		return traceID;
	}

	public void setTraceID(long traceID) {
		this.traceID = traceID;
	}

	public synchronized void add(RequestInfo info){
		// At 101 entries the oldest is dropped before appending, so the size stays capped at 101.
		if(script.size()>100)
			script.remove(0);
		script.add(info);
	}
}
