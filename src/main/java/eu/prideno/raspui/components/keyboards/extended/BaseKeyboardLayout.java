/*
 * Builds a keyboard layout as a rows by columns grid of key definitions, filled through a cursor.
 * Each addKey stores a definition at the current cell and moves the column by its span, addGap
 * moves without storing, and nextRow restarts at column 0, so keys must be added row by row, left
 * to right. defineKey later copies a cell's text, span and action onto a KeyboardKey and hides the
 * keys of empty cells. Separator sizes are kept per column and per row, with running totals that
 * the keyboard adds to key positions.
 */
package eu.prideno.raspui.components.keyboards.extended;

import eu.prideno.raspui.components.FocusControl;
import eu.prideno.raspui.components.FocusControlCode;

public class BaseKeyboardLayout implements KeyboardLayout
{
    int rows, columns;
    BasicKeyDefinition[][] definitions;

    class BasicKeyDefinition
    {
        String display;
        int span;
        KeyboardListener action;

        void defineKey(KeyboardKey key)
        {
            key.setAction(action);
            key.setDisplayValue(display);
            key.setSpan(span);
        }

        public BasicKeyDefinition(String display, int span, KeyboardListener action)
        {
            this.display = display;
            this.span = span;
            this.action = action;
        }
    }

    int[] hGaps, vGaps;
    int[] hGapsTotal, vGapsTotal;

    public BaseKeyboardLayout(int rows, int columns)
    {
        this.rows = rows;
        this.columns = columns;
        definitions = new BasicKeyDefinition[rows][columns];
        hGaps = new int[rows + 1];
        vGaps = new int[columns + 1];
        hGapsTotal = new int[rows + 1];
        vGapsTotal = new int[columns + 1];
    }

    @Override
    public int getRows()
    {
        return rows;
    }

    @Override
    public int getColumns()
    {
        return columns;
    }

    @Override
    public void defineKey(KeyboardKey key)
    {
        final int row = key.getRow();
        final int column = key.getColumn();
        // Cells skipped by addGap or covered by a wider key's span hold null, as do indices past
        // the grid, so those keys are hidden.
        if (row < rows && column < columns && definitions[row][column] != null)
            definitions[row][column].defineKey(key);
        else
            key.setVisible(false);
    }

    int currentRow = 0;
    int currentColumn = 0;

    public final void addKey(String display)
    {
        // Without a separate value, the displayed text is also the text sent on press. Storing at
        // a column at or past columns throws ArrayIndexOutOfBoundsException.
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, 1, basicKeyAction(display, FocusControlCode.Key));
        currentColumn++;
    }

    public final void addKey(String display, int span)
    {
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, span, basicKeyAction(display, FocusControlCode.Key));
        currentColumn += span;
    }

    public final void addKey(String display, String value)
    {
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, 1, basicKeyAction(value, FocusControlCode.Key));
        currentColumn++;
    }

    public final void addKey(String display, FocusControlCode controlCode)
    {
        // Control-code keys send an empty string as their data.
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, 1, basicKeyAction(null, controlCode));
        currentColumn++;
    }

    public final void addKey(String display, KeyboardListener action)
    {
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, 1, action);
        currentColumn++;
    }

    public final void addKey(String display, String value, int span)
    {
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, span, basicKeyAction(value, FocusControlCode.Key));
        currentColumn += span;
    }

    public final void addKey(String display, FocusControlCode controlCode, int span)
    {
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, span, basicKeyAction(null, controlCode));
        currentColumn += span;
    }

    public final void addKey(String display, KeyboardListener action, int span)
    {
        definitions[currentRow][currentColumn] = new BasicKeyDefinition(display, span, action);
        currentColumn += span;
    }

    public final void addGap()
    {
        currentColumn++;
    }

    public final void addGap(int span)
    {
        currentColumn += span;
    }

    public final void nextRow()
    {
        currentRow++;
        currentColumn = 0;
    }

    private KeyboardListener basicKeyAction(String value, FocusControlCode code)
    {
        // A null value is sent as an empty string. FocusControl.getFocusControl is called on each
        // press, not once when the key is defined.
        String data = (value == null ? "" : value);
        return (k, kb) ->
        {
            FocusControl focusControl = FocusControl.getFocusControl(null);
            focusControl.playCtrlCode(code, data);
        };
    }

    public final void addVerticalSeparator(int beforeColumn, int size)
    {
        // The size replaces any earlier separator before the same column, and all running totals
        // are rebuilt, so separators may be added in any order. vGapsTotal[i] includes the gap
        // before column i: a 10 px separator before column 3 gives totals of 0 for columns 0 to 2
        // and 10 from column 3 on.
        vGaps[beforeColumn] = size;
        int p = 0;
        for (int i = 0; i <= columns; i++)
        {
            p += vGaps[i];
            vGapsTotal[i] = p;
        }
    }

    public final void addHorizontalSeparator(int beforeRow, int size)
    {
        // This mirrors the column case for rows: hGapsTotal[r] sums the separators placed before
        // rows 0 through r.
        hGaps[beforeRow] = size;
        int p = 0;
        for (int i = 0; i <= rows; i++)
        {
            p += hGaps[i];
            hGapsTotal[i] = p;
        }
    }

    @Override
    public int getGapVerticalTotal(int beforeColumn)
    {
        return vGapsTotal[beforeColumn];
    }

    @Override
    public int getGapHorizontalTotal(int beforeRow)
    {
        return hGapsTotal[beforeRow];
    }
}
