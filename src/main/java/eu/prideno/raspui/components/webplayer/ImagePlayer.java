/*
 * Draws one image from the shared ImagePlayerResources pool, stretched into the component, inside
 * a one-pixel frame in the background colour. The image is picked lazily on paint and then kept.
 * While the pool is empty, each paint asks again with the next index. useInRuntime applies the
 * theme font and colours once, and skips them while an enclosing TouchScreen reports design-time
 * use.
 */
package eu.prideno.raspui.components.webplayer;

import eu.prideno.raspui.components.ColorMath;
import eu.prideno.raspui.components.GraphicsTheme;
import eu.prideno.raspui.components.GraphicsThemeIntf;
import eu.prideno.raspui.components.IRaspuiDesigntimeComponent;
import eu.prideno.raspui.components.TouchScreen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class ImagePlayer extends JComponent implements IRaspuiDesigntimeComponent {

    boolean themeColors = true;
    boolean runtimeUse = false;
    /**
     * Passed to the theme's default foreground and background getters to choose which colour
     * variant is applied.
     */
    int themeColorAspect = 0;

    int imageIndex = 0;
    BufferedImage selectedImage = null;

    public boolean isThemeColors() {
        return themeColors;
    }

    public void setThemeColors(boolean themeColors) {
        this.themeColors = themeColors;
        repaint();
    }

    public int getThemeColorAspect() {
        return themeColorAspect;
    }

    public void setThemeColorAspect(int themeColorAspect) {
        this.themeColorAspect = themeColorAspect;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        checkImage();
        if (selectedImage != null) {
            // The image is inset by one pixel on each side so the border drawn below stays
            // visible, and it is stretched to fit without keeping its aspect ratio.
            g.drawImage(selectedImage, 1, 1, getWidth() - 2, getHeight() - 2, this);
        }
        
        g.setColor(getBackground());
        g.drawRect(0, 0, getWidth()-1, getHeight()-1);
    }

    @Override
    public void setBackground(Color bg) {
        // Every background, including the theme colour from attachTheme, is stored after
        // ColorMath.replaceAlpha(bg, 50), so the border uses that adjusted colour.
        super.setBackground(ColorMath.replaceAlpha(bg, 50));
    }

    protected void attachTheme() {
        GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
        if (gt != null) {
            setFont(gt.getDefaultFont(0));
            if (isThemeColors()) {
                setForeground(gt.getDefaultForeground(themeColorAspect));
                setBackground(gt.getDefaultBackground(themeColorAspect));
            }
        }
    }

    @Override
    public void useInRuntime() {
        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen != null) {
            // When a TouchScreen is found that is not in runtime use, nothing is applied and
            // runtimeUse stays false, so a later call can still apply the theme. With no
            // TouchScreen found, the theme is applied.
            if (!touchScreen.isRuntimeUse()) {
                return;
            }
        }
        if (runtimeUse) {
            return;
        }
        runtimeUse = true;
        attachTheme();

    }

    
    private void checkImage() {
        if (selectedImage==null) {
            // The index advances even when the pool is empty and null comes back, so each retry
            // asks for the next slot.
            selectedImage = ImagePlayerResources.get(imageIndex++);
        }
    }
}
