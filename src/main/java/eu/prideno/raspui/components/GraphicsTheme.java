package eu.prideno.raspui.components;

/**
 * Manager assigns different Graphics Themes.
 * Graphics Theme serves for:
 * <li> Background painting </li>
 * <li> Default Font, Color, etc.</li>
 */
public class GraphicsTheme {

    /**
     * Lazily defaults to BaseGraphicsTheme. Setting null restores that default on the next get.
     */
    private static GraphicsThemeIntf graphicsThemeIntf;

    public static GraphicsThemeIntf getGraphicsThemeIntf() {
        if (graphicsThemeIntf==null) {
            graphicsThemeIntf = new BaseGraphicsTheme();
        }
        return graphicsThemeIntf;
    }

    public static void setGraphicsThemeIntf(GraphicsThemeIntf graphicsThemeIntf) {
        GraphicsTheme.graphicsThemeIntf = graphicsThemeIntf;
    }
}
