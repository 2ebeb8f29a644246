package eu.prideno.utils;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.sdb.client.SdbClientConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

class PgDtoTest {
    static final String DB = "dbt_pgdto_test";
    static SdbClientConnection db;

    public static class Dto {
        int count;
        boolean active;
        String name;
        DateTime seen;
        Money amount;

        public Dto() {
        }

        Dto(int count, boolean active, String name, DateTime seen, Money amount) {
            this.count = count;
            this.active = active;
            this.name = name;
            this.seen = seen;
            this.amount = amount;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dto d && d.count == count && d.active == active && Objects.equals(d.name, name)
                    && Objects.equals(d.seen, seen) && Objects.equals(d.amount, amount);
        }

        @Override
        public int hashCode() {
            return count;
        }
    }

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
    }

    @Test
    void roundTripThroughTable() throws Exception {
        db.expectTable("Dto").expectField("Count", RecordsetFieldType.IntegerField)
                .expectField("Active", RecordsetFieldType.BooleanField).expectField("Name")
                .expectField("Seen", RecordsetFieldType.DateTimeField).expectField("Amount", RecordsetFieldType.MoneyField);
        Dto dto = new Dto(3, true, "door", new DateTime("2024-05-01 10:11:12"), new Money("1234.50"));
        Recordset rs = DatabaseDtoExchange.toRecordset(List.of(dto), Dto.class, false);
        db.insert("Dto", rs);
        assertEquals(dto, DatabaseDtoExchange.fromDatabase(db.select("Dto", 1), Dto.class));

        assertThrows(UnsupportedOperationException.class, () -> DatabaseDtoExchange.toRecordset(List.of(dto), Dto.class, true));
    }
}
