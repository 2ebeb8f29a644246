/*
 * Copies values between database records, maps and plain objects by reflection, pairing columns or
 * keys with field names. fromDatabase fills the fields of a class and all its superclasses from a
 * Record, skipping fields that have no column. toValueMap and toObject work on the runtime class's
 * own declared fields only, through case-insensitive maps, and toObject converts strings into the
 * field's type. toRecordset builds a DynamicRecordset with one column per declared field and one
 * row per list item. Every reflection failure is rethrown wrapped in a RuntimeException.
 */
package eu.prideno.utils;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.Recordset;

import java.lang.reflect.Field;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An utility class that converts data records into objects and
 * viceversa, matching database columns with class fields by name.
 *
 */
public class DatabaseDtoExchange {

    /**
     * Converts the record into an instance of class DTO
     *
     * @param <T> A class type
     * @param rs A data record
     * @param aClass The class
     * @return The class instance
     */
    public static <T> T fromDatabase(Record rs, Class<T> aClass) {
        try {
            // getConstructor only finds a public no-argument constructor; without one the call
            // fails and is wrapped.
            T t = aClass.getConstructor().newInstance();
            getFieldsForClass(aClass, rs, t);
            return t;
        } catch (Exception ex) {
            throw new RuntimeException("Could not serialize " + aClass.getName(), ex);
        }
    }

    /**
     * Visits the given class's declared fields, then recurses up through superclasses to Object. A
     * superclass field shadowed by a subclass field of the same name is therefore filled too.
     */
    private static void getFieldsForClass(Class aClass, Record rs, Object instance) throws IllegalArgumentException, SecurityException, IllegalAccessException {
        for (Field f : aClass.getDeclaredFields()) {

            String fieldName = f.getName();
            int idx = rs.getFieldIndex(fieldName);
            // A negative index means the record has no such column; the field keeps its
            // constructor value.
            if (idx < 0) {
                continue;
            }

            f.setAccessible(true);

            Class<?> type = f.getType();
            if (type == int.class) {
                int value = rs.getInteger(fieldName);
                f.set(instance, value);
            } else if (type == boolean.class) {
                boolean value = rs.getBoolean(fieldName);
                f.set(instance, value);
            } else if ( type == Currency.class ){
                Currency value = rs.getCurrency(fieldName);
                f.set(instance, value);
            } else if ( type == Money.class ){
                Money value = rs.getMoney(fieldName);
                f.set(instance, value);
            } else if ( type == DateTime.class ){
                DateTime value = rs.getDateTime(fieldName);
                f.set(instance, value);
            } else {
                // Any other type receives the raw column value, which must be assignable to the
                // field or set throws IllegalArgumentException.
                Object value = rs.getValue(fieldName);
                f.set(instance, value);
            }
        }

        Class c = aClass.getSuperclass();
        if (c != null) {
            getFieldsForClass(c, rs, instance);
        }
    }

