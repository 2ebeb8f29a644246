package eu.prideno.common.utils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Resource utils
 */
public class ResourceUtils {

    /**
     * Loads an image from a resource.
     *
     * @param path Resource with path of the image  file
     * @return The image
     */
    public static BufferedImage loadImage(String path) {
        try (InputStream is = ResourceUtils.class.getResourceAsStream(path)) {
            return ImageIO.read(is);
        } catch (IOException ex) {
            throw new RuntimeException("Error while loading image resource " + path, ex);
        }
    }

}
