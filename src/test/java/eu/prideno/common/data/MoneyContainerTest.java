package eu.prideno.common.data;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.*;
import org.junit.jupiter.api.Test;

class MoneyContainerTest {

    @Test
    void displayFormatAndTextValue() {
        MoneyContainer m = new MoneyContainer(1234.5, "EUR");
        assertEquals("1 234.50", m.getDisplayString());
        List<PropertyChangeEvent> events = new ArrayList<>();
        m.setChangeListener(events::add);
        m.setValue("1 000 000.239");
        assertEquals("1 000 000.23", m.getDisplayString());
        assertEquals(1234.5, events.get(0).getOldValue());
        assertEquals(1000000.239, events.get(0).getNewValue());
        assertEquals("-1.24", new MoneyContainer(-1.231).getDisplayString());
        assertThrows(NumberFormatException.class, () -> m.setValue("12,5"));
        assertEquals(1000000.239, m.getValue());
        m.setValue(new MoneyContainer(1234.5).getExportString());
        assertEquals(1234.5, m.getValue());
    }

    @Test
    void moneyParseKeepsSignAndTypedDecimals() {
        assertEquals(new Money("-1234.50"), Money.parse("-1 234,50"));
        assertEquals(new Money("0.1"), Money.parse("0.1"));
    }
}
