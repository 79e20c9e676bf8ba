/*
 * Scales an image by nearest-neighbour sampling: each destination pixel copies the source pixel at
 * the proportional position, alpha kept, into a new RGB image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageUtil {

    /** Nearest-neighbour scaling, keeping transparency. */
    public static Image resize(Image src, int w, int h) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int[] in = new int[sw * sh];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Source row for y: with sh 48 and h 24, y 5 reads row 10.
            int row = (y * sh / h) * sw;
            for (int x = 0; x < w; x++) {
                out[y * w + x] = in[row + x * sw / w];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }
}
