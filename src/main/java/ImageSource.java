import javax.microedition.lcdui.Image;

public interface ImageSource {
    // the images of one frame of an animation file; mode 1..3 also gives a mirrored copy
    Image[] loadImages(String path, int index, int mode);
}
