import javax.microedition.lcdui.Image;

/**
 * With mode 0 only slot [0] is described, so read [1] or [2] only for the modes that fill them.
 */
public interface ImageSource {
    // the images of one frame of an animation file; mode 1 or 3 adds a mirrored copy at [1], mode 2 or 3 a flipped one at [2]
    Image[] loadImages(String path, int index, int mode);
}
