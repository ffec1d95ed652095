package _Project.engine.data;

import java.io.InputStream;
import java.io.InputStreamReader;

// reads one entry of a text file (entry n is line n) and holds it until the game shows it
public final class DataLoader {
    public static String text;
    public static byte type;
    public static int entry;

    public static void load(String path, byte type, int entry) {
        StringBuffer line = new StringBuffer();
        int number = 1;
        try {
            InputStream is = DataLoader.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            int c;
            while ((c = reader.read()) != -1 && number <= entry) {
                if (c == '\n') {
                    number++;
                } else if (number == entry && c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataLoader.text = line.toString();
        DataLoader.type = type;
        DataLoader.entry = entry;
    }
}
