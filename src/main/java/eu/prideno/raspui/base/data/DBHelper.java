/*
 * Static helpers over the application database. init declares the expected tables, and the other
 * methods read and write string states keyed by class and component. Every change to a state is
 * also logged as a StateChange row. Access goes through RaspuiApplication.getDb(), not the stored
 * field. Numeric and boolean overloads turn their value into a string and lead to the private
 * setState. Read and write failures on states are logged and rethrown as RuntimeException.
 */
package eu.prideno.raspui.base.data;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.raspui.base.RaspuiApplication;

import java.io.IOException;

public class DBHelper {

    private static SdbClientConnection db = null;

    public static void init(SdbClientConnection db) throws IOException {
        DBHelper.db = db;
        db.expectTable("State")
                .expectField("Class")
                .expectField("Component")
                .expectField("Value")
                .expectField("Visible", RecordsetFieldType.BooleanField)
                .expectField("LastChange", RecordsetFieldType.DateTimeField)
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .disownField("Uploaded")
                .disownField("Changed")
                .disownField("Name");

        // Each StateChange row references its State row; setState writes that row's id into the
        // State column.
        db.expectTable("StateChange")
                .expectReference("State")
                .expectField("Class")
                .expectField("Component")
                .expectField("NewValue")
                .expectField("OldValue")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .disownField("StateId");

        db.expectTable("PropertyChange")
                .expectReference("Property")
                .expectField("OldKey")
                .expectField("NewKey")
                .expectField("OldValue")
                .expectField("NewValue")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .disownField("StateId");

        db.expectTable("Event")
                .expectField("Class")
                .expectField("Name", RecordsetFieldType.StringField)
                .expectField("Info", RecordsetFieldType.StringField)
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .expectField("Uploaded", RecordsetFieldType.StringField);
    }

    public static SdbClientConnection getDB() {
        return RaspuiApplication.getDb();
    }

    @Deprecated
    public static void addEvent(EventClass ec, String key, String info) {
        // Keys are stored with a "pays." prefix, so "boot" becomes "pays.boot". Class holds the
        // numeric level as text, for example "200" for Warning.
        key = "pays." + key;
        try {
            getDB()
                    .insert("Event")
                    .addValue("Name", key)
                    .addValue("Info", info)
                    .addValue("Class", String.valueOf(ec.getValue()))
                    .execute();
        } catch (IOException ex) {
            Log.error(ex);
        }
    }

    @Deprecated
    public static void addEventInfo(String key, String value) {
        addEvent(EventClass.Info, key, value);
    }

    @Deprecated
    public static void addEventWarning(String key, String value) {
        addEvent(EventClass.Warning, key, value);
    }

    @Deprecated
    public static void addEventError(String key, String value) {
        addEvent(EventClass.Error, key, value);
    }

    @Deprecated
    public static void addEventAlarm(String key, String value) {
        addEvent(EventClass.Alarm, key, value);
    }

    /**
     * A state that doesn't exist yet has an empty stateId and oldValue, so insertOrUpdate inserts
     * a new row. The setState flag controls whether Visible is written for a row that already
     * exists.
     */
    private static void setState(String clas, String component, String value, boolean visible, boolean setState) {
        try {
            Recordset rs = getDB().select("State", "Class, Component", clas, component);
            String stateId = rs.eof() ? "" : rs.getValue("StateId");
            String oldValue = rs.eof() ? "" : rs.getValue("Value");
            // Writing the stored value again changes nothing and logs no StateChange, so storing
            // "5" over "5" returns here. Writing "" to a state that doesn't exist also stores
            // nothing.
            if(oldValue.equals(value)) return;
            stateId = getDB().insertOrUpdate("State", stateId)
                    .addValue("Class", clas)
                    .addValue("Component", component)
                    .addValueIf("Visible", visible, setState || stateId.isEmpty())
                    .addValue("Value", String.valueOf(value))
                    .addValue("LastChange", DateTime.now())
                    .execute();
            getDB().insert("StateChange")
                    .addValue("State", stateId)
                    .addValue("Class", clas)
                    .addValue("Component", component)
                    .addValue("NewValue", value)
                    .addValue("OldValue", oldValue)
                    .execute();
        } catch (Exception ex) {
            Log.error(ex);
            throw new RuntimeException(ex);
        }
    }

    public static void setState(String clas, String component, String value, boolean visible) {
        setState(clas, component, value, visible, true);
    }

    /**
     * Leaves the Visible column of an existing state as it is.
     */
    public static void setState(String clas, String component, String value) {
        setState(clas, component, value, true, false);
    }

    public static void setState(String clas, String component, int value, boolean visible) {
        setState(clas, component, value + "", visible);
    }

    public static void setState(String clas, String component, boolean value, boolean visible) {
        // Booleans are stored as 1 or 0.
        setState(clas, component, value ? 1 : 0, visible);
    }

    public static void setState(String clas, String component, long value, boolean visible) {
        setState(clas, component, value + "", visible);
    }

    public static void setState(String clas, String component, boolean value) {
        setState(clas, component, value ? 1 : 0);
    }

    public static void setState(String clas, String component, int value) {
        setState(clas, component, value + "");
    }

    public static void setState(String clas, String component, long value) {
        setState(clas, component, value + "");
    }

    /**
     * A state that was never set reads as null.
     */
    public static String getState(String clas, String component) {
        try {
            Recordset rs = getDB().select("State", "Class, Component", clas, component);
            return rs.eof() ? null : rs.getValue("Value");
        } catch (IOException ex) {
            Log.error(ex);
            throw new RuntimeException(ex);
        }
    }

    public static int getStateInt(String clas, String component) {
        String state = getState(clas, component);
        // A state that was never set, or is empty, counts as 0; non-numeric text makes parseInt
        // throw NumberFormatException.
        if (state == null || state.isEmpty()) return 0;
        return Integer.parseInt(state);
    }

    public static int increaseState(String clas, String component, int increaseBy, boolean visible) {
        // Reads and writes in separate calls. A stored "4" with increaseBy 3 writes "7" and
        // returns 7.
        int v = getStateInt(clas, component) + increaseBy;
        setState(clas, component, v);
        return v;
    }

    public static int increaseState(String clas, String component, int increaseBy) {
        return increaseState(clas, component, increaseBy, true);
    }

    public static void resetState(String clas, String component) {
        // Writes "0". A state that is already "0" is left alone and logs no change.
        setState(clas, component, 0);
    }

}
