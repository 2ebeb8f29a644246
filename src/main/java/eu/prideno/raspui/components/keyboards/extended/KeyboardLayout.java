/*
 * Gives the grid size, the per-key definitions and the running separator totals before a column or
 * row.
 */
package eu.prideno.raspui.components.keyboards.extended;

public interface KeyboardLayout
{
    int getRows();
    int getColumns();

    void defineKey(KeyboardKey key);

    int getGapVerticalTotal(int beforeColumn);
    int getGapHorizontalTotal(int beforeRow);
}
