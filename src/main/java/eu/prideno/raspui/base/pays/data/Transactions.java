/*
 * Starts, cancels and resets transactions. A start looks up the user by a secret built from the
 * name and a password hash. A cancel clears navigation history and then resets the application.
 * Closing a transaction only writes a log entry.
 */
package eu.prideno.raspui.base.pays.data;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.utils.PasswordUtils;
import eu.prideno.raspui.base.RaspuiApplication;

import java.io.IOException;

public class Transactions {
    private static void closeTransaction(TransactionClose cause){

        Log.info("Transaction closed: " + cause.name());
    }
        
    public static void startNewTransaction(String uname, String pwd){
        closeTransaction(TransactionClose.Cancelled);

        // The name is lowercased before joining, so a username typed in any case matches the same
        // stored secret.
        String secret = uname.toLowerCase() + ":" + PasswordUtils.getPasswordHash(pwd);
        Recordset rsUser = null;
        
        try {
            rsUser = RaspuiApplication.getDb().select("User", "Secret", secret);
            if (rsUser.eof()){
                Log.error("A user with name " + uname + " not found in the database");
                RaspuiApplication.getApplication().showMessage("Nie znaleziono użytkownika", "Sprawdź czy nazwa jest wpisana prawidłowo");
                return;
            }
        } catch (IOException ex) {
            Log.error(ex);
            RaspuiApplication.getApplication().showMessage("Nie można sprawdzić użytkownika", "Spróbuj za kilka minut");
            return;
        }
            
        // valueOf throws IllegalArgumentException if the stored role does not exactly match a
        // constant name.
        Role.valueOf(rsUser.getValue("Role"));
    }
    
    public static void cancelTransaction(){
        RaspuiApplication.getMainFrame().getTouchScreen().clearPageHistory();

        closeTransaction(TransactionClose.Cancelled);
        reset();
    }

    public static void reset(){
        RaspuiApplication.getApplication().reset();
    }
}
