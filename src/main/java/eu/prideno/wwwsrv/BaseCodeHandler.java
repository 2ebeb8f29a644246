package eu.prideno.wwwsrv;

import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.utils.ThreadUtils;

/**
 * Base of the annotated handler classes of an application. The server makes a new instance for
 * each call of one of its @Action, @JsonApiCall, @Data or @Fragment methods.
 */
public abstract class BaseCodeHandler {

    private DataValues data;
    private BaseHttpExchange he;
    private BaseSession session;

    /**
     * @param data The data of the page; null for actions and JSON calls
     */
    void init(String route, DataValues data, BaseHttpExchange he, BaseWebServer server, BaseSession session) {
        this.data = data;
        this.he = he;
        this.session = session;
    }

    /**
     * Called before the method; false answers 401 and the method does not run.
     */
    protected boolean authenticate() {
        return true;
    }

    protected void beforeRequest() {
    }

    /**
     * Called after the method completed without throwing.
     */
    protected void afterRequest() {
    }

    /**
     * Status code of the answer to a JSON call
     */
    protected int getResponseCode() {
        return 200;
    }

    /**
     * Status text of the answer to a JSON call
     */
    protected String getResponseStatus() {
        return "OK";
    }

    protected DataValues getData() {
        return data;
    }

    protected BaseHttpExchange getHttpExchange() {
        return he;
    }

    protected BaseSession getSession() {
        return session;
    }

    /**
     * Sleeps until flatTimeoutMs after startMillis, if that is still ahead.
     */
    static void flatTimeout(long startMillis, int flatTimeoutMs) {
        long wait = startMillis + flatTimeoutMs - System.currentTimeMillis();
        if (wait > 0)
            ThreadUtils.sleep(wait);
    }

    /**
     * Puts scope:$$count and scope:&lt;field&gt;:&lt;row&gt; for every row and field; a null
     * recordset gives the count 0.
     */
    static void provideRecordsetData(Recordset rs, String scope, DataValues data) {
        if (rs == null) {
            data.put(scope + ":" + GxProcessor.COUNT_SUFFIX, "0");
            return;
        }
        int rows = rs.getRowCount();
        data.put(scope + ":" + GxProcessor.COUNT_SUFFIX, String.valueOf(rows));
        for (int r = 0; r < rows; r++) {
            for (int f = 0; f < rs.getFieldCount(); f++) {
                data.put(scope + ":" + rs.getFieldName(f) + ":" + r, rs.getValue(f, r));
            }
        }
    }
}
