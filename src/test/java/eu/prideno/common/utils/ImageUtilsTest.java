package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageUtilsTest {

    @Test
    void coverRotateFillsContainer() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int[] size : new int[][]{{768, 768}, {1024, 768}, {768, 1024}}) {
            BufferedImage canvas = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = canvas.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size[0], size[1]);
            ImageUtils.drawCoverRotate(g, img, size[0], size[1]);
            g.dispose();
            int white = 0;
            for (int x = 0; x < size[0]; x++) {
                for (int y = 0; y < size[1]; y++) {
                    if ((canvas.getRGB(x, y) & 0xffffff) == 0xffffff) {
                        white++;
                    }
                }
            }
            assertEquals(0, white, size[0] + "x" + size[1]);
        }
    }

    @Test
    void coverKeepsAspectAndCutsEdges() {
        BufferedImage img = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D gi = img.createGraphics();
        gi.setColor(Color.RED);
        gi.fillRect(8, 0, 16, 16);
        gi.dispose();
        BufferedImage canvas = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        ImageUtils.drawCover(g, img, 16, 16);
        g.dispose();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                assertEquals(0xff0000, canvas.getRGB(x, y) & 0xffffff, x + "," + y);
            }
        }
    }
}
