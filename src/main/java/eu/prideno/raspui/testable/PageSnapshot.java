package eu.prideno.raspui.testable;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of the shown page: its name and its testable elements. Serialised by field name.
 */
public class PageSnapshot {

    String name;
    List<PageElementSnapshot> elements = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the live list of elements
     */
    public List<PageElementSnapshot> getElements() {
        return elements;
    }
}
