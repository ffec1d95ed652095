/*
 * Parses a sprite's text description into lists of frame indices, one per animation, then cuts the
 * frames from one horizontal image strip or gets each frame from an ImageSource. The header gives
 * the strip name and frame geometry. The largest index used sets how many frames exist. Strips are
 * shared between Items through a static cache keyed by name.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// the animation data of one sprite kind: its frames, and the frames each animation plays
public final class Item {
    // the strip images already loaded, by name
    public static Hashtable cache;

    public Image[] frames;
    public int[][] animations;
    public boolean[] loops;
    public int directions;
    public int offsetX;
    public int offsetY;

    /**
     * Reads /sprite/<kind>.txt, e.g. /sprite/16.txt, and cuts frames from the strip named in it.
     */
    public final void load(int kind) {
        load("/sprite/" + kind + ".txt", null);
    }

    // the file: "image frameWidth frameHeight directions offsetX offsetY", then a line an
    // animation: "loop frame frame ..."; a source gives the frames instead of the image strip
    public final void load(String path, ImageSource source) {
        String[] lines = split(Res.readText(path), '\n');
        String[] head = split(lines[0], ' ');
        int frameWidth = Integer.parseInt(head[1]);
        int frameHeight = Integer.parseInt(head[2]);
        directions = Integer.parseInt(head[3]);
        offsetX = Integer.parseInt(head[4]);
        offsetY = Integer.parseInt(head[5]);
        // Each line after the header is one animation, so its index is its line number minus one.
        animations = new int[lines.length - 1][];
        loops = new boolean[lines.length - 1];
        int frameCount = 0;
        for (int i = 1; i < lines.length; i++) {
            String[] words = split(lines[i], ' ');
            loops[i - 1] = words[0].equals("1");
            animations[i - 1] = new int[words.length - 1];
            for (int j = 1; j < words.length; j++) {
                animations[i - 1][j - 1] = Integer.parseInt(words[j]);
                // Frame count is the highest index plus one, e.g. animations using 0, 2 and 5 give
                // 6 frames.
                frameCount = Math.max(frameCount, animations[i - 1][j - 1] + 1);
            }
        }
        frames = new Image[frameCount];
        // If the strip is absent, every frame entry stays null; frame i is the cell starting at x
        // = i * frameWidth on the strip's top edge.
        Image strip = source == null ? stripImage(head[0]) : null;
        for (int i = 0; i < frameCount; i++) {
            if (source != null) {
                frames[i] = source.loadImages(path, i, 0)[0];
            } else if (strip != null) {
                frames[i] = Image.createImage(strip, i * frameWidth, 0, frameWidth, frameHeight, 0);
            }
        }
    }

    public final void release() {
        frames = null;
        animations = null;
        loops = null;
    }

    private static Image stripImage(String name) {
        if (cache == null) {
            cache = new Hashtable();
        }
        Image image = (Image) cache.get(name);
        // A failed load is not cached, so the next request tries again.
        if (image == null) {
            image = Res.loadImage(name);
            if (image != null) {
                cache.put(name, image);
            }
        }
        return image;
    }

    // the non-empty parts of text between separators
    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Letting i reach text.length() treats the end as a last separator, so the final part is
        // kept; parts that are empty after trimming, from blank lines or doubled spaces, are
        // dropped.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String part = text.substring(start, i).trim();
                if (part.length() > 0) {
                    parts.addElement(part);
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
