/*
 * Unchecked exception for SDB client failures, with a helper that turns a JDBC SQLException into
 * one whose message carries the error code and SQL state.
 */
package eu.prideno.common.sdb.client;

import java.sql.SQLException;

/**
 * Unchecked exception for all SDB errors.
 */
public class SdbError extends RuntimeException {

    public SdbError() {
    }

    public SdbError(String message) {
        super(message);
    }

    public SdbError(String message, Throwable cause) {
        super(message, cause);
    }

    public SdbError(Throwable cause) {
        super(cause);
    }

    public SdbError(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * For code 7 and state "S1" this builds "SQL Exception: code: 7, state: S1, message : ...". A
     * null state drops its part, and the code part is left out only if getErrorCode throws. The
     * SQLException is kept as the cause.
     */
    public static SdbError wrapSqlException(SdbClient client, SQLException exception){
        String errState = null;
        String errCode = null;

        try {
            errState = exception.getSQLState();
        } catch (Exception e){};
        try {
            errCode = ""+exception.getErrorCode();
        } catch (Exception e){};

        if (errState==null)
            errState = "";
        else
            errState = "state: "+errState+", ";

        if (errCode==null)
            errCode = "";
        else
            errCode = "code: "+errCode+", ";

        return new SdbError("SQL Exception: "+errCode+errState+"message : "+exception.getMessage(), exception);
    }
}
