package eu.prideno.wwwsrv;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataValuesTest {

    @Test
    void collectionsAndSessionKeys() {
        DataValues data = new DataValues(null, null);
        data.inlineCollection("c").addRecord().set("f", "a").addRecord().set("f", "b");
        assertEquals("2", data.get("c:$$count"));
        assertEquals("b", data.get("C:F:1"));

        TestHandlers.TestSession s = new TestHandlers.TestSession();
        s.getSessionValues().put("k", "v");
        s.addPermission("p");
        DataValues sd = new DataValues(s, null);
        assertEquals("v", sd.get("http:session:values:k"));
        assertEquals("1", sd.get("http:permission:p"));
        assertNull(sd.get("http:permission:q"));
        assertEquals("blue", sd.get("http:session:Color"));
        assertEquals("TestSession", sd.get("http:session:class"));
        sd.put("http:session:values:k", "stored");
        assertEquals("stored", sd.get("http:session:values:k"));
    }
}
