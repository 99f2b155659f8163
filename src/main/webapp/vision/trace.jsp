<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Trace</title></head>
<body>
<p>Recording: ${TraceConfigIsRecording}</p>
<p>Recorded requests: ${TraceConfigScriptSize}</p>
<form method="post" action="trace">
    <input type="submit" name="record" value="${TraceConfigIsRecording ? 'Stop' : 'Record'}"/>
    <input type="submit" name="clear" value="Clear"/>
    <input type="submit" name="download" value="Download"/>
</form>
</body>
</html>
