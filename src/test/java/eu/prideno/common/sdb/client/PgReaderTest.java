package eu.prideno.common.sdb.client;

import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.common.sdb.MappedRecord;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.RecordReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PgReaderTest {
    static final String DB = "dbt_pgreader_test";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
        DBHelper.init(db);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
    }

    @Test
    void streamsAllRows() throws Exception {
        for (String c : new String[]{"a", "b", "c"})
            db.insert("State").addValue("Class", c).execute();
        RecordReader reader = db.getSdbClient().reader("state");
        List<MappedRecord> rows = reader.stream().map(Record::map).toList();
        assertEquals(3, rows.size());
        assertEquals("a", rows.get(0).getValue("class"));
        assertEquals("b", rows.get(1).getValue("Class"));
        assertEquals(3, rows.get(2).getInteger("StateId"));
        assertEquals(0, rows.get(0).getRowIndex());
        assertFalse(((Record) reader).exists());
        reader.close();
        try (RecordReader again = db.getSdbClient().reader("state")) {
            assertTrue(again.iterate().next().exists());
        }
    }
}
