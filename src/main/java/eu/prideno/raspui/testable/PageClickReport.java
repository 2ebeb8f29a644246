package eu.prideno.raspui.testable;

/**
 * One recorded press: the element pressed, the offset inside it and the position in the page.
 * Serialised by field name.
 */
public class PageClickReport {

    PageElementSnapshot element;
    int componentX;
    int componentY;
    int screenX;
    int screenY;
}
