package eu.prideno.common.sdb;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SdbFileSourceTest {

    @Test
    void reopenAndBackfill(@TempDir Path dir) throws IOException {
        String file = dir.resolve("state").toString();
        SdbFileSource src = new SdbFileSource("state", file);
        src.addFields(true, new SdbFieldStub("Class", RecordsetFieldType.StringField));
        DynamicRecordset rows = new DynamicRecordset().addField("Class");
        for (String value : List.of("a", "b", "c"))
            rows.addRow().addCell(value);
        src.insertRows(rows);
        src.deleteRows(new DynamicRecordset().addField("stateId").addRow().addCell("2"));
        src.addFields(true, new SdbFieldStub("Value", RecordsetFieldType.StringField));
        Recordset rs = src.getDataSnapshot();
        assertEquals(2, rs.getRowCount());
        assertEquals("", rs.getValue("Value"));
        Files.write(Path.of(file + ".d1"), new byte[]{1, 2, 3}, StandardOpenOption.APPEND);
        src.insertRows(new DynamicRecordset().addField("Class").addField("Value").addRow().addCell("d").addCell("v"));
        src.defineFieldDefault("Value", RecordsetFieldType.StringField, RecordsetDefaultValueType.Constant, "x");

        SdbFileSource again = new SdbFileSource("state", file);
        Recordset reopened = again.getDataSnapshot();
        assertArrayEquals(new String[]{"a", "c", "d"}, reopened.getFieldData(reopened.getFieldIndex("Class")));
        assertArrayEquals(new String[]{"", "", "v"}, reopened.getFieldData(reopened.getFieldIndex("Value")));
        assertEquals("x", again.insertRows(new DynamicRecordset().addField("Class").addRow().addCell("e")).getValue("Value"));
    }
}
