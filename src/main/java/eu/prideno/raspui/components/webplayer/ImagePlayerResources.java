package eu.prideno.raspui.components.webplayer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Keeps array list of available images for image player. Can be accessed using
 * synchronized functions.
 *
 */
public class ImagePlayerResources {

    private static final ArrayList<BufferedImage> images = new ArrayList<>();

    public static synchronized void add(BufferedImage image) {
        images.add(image);
    }

    /**
     * Indexes wrap around the list, so any non-negative index is valid: with 3 images, index 7
     * gives image 1. An empty list gives null.
     */
    public static synchronized BufferedImage get(long index) {
        if (images.isEmpty()) {
            return null;
        }
        return images.get((int) (index % images.size()));
    }
}
