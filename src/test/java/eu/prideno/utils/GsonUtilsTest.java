package eu.prideno.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.data.DateTime;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GsonUtilsTest {

    static class Stamped {
        DateTime at;
    }

    @Test
    void dateTimeAsStringOrObject(@TempDir File dir) throws Exception {
        Stamped s = new Stamped();
        s.at = new DateTime(2020, 12, 1, 10, 20, 30, 0);
        File file = new File(dir, "s.json");
        GsonUtils.toFile(file, s);
        assertTrue(GsonUtils.toJson(s).contains("\"at\": \"2020-12-01 10:20:30\""), GsonUtils.toJson(s));
        assertEquals(s.at, GsonUtils.fromFile(file, Stamped.class).at);

        String object = "{\"at\":{\"year\":2020,\"month\":12,\"day\":1,\"hour\":10,\"minute\":20,\"second\":30,\"millisecond\":0}}";
        assertEquals(s.at, GsonUtils.newGson(false).fromJson(object, Stamped.class).at);
    }
}
