/*
 * Names the keyboard views. The enum constants are starting views, and ExtendedKeyboard uses their
 * names as view keys. The string constants name the view keys, including shift, lang and symbol
 * variants that have no enum constant.
 */
package eu.prideno.raspui.components.keyboards.extended;

public enum StandardKeyboardView
{
    SimpleNormal,
    WideNormal,
    FullNormal,
    Numeric,
    Fractal;

    /**
     * This matches the SimpleNormal constant's name, so the default starting view finds its
     * layout.
     */
    public static final String QWERTY_SIMPLE_NORMAL = "SimpleNormal";

    public static final String QWERTY_SIMPLE_SHIFT = "SimpleShift";
    public static final String QWERTY_SIMPLE_LANG = "SimpleLang";
    public static final String QWERTY_SIMPLE_LANG_SHIFT = "SimpleLangShift";

    public static final String QWERTY_SIMPLE_SYMBOL = "SimpleSymbol";

    public static final String QWERTY_WIDE_NORMAL = "WideNormal";

    public static final String QWERTY_WIDE_SHIFT = "WideShift";
    public static final String QWERTY_WIDE_LANG = "WideLang";
    public static final String QWERTY_WIDE_LANG_SHIFT = "WideLangShift";

    public static final String QWERTY_WIDE_SYMBOL = "WideSymbol";

    public static final String QWERTY_FULL_NORMAL = "FullNormal";
    public static final String QWERTY_FULL_SHIFT = "FullShift";
    public static final String QWERTY_FULL_LANG = "FullLangSpecific";
    public static final String QWERTY_FULL_SYMBOL = "FullSymbol";

    public static final String NUMERIC = "Numeric";
    public static final String FRACTAL = "Fractal";
}
