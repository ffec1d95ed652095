/*
 * Loads one logo picture, chosen by index from a fixed set of PNG resources, and can add mirrored
 * copies of it. The copies are built from the loaded picture with Image.createImage transforms.
 * Callers reach it through one lazily created instance that implements ImageSource.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LogoImages implements ImageSource {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static LogoImages instance = null;

    private LogoImages() {
    }

    public static LogoImages getInstance() {
        if (instance == null) {
            instance = new LogoImages();
        }
        return instance;
    }

    /**
     * Returns three slots. Slot 0 holds the picture for index 0 to 8 when dir is the logo archive
     * path, and stays null for any other dir or index. Mode 1 adds a mirrored copy in slot 1, mode
     * 2 adds a mirrored, half-turned copy in slot 2, mode 3 adds both, and other modes leave slots
     * 1 and 2 null.
     */
    public final Image[] loadImages(String dir, int index, int mode) {
        Image[] mainImages = new Image[3];
        if (dir.equals("/logo/logo.anu")) {
            if (index == 0) {
                mainImages[0] = loadImage("/logo/logo_00.png");
            } else if (index == 1) {
                mainImages[0] = loadImage("/logo/453543123.png");
            } else if (index == 2) {
                mainImages[0] = loadImage("/logo/45645321312354321.png");
            } else if (index == 3) {
                mainImages[0] = loadImage("/logo/456876345312.png");
            } else if (index == 4) {
                mainImages[0] = loadImage("/logo/78546323123.png");
            } else if (index == 5) {
                mainImages[0] = loadImage("/logo/logo_05.png");
            } else if (index == 6) {
                mainImages[0] = loadImage("/logo/123123.png");
            } else if (index == 7) {
                mainImages[0] = loadImage("/logo/logo_06.png");
            } else if (index == 8) {
                mainImages[0] = loadImage("/logo/logo_08.png");
            }
        }

        if (mode == 1 || mode == 3) {
            mainImages[1] = Image.createImage(mainImages[0], 0, 0, mainImages[0].getWidth(), mainImages[0].getHeight(), Sprite.TRANS_MIRROR);
        }

        if (mode == 2 || mode == 3) {
            mainImages[2] = Image.createImage(mainImages[0], 0, 0, mainImages[0].getWidth(), mainImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
        }

        return mainImages;
    }

    /**
     * Returns null instead of throwing when the resource cannot be read.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