    /**
     * Static fields are included too, since getDeclaredFields returns them. Keys compare ignoring
     * case, so two fields differing only in case collide and the later one wins.
     */
    public static Map<String, Object> toValueMap(Object obj) {

        Class aClass = obj.getClass();

        try {
            TreeMap<String, Object> map = new TreeMap<>(String::compareToIgnoreCase);

            for (Field f : aClass.getDeclaredFields()) {

                f.setAccessible(true);

                String fieldName = f.getName();
                map.put(fieldName, f.get(obj));
            }
            return map;
        } catch (Exception ex) {
            throw new RuntimeException("Could not deserialize " + aClass.getName(), ex);
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor.
     */
    public static <T> T toObject(Map<String, ? extends Object> values, Class<T> aClass) {

        try {
            T instance = aClass.newInstance();
            toObject(instance, values);
            return instance;
        } catch (Exception ex) {
            throw new RuntimeException("Could not serialize " + aClass.getName(), ex);
        }
    }

    /**
     * Every declared field is assigned, even one with no matching key: absent or empty-string
     * values reset ints to 0, booleans to false and other types to null.
     */
    public static void toObject(Object obj, Map<String, ? extends Object> values) {
        Class aClass = obj.getClass();

        try {
            TreeMap<String, Object> map = new TreeMap<>(String::compareToIgnoreCase);
            // Copying into a case-insensitive map lets key "COUNT" fill field count. If the source
            // holds keys differing only in case, one of them overwrites the other.
            map.putAll(values);

            for (Field f : aClass.getDeclaredFields()) {

                f.setAccessible(true);

                String fieldName = f.getName();
                // Keys are matched to field names ignoring case.
                Object value = map.get(fieldName);
                Class<?> type = f.getType();

                if (type == int.class) {
                    if ( value != null && (!(value instanceof String) || !((String)value).isEmpty()) ){
                        // Non-string values go through String.valueOf: Integer 5 becomes "5" and
                        // then 5, but Double 5.0 becomes "5.0" and throws NumberFormatException.
                        f.set(obj, parseInt(String.valueOf(value)));
                    } else {
                        f.set(obj, 0);
                    }
                } else if (type == boolean.class) {
                    if ( value != null && (!(value instanceof String) || !((String)value).isEmpty()) ){
                        f.set(obj, parseBoolean(String.valueOf(value)));
                    } else {
                        f.set(obj, false);
                    }
                } else if ( type == Currency.class ){
                    if (value != null && (!(value instanceof String) || !((String)value).isEmpty()) ) {
                        if ( value instanceof Currency ) {
                            f.set(obj, value);
                        }else {
                            f.set(obj, parseCurrency(String.valueOf(value)));
                        }
                    } else {
                        f.set(obj, null);
                    }
                } else if ( type == Money.class ){
                    if (value != null && (!(value instanceof String) || !((String)value).isEmpty()) ) {
                        if ( value instanceof Money ) {
                            f.set(obj, value);
                        } else {                            
                            f.set(obj, parseMoney(String.valueOf(value)));
                        }
                    } else {
                        f.set(obj, null);
                    }
                } else if ( type == DateTime.class ){
                    if (value != null && (!(value instanceof String) || !((String)value).isEmpty()) ) {
                        if ( value instanceof DateTime ) {
                            f.set(obj, value);
                        } else {                            
                            f.set(obj, parseDateTime(String.valueOf(value)));
                        }
                    } else {
                        f.set(obj, null);
                    }
                } else {
                    // Non-string values are stored as their string form, so fields reaching this
                    // branch must accept a String or set fails.
                    if ( value == null ){
                        f.set(obj, null);
                    } else if ( value instanceof String ){
                        f.set(obj, value);
                    } else {
                        f.set(obj, String.valueOf(value));
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Could not deserialize " + aClass.getName(), ex);
        }
    }

    /**
     * Only deepDive=false is handled. An empty list yields the columns with no rows.
     */
    public static <T> Recordset toRecordset(List<T> list, Class<T> clazz, boolean deepDive) {
        
        if ( deepDive ){
            throw new UnsupportedOperationException("Deep dive in \"toRecordset\" is not yet supported");
        }

        try {
            DynamicRecordset rs = new DynamicRecordset();
            Field[] fields = clazz.getDeclaredFields();

            // Columns are added in declared-field order, and each row below adds cells in the same
            // order, so cell positions line up with columns.
            for (Field f : fields) {
                f.setAccessible(true);

                String fieldName = f.getName();
                rs.addField(fieldName);
            }

            for ( T item: list ){
                rs.addRow();
                for (Field f : fields) {
                    Class<?> type = f.getType();

                    if (type == int.class) {
                        rs.addCell(f.getInt(item));
                    } else if (type == boolean.class) {
                        rs.addCell(f.getBoolean(item));
                    } else if (type == Money.class) {
                        rs.addCell((Money)f.get(item));
                    } else if (type == DateTime.class) {
                        rs.addCell((DateTime)f.get(item));
                    } else {
                        // Types without a branch here, Currency included, are stored as toString
                        // text; null stays a null cell.
                        Object value = f.get(item);
                        if ( value == null ){
                            rs.addCell((String)null);
                        } else {                        
                            rs.addCell(value.toString());
                        }
                    }
                }
            }

            return rs;
        } catch (Exception ex) {
            throw new RuntimeException("Could not deserialize the list of " + clazz.getName(), ex);
        }

    }

    private static int parseInt(String text) {
        // Trimming is not done, so " 7" throws NumberFormatException.
        return Integer.parseInt( text );
    }

    private static boolean parseBoolean(String text) {
        // Only "t", "true", "yes" and "1" count as true, ignoring case; "no", "0" or any other
        // text gives false.
        return text.equalsIgnoreCase("t") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("1");
    }

    private static Currency parseCurrency(String text) {
        // Expects an ISO 4217 code such as "EUR"; an unknown code throws IllegalArgumentException.
        return Currency.getInstance(text);
    }

    private static Money parseMoney(String text) {
        return Money.parse(text);
    }

    private static Object parseDateTime(String text) {
        return new DateTime(text);
    }
}
