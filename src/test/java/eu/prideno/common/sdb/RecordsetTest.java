package eu.prideno.common.sdb;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RecordsetTest {

    static StaticRecordset threeRows() {
        return new StaticRecordset(new String[]{"Id", "Class"},
                new String[][]{{"1", "2", "3"}, {"door", "lid", "door"}});
    }

    @Test
    void pointersDoNotMoveCursor() {
        StaticRecordset rs = threeRows();
        assertEquals(List.of(1, 2, 3), rs.stream().map(r -> r.getInteger("id")).toList());
        assertEquals(0, rs.getRowIndex());

        List<Record> pointers = rs.stream().toList();
        assertEquals("lid", pointers.get(1).getValue("CLASS"));
        assertTrue(pointers.get(2).exists());

        DynamicRecordset doors = rs.stream().filter(r -> r.getValue("Class").equals("door")).collect(Recordset.collect());
        assertEquals(2, doors.getRowCount());
        assertEquals("3", doors.getValue(0, 1));
        assertEquals("Class", doors.getFieldName(1));

        Recordset reversed = rs.reverse();
        assertEquals("3", reversed.getValue("Id"));
        reversed.next();
        assertEquals("lid", reversed.getValue("Class"));

        RuntimeException unknown = assertThrows(RuntimeException.class, () -> rs.getValue("Nope"));
        assertEquals("Field not found: Nope", unknown.getMessage());
        assertEquals("Field not found: Nope",
                assertThrows(RuntimeException.class, () -> pointers.get(0).getValue("Nope")).getMessage());
        rs.setRowIndex(3);
        assertEquals("End of file read", assertThrows(RuntimeException.class, () -> rs.getValue("Id")).getMessage());
    }

    @Test
    void locateInReadLoopAndReversedData() {
        StaticRecordset rs = new StaticRecordset(new String[]{"Id", "Class"},
                new String[][]{{"1", "2", "3"}, {null, "lid", "door"}});
        List<String> read = new ArrayList<>();
        while (rs.read() && read.size() < 5) {
            read.add(rs.getValue("Id"));
            assertFalse(rs.locate("Class", "box") || rs.locateIgnoreCase("Class", "BOX"));
        }
        assertEquals(List.of("1", "2", "3"), read);
        assertTrue(rs.locateIgnoreCase("Class", "DOOR"));
        assertEquals("3", rs.getValue("Id"));
        rs.first();
        assertNull(rs.getValueNullable("Class"));
        assertArrayEquals(new String[]{"3", "2", "1"}, rs.reverse().getData()[0]);
    }
}
