package eu.prideno.common.utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtils {

    public static BufferedImage loadFromFile(File file) {
        try {
            return ImageIO.read(file);
        } catch (IOException ex) {
            throw new RuntimeException("Erro while reading " + file, ex);
        }
    }

    public static BufferedImage loadFromFile(String fileName) {
        return loadFromFile(new File(fileName));
    }

    /**
     * Draws the image to center.
     *
     * @param g      Graphics to draw
     * @param img    Image to draw
     * @param width  Container width
     * @param height Container height
     */
    public static void drawCenter(Graphics g, BufferedImage img, int width, int height) {
        g.drawImage(img, (width - img.getWidth()) / 2, (height - img.getHeight()) / 2, null);
    }

    /**
     * Draws image to center and scales to cover a container.
     *
     * @param g      Graphics to draw
     * @param img    Image to draw
     * @param width  Container width
     * @param height Container height
     */
    public static void drawCover(Graphics g, BufferedImage img, int width, int height) {
        float hscale = (float) img.getWidth() / width;
        float vscale = (float) img.getHeight() / height;
        float scale = (hscale < vscale) ? hscale : vscale;
        int imgw = Math.round(img.getWidth() / scale);
        int imgh = Math.round(img.getHeight() / scale);
        g.drawImage(img, (width - imgw) / 2, (height - imgh) / 2, imgw, imgh, null);
    }

    /**
     * Draws image to center and scales it, rotated by a quarter turn for a vertical container.
     *
     * @param g      Graphics to draw
     * @param img    Image to draw
     * @param width  Container width
     * @param height Container height
     */
    public static void drawCoverRotate(Graphics g, BufferedImage img, int width, int height) {
        boolean vertical = height > width;
        float hscale;
        float vscale;
        if (vertical) {
            hscale = (float) img.getWidth() / height;
            vscale = (float) img.getHeight() / width;
        } else {
            hscale = (float) img.getWidth() / width;
            vscale = (float) img.getHeight() / height;
        }
        float scale = 1 / Math.min(hscale, vscale);
        AffineTransform at = new AffineTransform();
        at.translate(width / 2f, height / 2f);
        at.scale(scale, scale);
        if (vertical) {
            at.rotate(Math.PI / 2);
        }
        at.translate(-img.getWidth() / 2f, -img.getHeight() / 2f);
        Graphics2D gd = (Graphics2D) g;
        gd.drawImage(img, at, null);
    }
}
