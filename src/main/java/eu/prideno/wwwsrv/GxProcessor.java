package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.DatabaseConnection;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Processes Gx statements in DGW web pages.
 */
public class GxProcessor {

	private final BaseHttpExchange he;
	private final DataValues data;
	private final BaseSession session;
	private final BaseWebServer webServer;
	private final String path;

	private final boolean designMode;

	private String documentNameForLogging = null;
	private String baseAddress;
	private DatabaseConnection db = null;

	private StringList output;
	private DocumentStreamProvider streamProvider = null;

	/**
	 * Creates a new GxProcessor instance using basic parameters.<br>
	 * This odd constructor is usually used for "single line" data dictionary GxProcessor
	 * and db-less modes.
	 *
	 * @param data    dictionary where in-process application data is stored
	 */
	public GxProcessor(DataValues data) {
		this(data, null, null, null, null, null, false);
	}

	/**
	 * Creates a new GxProcessor instance using basic parameters.<br>
	 * The web server, base address and design mode are taken from the
	 * BaseHttpExchange, which must not be null.
	 *
	 * @param data     dictionary where in-process application data is stored
	 * @param he       active Http connection that is responsible for sending a response
	 * @param session  active user session to work with
	 * @param path     current document relative path (relative to document root)
	 * @param besignMode ignored; the design mode of the exchange's web server is used
	 */
	public GxProcessor(DataValues data, BaseHttpExchange he, BaseSession session, String path,
		boolean besignMode) {
		this(data, he, session, path, he.getWebServer(), he.getWebServer().getAddrBase(), he.getWebServer().designMode);
	}

	private GxProcessor(DataValues data, BaseHttpExchange he, BaseSession session, String path,
		BaseWebServer webServer, String baseAddress, boolean designMode) {
		this.data = data;
		this.he = he;
		this.session = session;
		this.path = path;
		this.webServer = webServer;
		this.designMode = designMode;
		this.baseAddress = baseAddress;

		if (this.baseAddress == null) {
			this.baseAddress = "/";
		}
	}

	/**
	 * A document name to be used in logging.<br>
	 * This method is usually used for "single line" data dictionary GxProcessor and db-less modes.
	 *
	 * @param documentNameForLogging document name to be used in logging warnings and errors
	 * @return this GxProcessor instance
	 */
	public GxProcessor setDocumentNameForLogging(String documentNameForLogging) {
		this.documentNameForLogging = documentNameForLogging;
		return this;
	}

	/**
	 * Sets a new "current" document provider. This is useful for processing gx
	 * content when several returns into same tree structure.
	 *
	 * @param streamProvider a new stream provider
	 * @return this GxProcessor instance
	 */
	public GxProcessor setStreamProvider(DocumentStreamProvider streamProvider) {
		this.streamProvider = streamProvider;
		return this;
	}

	/**
	 * Specifies database connection that is to be used for this GxProcessor.
	 *
	 * @param db database object to use
	 * @return this GxProcessor instance
	 */
	public GxProcessor setDatabase(DatabaseConnection db) {
		this.db = db;
		return this;
	}

	/**
	 * Processes module (a template) and produces final document.
	 *
	 * @param source    the source document (template)
	 * @param output    gx processor output
	 * @throws Exception general error
	 */
	public void process(StringList source, StringList output) throws Exception {
		this.output = output;
		renderGxModule(source, null, null, path, 0);
	}

