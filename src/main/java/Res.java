import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Res {

    // loads /name.png, or gives null when it is absent
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    // the whole of a UTF-8 text resource, or null when it is absent
    public static String readText(String path) {
        try {
            InputStream is = Res.class.getResourceAsStream(path);
            if (is == null) {
                return null;
            }
            byte[] buffer = new byte[1024];
            byte[] data = new byte[0];
            int n;
            while ((n = is.read(buffer)) > 0) {
                byte[] grown = new byte[data.length + n];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(buffer, 0, grown, data.length, n);
                data = grown;
            }
            is.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // breaks text into lines no wider than width; Chinese text has no spaces, so any character may end a line
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                lines.addElement(line.toString());
                line = new StringBuffer();
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line = new StringBuffer();
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
