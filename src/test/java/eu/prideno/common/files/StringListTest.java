package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.junit.jupiter.api.Test;

class StringListTest {

    @Test
    void ownSelfTestPasses() throws Exception {
        assertTrue(StringList.class.desiredAssertionStatus());
        StringList.main(new String[0]);
    }

    @Test
    void pairsAndMap() {
        StringList sl = new StringList();
        sl.setText("a=1\r\nB=x=y\r\nnoval\r\nb=2");
        assertEquals(4, sl.count());
        assertEquals("x=y", sl.getValue("b"));
        assertEquals("x=y", sl.getValueFromIndex(1));
        assertEquals("d", sl.getValue("zz", "d"));
        assertEquals(7, sl.getValueInt("zz", 7));
        assertTrue(sl.getValueBoolean("A"));
        assertEquals(Map.of("a", "1", "B", "2"), sl.map(StringListDuplicateAction.Replace, StringListEmptyValueAction.Ignore, true));
        assertThrows(StringListError.class, () -> sl.map(StringListDuplicateAction.ThrowError, StringListEmptyValueAction.Ignore, true));
        assertThrows(StringListError.class, () -> sl.map(StringListDuplicateAction.Ignore, StringListEmptyValueAction.ThrowError, false));
        sl.add("e=");
        sl.setValue("e", "5");
        assertEquals(5, sl.count());
        assertEquals("5", sl.getValue("e"));
    }

    @Test
    void charsetsBomAndErrors() throws Exception {
        StringList sl = new StringList();
        sl.add("\u017e=1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sl.saveToStream(out);
        assertArrayEquals(new byte[] {(byte) 0x9e, '=', '1', '\r', '\n'}, out.toByteArray());
        sl.setCharset(StandardCharsets.UTF_8);
        sl.loadFromStream(new ByteArrayInputStream("\uFEFF\u017e=2\nx\r\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("\u017e=2", "x"), Arrays.asList(sl.getLines()));
        assertThrows(IOException.class, () -> sl.loadFromStream(null));
        assertThrows(FileNotFoundException.class, () -> sl.loadFromFile(new File("no-such-file.txt")));
        assertEquals(0, sl.count());
    }
}
