/*
 * Renders error pages: handle logs the exception and turns the code, status, exception class,
 * message and an HTML-formatted stack trace into template variables. It then runs the "error.html"
 * template from getErrStream through GxProcessor. The page is fully built before anything is sent,
 * so a failure while rendering can still be answered with a plain 501 instead. Subclasses supply
 * the error and source streams, and setServer must run first because the database comes from the
 * server.
 */
package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;
import eu.prideno.common.files.StringOutputStream;
import eu.prideno.common.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Generic handler for serving HTTP errors
 * 
 *
 */
public abstract class BaseErrorHandler implements ErrorHandlerIntf, DocumentStreamProvider {

	final Charset utf8 = Charset.forName("utf-8");

	String errorPath = "errors/";
	String sourcePath = "src/";

	BaseWebServer webServer;

	/**
	 * Set through setCompatibleContexts; until then getCompatibleStreamProvider returns null.
	 */
	protected PathMap compatiblePathMap;

	public void setCompatibleContexts(PathMap handlerPathMap) {
		this.compatiblePathMap = handlerPathMap;
	}

	protected abstract InputStream getErrStream(String filePath);

	@Override
	public abstract InputStream getSrcStream(String filePath);

	@Override
	public DocumentStreamProvider getCompatibleStreamProvider(String context) {
		if (compatiblePathMap == null)
			return null;
		GenericHandler stream_provider = compatiblePathMap.findStarting(context);
		if (stream_provider == null)
			return null;
		if (stream_provider instanceof DocumentStreamProvider)
			return (DocumentStreamProvider) stream_provider;
		return null;
	}

	@Override
	public void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException {
		// Joins code and status with a space; intError splits them again at the first space.
		intError(ex, "error.html", he, "" + code + " " + status, code, status);
	}

	private void intRenderFragment(GxProcessor gxp, String path, StringList output, DataValues data, boolean useSrcLocation)
			throws IOException {
		if (path.contains("__"))
			path = path.replaceFirst("__.*__", "");
		StringList http = new StringList();

		try (InputStream is = useSrcLocation?getSrcStream("fragment/" + path):getErrStream(path)) {
			if (is == null)
				throw new IOException("Fragment \"" + (useSrcLocation ? "fragment/" : "") + path + "\" does not exist");
			http.loadFromStream(is);
		}

		int i = 0;
		for (String line : http) {

			if (line.contains("@{") && line.contains("}"))
				line = gxp.renderData(line, data, path, i++);

			if (line.contains("@fragment:")) {
				intRenderFragment2(gxp, line, output, data);
			}
			output.add(line);
		}
	}

	private void intError(Exception ex, String htmlpath, BaseHttpExchange he, String code, int httpcode, String status)
			throws IOException {
		byte[] respdata = null;
		try {
			Throwable inner = ex.getCause();
			// For an ActionError whose cause is an Exception, the cause is logged instead of the
			// wrapper.
			if (ex instanceof ActionError && inner instanceof Exception)
				Log.error("Can't provide " + he.getDocument() + "(ActionError)", (Exception) inner);
			else
				Log.error("Can't provide " + he.getDocument(), ex);

			StringList respText = new StringList();

			DataValues data = new DataValues(null, he);

			String[] codes = code.split(" ", 2);

			code = codes[0];
			status = "";
			if (codes.length > 0)
				status = codes[1];

			// The group selects the page variant: "403" and "404" stay as they are, other 40x
			// codes such as "405" become "400", and everything else, such as "503", becomes "500".
			String group = "500";
			if (code.startsWith("403"))
				group = "403";
			else if (code.startsWith("404"))
				group = "404";
			else if (code.startsWith("40"))
				group = "400";

			data.put("error:code", code);
			data.put("error:group", group);
			data.put("error:status", status);

			data.put("error:class", ex.getClass().getName());

			String msg = ex.getMessage();
			data.put("error:msg", msg == null ? "No detailed exception message" : msg);

			StringList sl = new StringList();
			sl.setBreakLine("\n");

			try (StringOutputStream sos = new StringOutputStream(); PrintStream ps = new PrintStream(sos)) {
				ex.printStackTrace(ps);

				ps.flush();
				sl.setText(sos.getString());
			}
			for (int i = 0; i < sl.count(); i++) {
				String ln = sl.get(i);

				String trimmed = ln.trim();
				// Stack frames from these package prefixes are shown in bold; tabs become three
				// non-breaking spaces and line breaks become <br/>.
				if (trimmed.startsWith("eu.prideno") || trimmed.startsWith("bluem.") || trimmed.startsWith("dgs."))
					ln = "<strong>" + ln + "</strong>";

				ln = ln.replace("\t", "&nbsp;&nbsp;&nbsp;");
				sl.set(i, ln);
			}

			data.put("error:text", sl.getText().replace("\n", "<br/>"));

			StringList source = new StringList();
			try (InputStream is = getErrStream(htmlpath)) {

				source.loadFromStream(is);
			}

			new GxProcessor(data, he, null, "errorhtml", false).setDatabase(webServer.getDB()).setStreamProvider(this)
					.setDocumentNameForLogging("error-message").process(source, respText);
			respdata = respText.getText().getBytes(utf8);
			he.getResponseHeaders().put("content-type", "text/html");

		} catch (Exception e2) {
			Log.error(e2);
			// If rendering the page fails, the client gets a plain 501 instead of the original
			// code.
			he.sendResponse(501,
					"Internal server error experienced while delivering a formatted error message. See server logs for details");
			return;
		}
		// The status line uses the numeric code passed in and the status text split from the code
		// string.
		he.sendResponseHeaders(httpcode, status, respdata.length);
		try (OutputStream os = he.getResponseBody()) {
			os.write(respdata);
		}

	}

	private void intRenderFragment2(GxProcessor gxp, String line, StringList output, DataValues data)
			throws IOException {
		// Example: "x @fragment:footer.html; y" gives the text "@fragment:footer.html" and so the
		// file "footer.html"; without a ";" after the marker, substring throws
		// StringIndexOutOfBoundsException.
		int ih = line.indexOf("@fragment:");
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);
		String[] parts = text.split(":");
		String file = parts[1];

		intRenderFragment(gxp, file, output, data, true);
	}

	@Override
	public void setServer(BaseWebServer server) {

		webServer = server;

	}

}