	/**
	 * Renders module structure using available data.
	 *
	 * @param module       the source module
	 * @param content      optional content that is main part of layouts
	 * @param repeaterData optional data that is available from current data repeater
	 * @param currentFile  name of the file that is being processed
	 * @param currentLine  position in the source file that is being processed
	 * @throws Exception general error
	 */
	private void renderGxModule(StringList module, List<StringList> content, RepeaterData repeaterData, String currentFile, int currentLine)
		throws Exception {
		try {

			ArrayList<Boolean> ifAllowed = new ArrayList<>();
			ArrayList<Boolean> outerHidden = new ArrayList<>();
			boolean contentHidden = false;

			int repeaterStack = 0;
			StringList aggregatorRecord = null;
			StringList aggregatorWhenEmpty = null;

			StringList repeaterRecord = null;
			StringList repeaterWhenEmpty = null;

			StringList sql = null;

			StringList sqlAction = null;
			StringList sqlActionMessage = null;

			int moduleLineNumber = 0;
			for (String l : module) {
				moduleLineNumber++;

				// Lines recorded for a block that is rendered later keep their own @else and @endif.
				boolean recording = repeaterRecord != null || aggregatorRecord != null || sqlAction != null;
				if (!recording && ifAllowed.size() > 0 && (l.contains("@ieelse;") || l.contains("@else;"))) {
					contentHidden = outerHidden.get(outerHidden.size() - 1) || ifAllowed.get(ifAllowed.size() - 1);
					continue;
				}

				if (!recording && ifAllowed.size() > 0 && (l.contains("@endif;") || l.contains("@ieend;"))) {
					ifAllowed.remove(ifAllowed.size() - 1);
					contentHidden = outerHidden.remove(outerHidden.size() - 1);
					continue;
				}

				if (contentHidden) {
					if ((l.contains("@if-exists:") || l.contains("@if ")) && l.contains(";")) {
						ifAllowed.add(false);
						outerHidden.add(true);
					}
					continue;
				}

				if (repeaterRecord != null) {
					if (l.contains("@rend;")) {
						if (repeaterStack == 0) {
							repeaterRecord.get(0);
							executeRepeater(content, repeaterRecord, repeaterWhenEmpty, currentFile, moduleLineNumber);
							repeaterWhenEmpty = null;
							repeaterRecord = null;
							continue;
						} else {
							repeaterStack--;
							repeaterRecord.add(l);
							continue;
						}
					}

					if (repeaterWhenEmpty != null && repeaterStack == 0) {
						repeaterWhenEmpty.add(l);
						continue;
					}

					if (l.contains("@relse;") && repeaterStack == 0) {
						repeaterWhenEmpty = new StringList();
						continue;
					}

					if (l.contains("@repeat:")) {
						repeaterStack++;
					}

					repeaterRecord.add(l);
					continue;
				}

				if (aggregatorRecord != null) {
					if (l.contains("@aend;")) {
						executeAggregator(content, aggregatorRecord, aggregatorWhenEmpty, currentFile, moduleLineNumber);
						aggregatorWhenEmpty = null;
						aggregatorRecord = null;
						continue;
					}

					if (aggregatorWhenEmpty != null) {
						aggregatorWhenEmpty.add(l);
						continue;
					}

					if (l.contains("@aelse;")) {
						aggregatorWhenEmpty = new StringList();
						continue;
					}

					aggregatorRecord.add(l);
					continue;
				}

				if (sql != null) {
					if (l.contains("@send;")) {
						executeSql(sql, content, repeaterData, currentFile, moduleLineNumber);
						sql = null;
						continue;
					}
					sql.add(l);
					continue;
				}

				if (sqlAction != null) {
					if (l.contains("@message;")) {
						sqlActionMessage = new StringList();
						continue;
					}
					if (l.contains("@saend;")) {
						defineSqlAction(sqlAction, sqlActionMessage, content, repeaterData, currentFile, moduleLineNumber);
						sqlAction = null;
						sqlActionMessage = null;
						continue;
					}
					if (sqlActionMessage != null) {
						sqlActionMessage.add(l);
						continue;
					}
					sqlAction.add(l);
					continue;
				}

				if (l.contains("~/")) {
					l = l.replace("~/", baseAddress);
				}

				if (l.contains("@{") && l.contains("}")) {
					l = renderData(l, data, repeaterData, currentFile, currentLine);
				}

				if (l.contains("@")) {
					if (l.contains(";")) {
						if (l.contains("@session:")) {
							checkSession(l);
							continue;
						}

						if (l.contains("@aggregate:")) {
							if (aggregatorRecord != null) throw new IOException("previous '@aggregate' block left opened. Use '@aend'");
							aggregatorRecord = new StringList();
							aggregatorRecord.add(l);
							continue;
						}

						if (l.contains("@repeat:")) {
							if (repeaterRecord != null) throw new IOException("previous '@repeat' block left opened. Use '@rend'");
							repeaterRecord = new StringList();
							repeaterRecord.add(l);
							continue;
						}

						if (l.contains("@if-exists:")) {
							contentHidden = !executeIfExistsBlock(l);
							ifAllowed.add(!contentHidden);
							outerHidden.add(false);
							continue;
						}

						if (l.contains("@if ")) {
							contentHidden = !executeIfBlock(l);
							ifAllowed.add(!contentHidden);
							outerHidden.add(false);
							continue;
						}

						if (l.contains("@import")) {
							processImports(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@showdata;")) {
							debugShowData(true);
							continue;
						}

						if (l.contains("@logdata;")) {
							debugShowData(false);
							continue;
						}

						if (l.contains("@sqlfile:")) {
							executeSqlFile(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@sql:")) {
							sql = new StringList();
							sql.add(l);
							continue;
						}

						if (l.contains("@sact:")) {
							sqlAction = new StringList();
							sqlAction.add(l);
							continue;
						}

						if (l.contains("@fragment:")) {
							renderFragment(l, content, repeaterData);
							continue;
						}

						if (l.contains("@jsfragment:")) {
							renderJavaScriptFragment(l, content, repeaterData);
							continue;
						}


						if (l.contains("@content;")) {
							if (content != null && !content.isEmpty()) {
								renderGxModule(content.remove(0), content, repeaterData, currentFile, moduleLineNumber);
							}
							continue;
						}

						if (l.contains("@inline:")) {
							renderInline(l, content, repeaterData);
							continue;
						}

						if (l.contains("@layout:")) {
							if (content == null) content = new ArrayList<>();
							content.add(0, module);
							renderLayout(l, content, moduleLineNumber);
							return;
						}

						if (l.contains("@type")) {
							processType(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@disposition")) {
							processDisposition(l, currentFile, moduleLineNumber);
							continue;
						}

						output.add(l);
					} else {
						if (l.contains("@handler")) {
							processFragmentHandler(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@data")) {
							processDataHandler(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@validate")) {
							processDataValidator(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@set")) {
							processDataSetter(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@persist")) {
							processDataPersistence(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@permission")) {
							checkPermission(l);
							continue;
						}

						if (l.contains("@import")) {
							processImports(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@type")) {
							processType(l, currentFile, moduleLineNumber);
							continue;
						}

						if (l.contains("@disposition")) {
							processDisposition(l, currentFile, moduleLineNumber);
							continue;
						}

						output.add(l);
					}
				} else {
					output.add(l);
				}
			}

			if (repeaterRecord != null) throw new IOException("'@repeat' block left opened. Use '@rend'");
			if (ifAllowed.size() > 0) throw new IOException("'@if-exists' or '@if' block left opened. Use '@endif'");
			if (sql != null) throw new IOException("'@sql' block left opened. Use '@send'");

		} catch (Exception ex) {
			throw ex;
		}
	}

	private void debugShowData(boolean emit) {
		if (!designMode) return;

		if (emit) {
			BaseHttpExchange bhe = needExchange();
			DebugDataOverlay.process(bhe, data);
		} else {
			System.out.println("#### Available data dictionary ####");
			data.forEach((k, v) -> System.out.println(k + "=" + v));
			System.out.println("###################################");
		}
	}

	/**
	 * Executes a data repeater statement including @repeat and @rend statements. Available as:<br>
	 * "@repeat:context;", record and "@rend;"
	 *
	 * @param content     optional content that is main part of layouts
	 * @param repeater    repeater content
	 * @param repeaterEmpty optional content in case that no records are provided in this context
	 * @param currentFile name of the file that is being processed
	 * @param currentLine position in the file that is being processed
	 * @throws Exception
	 */
	private void executeRepeater(List<StringList> content, StringList repeater, StringList repeaterEmpty, String currentFile, int currentLine) throws Exception {
		String p = repeater.get(0);
		repeater.remove(0);

		int ih = p.indexOf("@repeat:");
		int ie = p.indexOf(";", ih);
		String text = p.substring(ih, ie);

		String[] parts = text.split(":");
		String scope = parts[1];

		if (!data.containsKey(scope + ":$$count")) {
			String message = "Data scope '" + scope + "' was not provided.";
			Log.error(message + " - " + documentNameForLogging);
			logClientWarning(currentFile, currentLine, data, message);
			return;
		}

		int count = Integer.parseInt(data.get(scope + ":$$count"));

		RepeaterData rd = new RepeaterData(0, scope);
		if (count == 0) {
			if (repeaterEmpty != null) {
				renderGxModule(repeaterEmpty, content, rd, currentFile, currentLine);
			}
			return;
		}
		for (int n = 0; n < count; n++) {
			rd.row = n;
			renderGxModule(repeater, content, rd, currentFile, currentLine);
		}
	}

	/**
	 * Executes a data aggregator statement including @aggregate and @aend statements. Available as:<br>
	 * "@aggregate:context;", record and "@aend;"
	 *
	 * @param content     optional content that is main part of layouts
	 * @param aggregator  aggregator content
	 * @param aggregatorEmpty optional content in case that no records are provided in this context
	 * @param currentFile name of the file that is being processed
	 * @param currentLine position in the file that is being processed
	 * @throws Exception
	 */
	private void executeAggregator(List<StringList> content, StringList aggregator, StringList aggregatorEmpty, String currentFile, int currentLine) throws Exception {
		String p = aggregator.get(0);
		aggregator.remove(0);
		if (aggregator.count() == 0) return;

		int ih = p.indexOf("@aggregate:");
		int ie = p.indexOf(";", ih);
		String text = p.substring(ih, ie);

		String[] parts = text.split(":");
		String scope = parts[1];

		if (!data.containsKey(scope + ":$$count")) {
			String message = "Data scope '" + scope + "' was not provided.";
			Log.error(message + " - " + documentNameForLogging);
			logClientWarning(currentFile, currentLine, data, message);
			return;
		}

		int count = Integer.parseInt(data.get(scope + ":$$count"));

		RepeaterData rd = new RepeaterData(-1, scope);
		if (count == 0) {
			if (aggregatorEmpty != null) {
				renderGxModule(aggregatorEmpty, content, rd, currentFile, currentLine);
			}
			return;
		}
		renderGxModule(aggregator, content, rd, currentFile, currentLine);
	}

	/**
	 * Executes an IF EXISTS testing statement including @if-exists: to @endif statements. Available
	 * as:<br>
	 * "@if-exists:expr1;", record, optional "@ieelse;", optional record and "@endif;"
	 *
	 * @param line   line of @if-exists: block statement
	 * @throws Exception general error
	 */
	private boolean executeIfExistsBlock(String line) throws Exception {
		String ifexists = "@if-exists:";

		int ih = line.indexOf(ifexists) + ifexists.length();
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		return (data.get(text) != null && !data.get(text).isEmpty()
			|| (data.containsKey(text + ":0") && data.get(text + ":0") != null && !data.get(text + ":0").isEmpty())
			|| data.containsKey(text + ":$$count")
		);
	}

	/**
	 * Executes an IF testing statement including @if: to @endif statements. Available
	 * as:<br>
	 * "@if expr1==expr2;", record, optional "@ieelse;", optional record and "@endif;"
	 *
	 * @param line   line of @if: block statement
	 * @throws Exception general error
	 */
	private boolean executeIfBlock(String line) throws Exception {
		String ifPrefix = "@if ";

		int ih = line.indexOf(ifPrefix) + ifPrefix.length();
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		boolean result = false;
		String[] ors = text.split("\\|\\|");

		for(String or: ors) {

			String[] tokens = or.trim().split("==");

			if (tokens.length != 2) return false;

			String a = tokens[0].trim();
			String b = tokens[1].trim();

			if (a.startsWith("'") && a.length() >= 2) a = a.substring(1, a.length() - 1);
			if (b.startsWith("'") && b.length() >= 2) b = b.substring(1, b.length() - 1);

			result |= a.equalsIgnoreCase(b);
		}
		return result;
	}

	/**
	 * Executes an SQL preprocesing statement including @sql: and @send; statements. Available as:<br>
	 * "@sql:scope;", record and "@send;"
	 *
	 * @param sql    SQL commands and optional features
	 * @param content     optional content that is main part of layouts
	 * @param repeaterData optional data that is available from current data repeater
	 * @param currentFile name of the file that is being processed
	 * @param currentLine position in the file that is being processed
	 * @throws Exception
	 */
	private void executeSql(StringList sql, List<StringList> content, RepeaterData repeaterData, String currentFile, int currentLine) throws Exception {
		String p = sql.get(0);
		sql.remove(0);
		if (sql.count() == 0) return;

		int ih = p.indexOf("@sql:");
		int ie = p.indexOf(";", ih);
		String text = p.substring(ih, ie);

		String[] parts = text.split(":");
		String scope = parts[1];

		boolean noCache = false;
		if (scope.contains("!")) {
			noCache = true;
			scope = scope.replace("!", "");
		}

		StringList sqlToExecute = new StringList();

		StringList originalOutput = output;
		try {
			output = sqlToExecute;
			renderGxModule(sql, content, repeaterData, currentFile, currentLine);
		} finally {
			output = originalOutput;
		}

		Object cacheObj = getViewObject(scope);
		Recordset rs;
		if (noCache || cacheObj == null || !(cacheObj instanceof Recordset)) {
			try {
				rs = db.executeQuery(sqlToExecute.getText());
			} catch (Exception ex) {
				String message = "Error while executing inline sql for scope '" + scope + "' - " + ex.getMessage();
				Log.error(message + " - " + documentNameForLogging, ex);
				logClientWarning(currentFile, currentLine, data, message);
				rs = null;
			}
		} else {
			rs = (Recordset) cacheObj;
		}

		BaseCodeHandler.provideRecordsetData(rs, scope, data);
	}

	/**
	 * Executes an SQL action storage statement including @sact: and @saend; statements. Available as:<br>
	 * "@sact:scope;", action, optional feedback message specification and "@saend;"
	 * Feedback message is stored using following statments:<br>
	 * "@message;", actual message text and "@saend;"
	 *
	 * @param sqla    SQL commands to store
	 * @param message feedback message text
	 * @param content optional content that is main part of layouts
	 * @param repeaterData optional data that is available from current data repeater
	 * @param currentFile name of the file that is being processed
	 * @param currentLine position in the file that is being processed
	 * @throws Exception
	 */
	private void defineSqlAction(StringList sqla, StringList message, List<StringList> content, RepeaterData repeaterData, String currentFile, int currentLine) throws Exception {
		String p = sqla.get(0);
		sqla.remove(0);
		if (sqla.count() == 0) return;

		int ih = p.indexOf("@sact:");
		int ie = p.indexOf(";", ih);
		String text = p.substring(ih, ie);

		String[] parts = text.split(":");
		String scope = parts[1];

		if (webServer == null) {
			Log.warning("No web server available to store sql action for scope \"" + scope + "\"");
			return;
		}

		data.put("sact:" + scope, webServer.storeSqlAction(path, sqla, message, scope));
	}

	/**
	 * Executes an SQL prepared statement with values for data dictionary scope defined as
	 * following:<br>
	 * @sqlfile:scope:query_file_name:param1:param2...;
	 *
	 * @param l   line of @sqlfile: statement
	 */
	private void executeSqlFile(String l, String currentFile, int currentLine) {
		int ih = l.indexOf("@sqlfile:");
		int ie = l.indexOf(";", ih);
		String text = l.substring(ih, ie);

		String[] parts = text.split(":");
		String scope = parts[1];
		String function = parts[2];

		Object cacheObj = getViewObject(scope);
		Recordset rs;
		if (cacheObj == null || !(cacheObj instanceof Recordset)) {
			try {
				ArrayList<String> strings = new ArrayList<>();
				for (int i = 3; i < parts.length; i++) {
					strings.add(parts[i]);
				}

				rs = db.executeQueryFile(function, strings.toArray());
				setViewObject(scope, rs);
			} catch (Exception ex) {
				String message = "Error while executing sql file for scope '" + scope + "' - " + ex.getMessage();
				Log.error(message + " - " + documentNameForLogging, ex);
				logClientWarning(currentFile, currentLine, data, message);
				rs = null;
			}
		} else {
			rs = (Recordset) cacheObj;
		}

		BaseCodeHandler.provideRecordsetData(rs, scope, data);
	}

	/**
	 * Processes fragment handler code defined using @handler code: line.
	 *
	 * @param line required fragment handler class link
	 * @throws Exception
	 */
	private void processFragmentHandler(String line, String currentFile, int currentLine) throws Exception {
		String route = line.replace("@handler", "").trim();
		BaseHttpExchange bhe = needExchange();
		try {
			needServer().runFragmentHandler(route, bhe, session, data, output);
		} catch (Exception ex) {
			String message = "Error while executing fragment for scope '" + route + "' - " + ex.getMessage();
			Log.error(message + " - " + bhe.getDocument(), ex);
			logClientWarning(currentFile, currentLine, data, message);
		}
	}

	/**
	 * Processes data handler code defined using @data code: line.
	 *
	 * @param line required fragment handler class link
	 * @throws Exception
	 */
	private void processDataHandler(String line, String currentFile, int currentLine) throws Exception {
		String route = "/action" + StringUtils.ensureStartsWith(line.replace("@data", "").trim(), "/");
		BaseHttpExchange bhe = needExchange();
		try {
			needServer().runDataHandler(route, bhe, session, data);
		} catch (Exception ex) {
			String message = "Error while executing data handler on scope '" + route + "'. " + ex.getMessage();
			Log.error(message + " - " + bhe.getDocument(), ex);
			logClientWarning(currentFile, currentLine, data, message);
		}
	}

	/**
	 * Renders file into gx output.<br>
	 * Available as following statement:<br>
	 * "@inline:/path/pg.html;"<br>
	 *
	 * @param line   line of @inline: statement
	 * @param content optional content that is main part of layouts
	 * @throws Exception
	 */
	private void renderInline(String line, List<StringList> content, RepeaterData repeaterData) throws IOException, Exception {
		int ih = line.indexOf("@inline:");
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		String[] parts = text.split(":");
		String file = parts[1];

		StringList sl = new StringList();
		try (InputStream is = needDocumentStreamProvider().getPubStream(file)) {
			sl.loadFromStream(is);
		}

		renderGxModule(sl, content, repeaterData, file.toLowerCase(), 0);
	}

	/**
	 * Renders a script from a source file into gx output.<br>
	 * Available as following statement:<br>
	 * "@jsfragment:/path/js-function.js;"<br>
	 *
	 * @param line   line of @jsfragment: statement
	 * @param content optional content that is main part of layouts
	 * @throws Exception
	 */
	private void renderJavaScriptFragment(String line, List<StringList> content, RepeaterData repeaterData) throws IOException, Exception {
		int ih = line.indexOf("@jsfragment:");
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		String[] parts = text.split(":");
		String file = parts[1];

		StringList sl = new StringList();
		try (InputStream is = needDocumentStreamProvider().getSrcStream(file)) {
			sl.loadFromStream(is);
		}

		for (int i = 0; i< sl.count(); i++) {
			sl.set(i, "'" + StringEscapeUtils.escapeEcmaScript(sl.get(i)) + (i < (sl.count() - 1) ? "\\n' + " : "';"));
		}

		renderGxModule(sl, content, repeaterData, file.toLowerCase(), 0);
	}


	/**
	 * Renders a fragment into gx output.<br>
	 * Available as following statement:<br>
	 * "@fragment:id;"<br>
	 *
	 * @param line   line of @fragment: statement
	 * @param content optional content that is main part of layouts
	 * @throws Exception
	 */
	private void renderFragment(String line, List<StringList> content, RepeaterData repeaterData) throws Exception {
		int ih = line.indexOf("@fragment:");
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		String[] parts = text.split(":");
		String file = parts[1];

		StringList sl = new StringList();
		try (InputStream is = needDocumentStreamProvider().getSrcStream("fragment/" + file)) {
			sl.loadFromStream(is);
		}

		renderGxModule(sl, content, repeaterData, file.toLowerCase(), 0);
	}

	/**
	 * Renders a layout that will hold a content that follows at current content level.
	 *
	 * @param line  line of @layout: statement
	 * @param content optional content that is main part of layouts
	 * @param fromLineNumber position in current file that is length of current layout
	 * @throws Exception
	 */
	private void renderLayout(String line, List<StringList> content, int fromLineNumber) throws Exception {
		int ih = line.indexOf("@layout:");
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		String[] parts = text.split(":");
		String file = parts[1];

		StringList sl = new StringList();
		try (InputStream is = needDocumentStreamProvider().getSrcStream("layout/" + file)) {
			sl.loadFromStream(is);
		}

		StringList originalModule = content.get(0);
		for(int i = 0; i<fromLineNumber; i++) {
			originalModule.remove(0);
		}

		renderGxModule(sl, content, null, file.toLowerCase(), 0);
	}

	/**
	 * Stores a warning message in the data dictionary for the client side.
	 *
	 * @param currentFile name of the file that is being processed
	 * @param currentLine position in the file that is being processed
	 * @param data dictionary where in-process application data is stored
	 * @param message text of the message to log
	 */
	private void logClientWarning(String currentFile, int currentLine, DataValues data, String message) {
		logClientWarning(currentFile, currentLine, data, message, true);
	}

	/**
	 * Stores a warning message in the data dictionary for the client side.
	 *
	 * @param currentFile  name of the file that is being processed
	 * @param currentLine  position in the file that is being processed
	 * @param data         dictionary where in-process application data is stored
	 * @param message      text of the message to log
	 * @param error        if true, "DGW3 Error: " prefix will be added to the message
	 */
	private void logClientWarning(String currentFile, int currentLine, DataValues data, String message, boolean error) {
		String warningPrefix = "warning:";
		String warningCountKey = warningPrefix + "$$count";
		String currentCountValue = data.get(warningCountKey);

		int currentCount = (currentCountValue != null && !currentCountValue.isEmpty()) ? Integer.parseInt(currentCountValue) : 0;

		data.put(warningPrefix + "text:" + currentCount,
			(error ? "DGW3 Error: " : "")
				+ StringEscapeUtils.escapeEcmaScript(message + " (" + currentFile + ":" + currentLine + ")"));
		currentCount++;

		data.put(warningCountKey, "" + currentCount);
	}

	private void processImports(String line, String fileName, int lineNumber) {
		String[] parts = line.replaceAll("(@import:?)|\\s|;", " ").trim().split(" ", 2);
		String context = parts[0];
		String template = null;
		if (parts.length > 1) {
			template = parts[1];
		}

		DocumentStreamProvider strProvr;
		String base = webServer.getAddrBase();
		int lastSep = context.lastIndexOf("/");
		if (lastSep > 0) {
			String streamPath = context.substring(0, lastSep);
			context = context.substring(lastSep + 1, context.length());
			String subPath = StringUtils.ensureEndsWith(streamPath, "/");
			base += subPath;
			strProvr = needDocumentStreamProvider().getCompatibleStreamProvider(baseAddress + subPath);
			if (strProvr == null)
				throw new ErrorResult(500, "Stream provider not defined for \"" + streamPath + "\"");
		} else {
			strProvr = needDocumentStreamProvider();
		}
		base += "compile/";

		if (template == null) {
			if (context.equalsIgnoreCase("javascript")) {
				template = "<script type=\"text/javascript\" src=\"{path}\"></script>";
			} else if (context.equalsIgnoreCase("stylesheet")) {
				template = "<link rel=\"stylesheet\" href=\"{path}\"></link>";
			} else {
				logClientWarning(fileName, lineNumber, data, "Unknown import template for \"" + context + "\"", true);
				return;
			}
		}

		if ((template.startsWith("\"") && template.endsWith("\"")) || (template.startsWith("'") && template.endsWith("'"))) {
			template = template.substring(1, template.length() - 1);
		}

		if (designMode) {
			for (String file : strProvr.compileList(context)) {
				output.add(template.replace("{path}", base + context + "/" + file));
			}
		} else {
			String ext;
			switch (context) {
				case "javascript":
					ext = ".js"; break;
				case "stylesheet":
					ext = ".css"; break;
				default:
					ext = ".res"; break;
			}
			output.add(
				template.replace(
					"{path}", base + "compiled-"+ context + "." + needServer().getCacheCrumb() + "x" + ext
				)
			);
		}
	}

	private void processType(String line, String fileName, int lineNumber) {
		String typeName = line.replaceAll("(@type:?)|;\\s*$", " ").trim();
		needExchange().responseHeaders.put("Content-Type", typeName);
	}

	private void processDisposition(String line, String fileName, int lineNumber) {
		String dispositionString = line.replaceAll("(@disposition:?)|;\\s*$", " ").trim();
		needExchange().responseHeaders.put("Content-Disposition", dispositionString);
	}

	/**
	 * Registers specified data in persistent data storage (saving), or restores it
	 * from there when it is not present in the data dictionary.
	 *
	 * @param line        @persist command line
	 * @param moduleLineNumber module line number
	 */
	private void processDataPersistence(String line, String currentFile, int moduleLineNumber) {
		if (session == null) return;

		String[] args = line.replaceAll("(@persist:?)|\\s|;", " ").trim().split(" ");

		String scope = args.length > 1 ? args[0] : "local";
		String dataPath = args[args.length - 1];

		if (data.containsKey(dataPath)) {
			session.updatePersistentValue(scope.equalsIgnoreCase("global") ? ":global" : currentFile, dataPath, data.get(dataPath));
		} else {
			String value = session.getPersistentValue(currentFile, dataPath);
			if (value == null) {
				value = session.getPersistentValue(":global", dataPath);
			}
			data.put(dataPath, value);
		}
	}

	/**
	 * Registers specified data in page data dictionary
	 *
	 * @param line            @set x.x="y" command line
	 * @param moduleLineNumber module line number
	 */
	private void processDataSetter(String line, String currentFile, int moduleLineNumber) {
		String[] parts = line.replaceAll("(@set:?)|\\s|;", " ").trim().split("=", 2);
		if (parts.length < 2) return;

		String key = parts[0].trim();
		String value = parts[1].trim();

		data.put(key, dequote(value));
	}

	/**
	 * Handles "@validate" lines; no validation is performed.
	 *
	 * @param line            @validate command line
	 * @param moduleLineNumber module line number
	 */
	private void processDataValidator(String line, String currentFile, int moduleLineNumber) {
	}

	class RepeaterData {
		int row;
		String context;

		public RepeaterData(int row, String context) {
			this.row = row;
			this.context = context;
		}
	}

	public String renderData(String line, DataValues data, String currentFile, int currentLine) {
		return renderData(line, data, null, currentFile, currentLine);
	}

	private String renderData(String line, DataValues data, RepeaterData repeaterData, String currentFile, int currentLine) {
		StringBuilder sb = new StringBuilder(line.length());
		StringBuilder cmdb = new StringBuilder();

		for (int i = 0; i< line.length(); i++) {
			if (line.charAt(i) == '@' && i < (line.length() - 1) && line.charAt(i + 1) == '{') {
				i += 2;
				while (i<line.length() && line.charAt(i) != '}') {
					cmdb.append(line.charAt(i));
					i++;
				}
				String field = cmdb.toString();
				cmdb.setLength(0);

				String value = getDataValue(field, repeaterData, currentFile, currentLine, data);

				sb.append(value);
			} else {
				sb.append(line.charAt(i));
			}
		}

		return sb.toString();
	}

	private String getDataValue(String field, RepeaterData repeaterData, String currentFile, int currentLine, DataValues data) {
		boolean convert = false;
		boolean esapeHtml = false;
		String replaceEmpty = null;
		boolean esapeJava = false;
		boolean esapeJson = false;
		GxEncode encode = null;
		GxDateConvert convertDate = null;
		GxNumberConvert convertNumber = null;
		GxBooleanConvert convertBool = null;

		if (field.contains("!")) {
			convert = true;

			if (field.contains("!html")) esapeHtml = true;
			if (field.contains("!java")) esapeJava = true;
			if (field.contains("!json")) esapeJson = true;
			if (field.contains("!url")) encode = GxEncode.URL;

			if (field.contains("!ifempty('")) {
				int s = field.indexOf("!ifempty('");
				int e = field.indexOf("')", s+9);
				replaceEmpty = field.substring(s+10, e);
			}

			for(GxBooleanConvert gbc: GxBooleanConvert.values()) {
				if (field.contains("!bool-" + gbc.name())) convertBool = gbc;
			}

			if (field.contains("!boolTrueFalse") || field.contains("!bool-truefalse")) convertBool = GxBooleanConvert.TrueFalse;
			if (field.contains("!boolYesNo") || field.contains("!bool-yesno")) convertBool = GxBooleanConvert.YesNo;
			if (field.contains("!checkbox")) convertBool = GxBooleanConvert.Checkbox;
			if (field.contains("!date-iso")) convertDate = GxDateConvert.ISO;
			if (field.contains("!date-isons")) convertDate = GxDateConvert.ISONoSeconds;
			if (field.contains("!date-isoms")) convertDate = GxDateConvert.ISOMilliseconds;
			if (field.contains("!date-time")) convertDate = GxDateConvert.Time24;
			if (field.contains("!date-rel")) convertDate = GxDateConvert.SmartRelative;
			if (field.contains("!date-smart")) convertDate = GxDateConvert.SmartAbsolute;
			if (field.contains("!date-timens")) convertDate = GxDateConvert.Time24NoSeconds;
			if (field.contains("!date-timems")) convertDate = GxDateConvert.Time24Milliseconds;
			if (field.contains("!size-si")) convertNumber = GxNumberConvert.SI;
			if (field.contains("!size-iec")) convertNumber = GxNumberConvert.IEC;

			field = field.split("!", 2)[0];
		}

		int questionMarkIndex = field.indexOf("??");
		String altValue = null;
		if (questionMarkIndex > 0) {
			altValue = field.substring(questionMarkIndex + 2);
			field = field.substring(0, questionMarkIndex);
		}

		String value;
		if (repeaterData != null && field.startsWith(repeaterData.context + ":")) {
			if (repeaterData.row < 0) {
				value = aggregate(repeaterData.context, field, currentFile, currentLine);
			} else {
				value = data.get(field + ":" + String.valueOf(repeaterData.row));
			}
		} else {
			value = data.get(field + ":0");
		}

		if (value == null) {
			value = data.get(field);
		}

		if (value == null) {
			value = "";
		}

		if (value.isEmpty() && altValue != null) {
			if (altValue.startsWith("'") || altValue.startsWith("\"")) {
				value = dequote(altValue);
			} else {
				value = getDataValue(altValue, repeaterData, currentFile, currentLine, data);
			}
		}

		if (convert) {
			if (replaceEmpty != null && value.isEmpty()) {
				value = replaceEmpty;
			} else {
				if (esapeHtml) {
					value = StringEscapeUtils.escapeHtml4(value);
				} else if (esapeJava) {
					value = StringEscapeUtils.escapeJava(value);
				} else if (esapeJson) {
					value = StringEscapeUtils.escapeJson(value);
				} else if (encode != null) {
					value = encode.encode(value);
				} else if (convertDate != null) {
					value = convertDate.convert(value);
				} else if (convertNumber != null) {
					value = convertNumber.convert(value);
				} else if (convertBool != null) {
					if (value == null) {
						convertBool.convert(false, false);
					} else if (value.equalsIgnoreCase("t") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
						value = convertBool.convert(true, true);
					} else {
						value = convertBool.convert(true, false);
					}
				}
			}
		}

		return value;
	}

	/**
	 * Removes qouting characters from the first and the last position in the specified input string.
	 *
	 * @param value input string value that may include qouting characters
	 * @return input string without first and last characters if they were quoting characters
	 */
	public String dequote(String value) {
		if (value.length() == 0) return "";

		if (value.length() >= 2 && value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'') {
			return value.substring(1, value.length() - 1).replace("''", "'");
		}

		if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
			return value.substring(1, value.length() - 1).replace("\"\"", "\"");
		}

		return value;
	}

	private String aggregate(String scope, String field, String currentFile, int currentLine) {
		int count = Integer.parseInt(data.get(scope + ":" + COUNT_SUFFIX));

		long value = 0;
		String d;
		for(int i = 0; i<count; i++) {
			d = data.get(field + ":" + i);
			if (d == null || d.isEmpty()) continue;
			try {
				value += Long.parseLong(d);
			} catch (Exception ex) {
				logClientWarning(currentFile, currentLine, data, "Aggregating over " + field + " data error: " + d, true);
			}
		}

		return "" + value;
	}

	private void checkPermission(String line) {
		String permissionPath = line.replace("@permission", "").trim();

		String[] parts = permissionPath.split("\\s", 2);
		permissionPath = parts[0];
		String args = null;
		if (parts.length > 1) {
			args = parts[1];
		}

		if (session == null || !session.hasPermission(permissionPath, args)) {
			needExchange();
			throw new ErrorResult(403, "Access denied");
		}
	}

	private void checkSession(String line) {
		int ih = line.indexOf("@session:");
		int ie = line.indexOf(";", ih);
		String text = line.substring(ih, ie);

		String[] parts = text.split(":");
		String className = parts[1];

		// check that session class name matches to requested value
		boolean result = false;

		if (session == null) {
			result = false;
		} else {
			Class<?> c = session.getClass();

			while (c != null) {
				if (c.getSimpleName().equalsIgnoreCase(className)) {
					result = true;
					break;
				}
				c = c.getSuperclass();
			}
		}

		if (result) return;

		BaseHttpExchange bhe = needExchange();

		bhe.getResponseHeaders().put("Location", bhe.getWebServer().getDefaultLoginPage() + "?go="+ StringUtils.encodeUrl(he.document));
		Log.debug("Redirected (302) to login page due to lack of known session...");
		throw new ErrorResult(302, "Known user session required", false);
	}

	private BaseWebServer needServer() {
		if (webServer == null) throw new RuntimeException("Web server object is needed for completing this gx stream");
		return webServer;
	}

	private BaseHttpExchange needExchange() {
		if (he == null) throw new RuntimeException("Http exchange object is needed for completing this gx stream");
		return he;
	}

	private DocumentStreamProvider needDocumentStreamProvider() {
		if (streamProvider == null) throw new RuntimeException("Docuement stream provider object is needed for completing this gx stream");
		return streamProvider;
	}

	public static final String COUNT_SUFFIX = "$$count";

	TreeMap<String, Object> viewObjects = null;

	private void setViewObject(String scope, Recordset rs) {
		if (this.he == null) {
			getLocalViewObjects().put(scope, rs);
			return;
		}

		he.setViewObject(scope, rs);
	}

	private TreeMap<String, Object> getLocalViewObjects() {
		if (viewObjects == null) { viewObjects = new TreeMap<>(String::compareToIgnoreCase); }
		return viewObjects;
	}

	private Object getViewObject(String scope) {
		if (this.he == null) {
			return getLocalViewObjects().get(scope);
		}

		return this.he.getViewObject(scope);
	}
}
