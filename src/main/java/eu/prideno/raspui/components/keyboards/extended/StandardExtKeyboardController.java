/*
 * Maps view names to keyboard layouts, starting with eight QWERTY layouts for the simple and wide
 * normal, shift, lang and lang-shift views. getLayout looks up the view and otherwise falls back
 * to one lazily created empty layout. A keyboard asking for an unregistered view therefore gets
 * zero rows and columns and shows no keys, instead of receiving null. The map can be changed at
 * run time, and a registered layout object is returned to every keyboard that asks for its view.
 */
package eu.prideno.raspui.components.keyboards.extended;

import eu.prideno.raspui.components.keyboards.extended.layouts.QwertySimpleLangLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertySimpleLangShiftLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertySimpleNormalLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertySimpleShiftLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertyWideLangLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertyWideLangShiftLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertyWideNormalLayout;
import eu.prideno.raspui.components.keyboards.extended.layouts.QwertyWideShiftLayout;

import java.util.Map;
import java.util.TreeMap;

public class StandardExtKeyboardController implements KeyboardController
{
    static StandardExtKeyboardController instance;

    public static StandardExtKeyboardController getInstance()
    {
        // The instance is created on the first call. The public constructor can still make
        // independent controllers, each with its own map.
        if (instance == null) instance = new StandardExtKeyboardController();
        return instance;
    }

    private final TreeMap<String, KeyboardLayout> layouts = new TreeMap<>();

    public StandardExtKeyboardController()
    {
        layouts.put(StandardKeyboardView.QWERTY_SIMPLE_NORMAL, new QwertySimpleNormalLayout());

        layouts.put(StandardKeyboardView.QWERTY_SIMPLE_SHIFT, new QwertySimpleShiftLayout());
        layouts.put(StandardKeyboardView.QWERTY_SIMPLE_LANG, new QwertySimpleLangLayout());
        layouts.put(StandardKeyboardView.QWERTY_SIMPLE_LANG_SHIFT, new QwertySimpleLangShiftLayout());

        layouts.put(StandardKeyboardView.QWERTY_WIDE_NORMAL, new QwertyWideNormalLayout());

        layouts.put(StandardKeyboardView.QWERTY_WIDE_SHIFT, new QwertyWideShiftLayout());
        layouts.put(StandardKeyboardView.QWERTY_WIDE_LANG, new QwertyWideLangLayout());
        layouts.put(StandardKeyboardView.QWERTY_WIDE_LANG_SHIFT, new QwertyWideLangShiftLayout());
    }

    public TreeMap<String, KeyboardLayout> getLayouts()
    {
        // Returns the live map, so changes made through it affect later lookups.
        return layouts;
    }

    public int layoutCount()
    {
        return layouts.size();
    }

    public KeyboardLayout get(String key)
    {
        return layouts.get(key);
    }

    public void putAllLayouts(Map<? extends String, ? extends KeyboardLayout> map)
    {
        layouts.putAll(map);
    }

    public KeyboardLayout putLayout(String key, KeyboardLayout value)
    {
        // Replaces any layout already stored under the key and returns the previous one, or null.
        return layouts.put(key, value);
    }

    public KeyboardLayout removeLayout(String key)
    {
        return layouts.remove(key);
    }

    public void clearLayouts()
    {
        layouts.clear();
    }

    @Override
    public KeyboardLayout getLayout(KeyboardIntf keyboard, String view)
    {
        KeyboardLayout layout = layouts.get(view);
        // In the default map, the symbol, full, numeric and fractal view names have no layout and
        // get the empty one.
        if (layout == null) return getEmptyLayout();
        return layout;
    }

    KeyboardLayout emptyLayout = null;

    private KeyboardLayout getEmptyLayout()
    {
        if (emptyLayout == null)
            emptyLayout = new KeyboardLayout()
            {
                @Override
                public int getRows()
                {
                    return 0;
                }

                @Override
                public int getColumns()
                {
                    return 0;
                }

                @Override
                public void defineKey(KeyboardKey key)
                {

                }

                @Override
                public int getGapVerticalTotal(int beforeColumn)
                {
                    return 0;
                }

                @Override
                public int getGapHorizontalTotal(int beforeRow)
                {
                    return 0;
                }
            };

        return emptyLayout;
    }
}
