package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordsetAggregation;
import eu.prideno.common.sdb.RecordsetAggregationType;
import eu.prideno.common.sdb.RecordsetFieldType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PgAggregationTest {
    static final String DB = "dbt_pgaggregation_test";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
    }

    @Test
    void sumOfNumericColumn() throws Exception {
        db.expectTable("Pay").expectField("Amount", RecordsetFieldType.MoneyField);
        db.insert("Pay").addValue("Amount", "1000.25").execute();
        db.insert("Pay").addValue("Amount", "234.25").execute();
        db.insert("Pay").execute();
        assertEquals("1,234.50", RecordsetAggregation.get(RecordsetAggregationType.Sum, db.executeQuery("select amount from pay"), 0));
    }
}
