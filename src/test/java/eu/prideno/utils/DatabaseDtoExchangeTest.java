package eu.prideno.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.data.DateTime;

import eu.prideno.common.sdb.Recordset;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DatabaseDtoExchangeTest {

    public static class Dto {
        int count;
        boolean active;
        String name;
        DateTime seen;
    }

    public static class SubDto extends Dto {
        String extra;
    }

    @Test
    void mapsFillFieldsWithDefaults() {
        Dto dto = DatabaseDtoExchange.toObject(Map.of("count", "", "active", "yes", "name", "x"), Dto.class);
        assertEquals(0, dto.count);
        assertTrue(dto.active);
        assertEquals("x", dto.name);
        assertNull(dto.seen);
        Dto upper = DatabaseDtoExchange.toObject(Map.of("COUNT", "3", "Name", "y"), Dto.class);
        assertEquals("3 y", upper.count + " " + upper.name);

        DatabaseDtoExchange.toObject(dto, Map.of("count", 7, "active", "0", "seen", "2020-12-01 10:20:30"));
        assertEquals(7, dto.count);
        assertFalse(dto.active);
        assertNull(dto.name);
        assertEquals(new DateTime(2020, 12, 1, 10, 20, 30), dto.seen);

        Map<String, Object> map = DatabaseDtoExchange.toValueMap(dto);
        assertEquals(7, map.get("COUNT"));
        assertEquals(dto.seen, map.get("seen"));
        assertTrue(map.containsKey("name"));

        Recordset rs = DatabaseDtoExchange.toRecordset(List.of(dto), Dto.class, false);
        rs.first();
        SubDto sub = DatabaseDtoExchange.fromDatabase(rs, SubDto.class);
        assertEquals(List.of(7, false, dto.seen), List.of(sub.count, sub.active, sub.seen));
        assertNull(sub.extra);
    }
}
