package eu.prideno.common.sdb.grids;

import eu.prideno.common.sdb.DynamicRecordset;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GridTest {

    @Test
    void sortFilterSummary() {
        DynamicRecordset rs = new DynamicRecordset().addField("Name").addField("Amount");
        rs.addRow().addCell("door").addCell("10,5");
        rs.addRow().addCell("lid").addCell("2");
        rs.addRow().addCell("Back door").addCell("");
        rs.addRow().addCell("window").addCell("");
        BufferedDataSource g = new BufferedDataSource(rs);

        g.sort(0, GridDataSource.SortOrder.Descending);
        assertEquals("window", g.getData(0, 0));
        assertEquals("Back door", g.getData(0, 3));

        g.filter("DOOR");
        assertEquals(2, g.getRowCount());
        g.filter(new String[]{"", "2"});
        assertEquals(1, g.getRowCount());
        assertEquals("lid", g.getData(0, 0));
        g.filter("");
        assertEquals(4, g.getRowCount());
        assertEquals("12.50", g.getSummary(1));

        g.getColumnInfo(1).setDataType(GridDataType.Number);
        g.sort(1, GridDataSource.SortOrder.Ascending);
        assertEquals("2", g.getData(1, 2));
        assertEquals("10,5", g.getData(1, 3));
    }
}
