package eu.prideno.common.net.cmd.client;

import eu.prideno.common.sdb.Recordset;

import java.io.IOException;

/**
 * The reply to one command: status ("+OK" or "-ERR"), message and an optional recordset.
 */
public class CommandResponse {
    private final String verb;
    final String status;
    private final String message;
    private final Recordset recordset;

    public CommandResponse(String verb, String status, String message, Recordset recordset) {
        this.verb = verb;
        this.status = status;
        this.message = message;
        this.recordset = recordset;
    }

    public void checkIfValidResponse() throws IOException {
        if (!"+OK".equals(status))
            throw new IOException(verb + ": " + message);
    }

    public void checkIfValidRecordsetResponse() throws IOException {
        checkIfValidResponse();
        if (recordset == null)
            throw new IOException(verb + ": no recordset in the reply");
    }

    public String getMessage() {
        return message;
    }

    public Recordset getRecordset() {
        return recordset;
    }
}
