/*
 * Supplies Gson instances that understand DateTime and helpers that move objects to and from JSON
 * files and strings. DateTime values are written as the string from toString(false). They are read
 * back either from that string or from an object with year through millisecond fields, so both
 * shapes in stored JSON parse. The file and string helpers share the pretty-printing DEFAULT_GSON,
 * and files are read and written as UTF-8.
 */
package eu.prideno.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import eu.prideno.common.data.DateTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Provides constructs for static use of the Gson parser.
 *
 */
public class GsonUtils {

    /**
     * Gson fills these fields from matching JSON keys; missing keys stay 0 before the DateTime is
     * built.
     */
    static class DateTimeAdapter{

        int year, month, day, hour, minute, second, millisecond;

        DateTime toDateTime(){
            return new DateTime(year, month, day, hour, minute, second, millisecond);
        }
    }
    
    public static final JsonSerializer<DateTime> DATETIME_SERIALIZER = (t, type, jsc) -> jsc.serialize(t.toString(false));
    public static final JsonDeserializer<DateTime> DATETIME_DESERIALIZER = (je, type, jdc) -> {
        // JSON null or an absent value gives null; arrays fall through to the error.
        if (je != null && !je.isJsonNull()) {
            if( je.isJsonObject() ){

                DateTimeAdapter dta = jdc.deserialize(je, DateTimeAdapter.class);
                return dta.toDateTime();
            } else if ( je.isJsonPrimitive() ){
                return new DateTime(je.getAsString());
            } else {
                throw new RuntimeException("DateTime format error. Expected ISO-8601 string");
            }
        } else {
            return null;
        }
    };
    
    /**
     * Must stay below the two adapter constants: static fields initialize in textual order, and
     * newGson reads them.
     */
    public static final Gson DEFAULT_GSON = newGson(true);

    public static Gson newGson(boolean prettyOutput){
        if ( prettyOutput ){
            return newGson().setPrettyPrinting().create();
        } else {
            return newGson().create();
        }
    }

    private static GsonBuilder newGson() {
        // The serializer and the deserializer are registered separately, so Gson uses the first
        // for writing and the second for reading.
        return new GsonBuilder()
            .registerTypeAdapter(DateTime.class, DATETIME_SERIALIZER)
            .registerTypeAdapter(DateTime.class, DATETIME_DESERIALIZER);
    }
    
    public static <T> T fromFile(String fileName, Class<T> aClass) throws IOException{
        return fromFile(new File(fileName), aClass);
    }
    
    public static <T> T fromFile(File file, Class<T> aClass) throws IOException{

        try(
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(reader)
        ){
            return DEFAULT_GSON.fromJson(br, aClass);
        }
    }

    /**
     * FileOutputStream truncates an existing file, and closing the writer flushes the JSON to
     * disk.
     */
    public static void toFile(File file, Object object) throws IOException{

        try(
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            BufferedWriter bw = new BufferedWriter(writer)
        ){
            DEFAULT_GSON.toJson(object, bw);
        }
    }
    
    public static String toJson(Object obj){
        return DEFAULT_GSON.toJson(obj);
    }
}
