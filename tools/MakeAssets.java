// MakeAssets: writes the blank placeholder art, silent sounds and the level maps (java tools/MakeAssets.java [print]).
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Generates the game's resource files: solid-colour PNG strips, silent WAV files and 29 seeded
 * random level maps packed into one binary file, with main running the three writers in that
 * order. Map work shares static state (W, H, grid, fixed, rnd) that newMap and writeMaps reset for
 * each level. field or brave lays out a level through set, carve and scatter, check then validates
 * it and throws on any broken rule, and only after that does encode serialise it. A first argument
 * of "print" also prints each map as one character per cell.
 */
public class MakeAssets {
    static final String ROOT = "src/main/resources/";
    /**
     * Index is the cell code, following the printed legend: 0 ground, 1 board, 2 board with trap,
     * 3 wall, 4 tree, 5 start, 6 goal; used only for printing.
     */
    static final String CHARS = ".oX#tSG"; // cell code 0..6 as one character

    static int W, H;           // current map size
    static int[][] grid;       // grid[row][column] = cell code
    /**
     * Set by set and carve and cleared by newMap; scatter never changes a fixed cell, which keeps
     * tutorial cells and carved paths intact.
     */
    static boolean[][] fixed;  // cells the random placement must leave alone
    /**
     * Reseeded for each level in writeMaps, so a level's layout never depends on the draws made
     * for other levels.
     */
    static Random rnd;

    public static void main(String[] args) throws IOException {
        writeImages();
        writeSounds();
        // The argument is read only when one is present; any other word leaves printing off.
        writeMaps(args.length > 0 && args[0].equals("print"));
    }

    // ---------------------------------------------------------------- images

    static void png(String path, int w, int h, int... colours) throws IOException {
        // Passing edge = w + h fills every pixel, since a pixel is at most (min(w, h) - 1) / 2
        // from a border; for 32x32 that is 15 < 64, so each colour becomes one solid opaque frame.
        frames(path, w, h, w + h, colours);
    }

    // each frame in its colour within edge pixels of its border; frames with an edge show through inside
    static void frames(String path, int w, int h, int edge, int[] colours) throws IOException {
        // Frames sit side by side, so the strip is w times the number of colours wide; alpha is
        // only needed when an edge leaves pixels unset, and unset ARGB pixels are zero, which is
        // transparent.
        BufferedImage img = new BufferedImage(w * colours.length, h,
                edge < w + h ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        // The condition measures each pixel's distance to its frame's nearest border; with edge 1
        // only the outermost ring of the frame is painted.
        for (int i = 0; i < colours.length; i++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y)) < edge)
                        img.setRGB(i * w + x, y, 0xFF000000 | colours[i]);
        File f = new File(ROOT + path);
        // ROOT always contributes a directory, so the parent exists to create.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /**
     * Gives n copies of one colour, for strips whose frames all look the same.
     */
    static int[] same(int colour, int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = colour;
        return a;
    }

    // n colours going evenly from colour a to colour b
    static int[] shades(int a, int b, int n) {
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            int c = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int x = (a >> shift) & 255, y = (b >> shift) & 255;
                // Each of the three 8-bit channels is interpolated linearly with integer division,
                // and max(1, n - 1) keeps n = 1 from dividing by zero (then only a is used); for 9
                // logo shades the red channel at i = 4 is 8 + 224 * 4 / 8 = 120.
                c |= (x + (y - x) * i / Math.max(1, n - 1)) << shift;
            }
            out[i] = c;
        }
        return out;
    }

    static void writeImages() throws IOException {
        png("CG1.png", 240, 170, 0x304860);
        png("CG2.png", 240, 170, 0x486030);
        png("jieweiCG.png", 240, 170, 0x604830);
        png("fengmian.png", 240, 320, 0x101850);
        png("pingshenban.png", 144, 60, 0x705030);
        png("wenzi03.png", 69, 128, 0x806040);
        png("fangjianshuzi.png", 100, 15, 0xE0E0A0);
        png("shuzi01.png", 80, 9, 0xF0F0F0);
        png("wenzi01.png", 87, 48, 0xA08060);
        png("wenzi02.png", 87, 54, 0x60A080);
        png("suo.png", 20, 20, 0x909090);
        png("xiaolian.png", 20, 20, 0xF0E040);
        png("jindutiao.png", 169, 138, 0x405848);
        png("wenzi06.png", 293, 16, 0xC0C0E0);
        png("wenzi07.png", 301, 18, 0xE0C0C0);
        png("wenzi05.png", 153, 30, 0xC0E0C0);
        png("youxiguize_01.png", 70, 18, 0xD0B070);
        png("kuang.png", 8, 8, 0x707070);
        png("lazhu.png", 16, 24, 0xFF9020);
        png("shijian.png", 16, 16, 0x80C0FF);
        png("daoju.png", 24, 16, 0x3060FF, 0xE0C040, 0xFFFFA0, 0x9040C0, 0x40C0A0, 0xFF6060);
        png("guanka.png", 160, 40, 0x506070);

        png("logo/exit_back.png", 240, 320, 0x202020);
        png("logo/splash_back.png", 240, 320, 0x182838);
        png("logo/splash_logo.png", 120, 40, 0xE0E0E0);
        png("logo/splash_bar.png", 240, 61, 0x304050);
        String[] logos = {"logo_00", "453543123", "45645321312354321", "456876345312",
                          "78546323123", "logo_05", "123123", "logo_06", "logo_08"};
        // One shade per logo name, from darkest to lightest in list order.
        int[] logoShades = shades(0x080810, 0xE8E8F8, logos.length);
        for (int i = 0; i < logos.length; i++)
            png("logo/" + logos[i] + ".png", 240, 320, logoShades[i]);

        png("map/ground.png", 32, 32, 0x203820, 0x505050);

        png("sprite/jack.png", 32, 32, same(0xF0D040, 8));
        png("sprite/death.png", 32, 32, shades(0xFF4040, 0x500000, 6));
        png("sprite/arrow.png", 80, 8, 0xFFFFFF, 0xC0C0C0);
        png("sprite/pointer.png", 32, 32, same(0x40A0FF, 4));
        png("sprite/board.png", 32, 32, 0x8B5A2B, 0xD2B48C);
        png("sprite/trap.png", 32, 32, 0x800000, 0x909090);
        png("sprite/mark.png", 16, 16, 0x00C000, 0xFF2020);
        // a border a count, so the count drawn under it stays readable
        frames("sprite/hint.png", 12, 12, 1, new int[]{0xFFFFFF, 0x40C0FF, 0x40FF40, 0xFFFF40, 0xFF9020,
                0xFF4040, 0xFF40FF, 0x9040FF, 0x808080});
        png("sprite/goal.png", 32, 32, 0x00E0E0);
        png("sprite/banner.png", 240, 90, 0xC8A000, 0x600000);
        png("sprite/tree.png", 32, 32, 0x0F2A0F);
        png("sprite/flag.png", 16, 24, 0xFF8000);
        png("sprite/rating.png", 50, 30, shades(0xFFE060, 0x605020, 6));
        png("sprite/gate.png", 32, 16, 0x008080);
        png("sprite/hudbar.png", 240, 24, 0x101010);
    }

    // ---------------------------------------------------------------- sounds

    static void le(DataOutputStream out, int value, int bytes) throws IOException {
        // Writes low byte first, as WAV headers need, because DataOutputStream's own methods are
        // big-endian; 4036 becomes C4 0F 00 00.
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 255);
    }

    static void writeSounds() throws IOException {
        // Each number becomes a file name, such as sound/13.wav.
        int[] names = {0, 1, 2, 3, 13, 14};
        int samples = 4000; // 0.5 s at 8000 Hz, 8-bit mono
        new File(ROOT + "sound").mkdirs();
        for (int name : names) {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(ROOT + "sound/" + name + ".wav"));
            // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
            // plus one byte per sample.
            out.writeBytes("RIFF"); le(out, 36 + samples, 4); out.writeBytes("WAVE");
            // fmt chunk of 16 bytes, format 1 (plain PCM), one channel.
            out.writeBytes("fmt "); le(out, 16, 4); le(out, 1, 2); le(out, 1, 2);
            // Rate 8000, byte rate 8000 * 1 channel * 1 byte, block align 1, 8 bits per sample.
            le(out, 8000, 4); le(out, 8000, 4); le(out, 1, 2); le(out, 8, 2);
            out.writeBytes("data"); le(out, samples, 4);
            // Unsigned 8-bit PCM is centred on 128, so a constant 128 is silence.
            for (int i = 0; i < samples; i++) out.write(128);
            out.close();
        }
    }

    // ---------------------------------------------------------------- maps

    static void newMap(int w, int h, int code) {
        W = w; H = h;
        grid = new int[h][w];
        fixed = new boolean[h][w];
        for (int r = 0; r < h; r++)
            for (int c = 0; c < w; c++) grid[r][c] = code;
    }

    /**
     * Takes column before row although grid is indexed [row][column], and fixes the cell so later
     * scattering leaves it alone.
     */
    static void set(int c, int r, int code) { grid[r][c] = code; fixed[r][c] = true; }

    /**
     * Traps, walls and trees stop movement; ground, boards, start and goal do not.
     */
    static boolean blocked(int c, int r) { return grid[r][c] == 2 || grid[r][c] == 3 || grid[r][c] == 4; }

    // random walk from (x,y) up to (tx,ty); every cell it visits is fixed, so it stays trap-free
    static void carve(int x, int y, int tx, int ty) {
        fixed[y][x] = true;
        // Each step goes up with 55% chance while below the target row, otherwise sideways at
        // random, and once on the target row heads straight for the target column; every caller
        // passes a target row at or above the start, since the walk never moves down.
        for (int steps = 0; x != tx || y != ty; steps++) {
            if (steps > 10000) throw new IllegalStateException("path walk is stuck");
            int nx = x, ny = y;
            if (y > ty && rnd.nextInt(100) < 55) ny--;
            else if (y == ty) nx += Integer.signum(tx - x);
            else nx += rnd.nextBoolean() ? 1 : -1;
            // A rejected step still counts toward the 10000 limit; ny needs no range check because
            // it only falls to ty.
            if (nx < 0 || nx >= W || blocked(nx, ny)) continue;
            x = nx; y = ny;
            fixed[y][x] = true;
        }
    }

    // turns n random free cells with code 'from' in rows r0..r1 into 'to'
    static void scatter(int n, int from, int to, int r0, int r1) {
        // Draws random cells until n are changed or 100000 tries pass, then fails loudly rather
        // than leave a map short.
        for (int tries = 0; n > 0 && tries < 100000; tries++) {
            // The row range r0..r1 is inclusive.
            int c = rnd.nextInt(W), r = r0 + rnd.nextInt(r1 - r0 + 1);
            if (!fixed[r][c] && grid[r][c] == from) { grid[r][c] = to; n--; }
        }
        if (n > 0) throw new IllegalStateException("no room to place cells");
    }

    static int count(int code, int r0, int r1) {
        int n = 0;
        for (int r = r0; r <= r1; r++)
            for (int c = 0; c < W; c++) if (grid[r][c] == code) n++;
        return n;
    }

    // story and challenge maps: ground rows at top and bottom, boards in between
    static void field(int level) {
        // Every cell starts as a board; level 5 alone is 13 columns wide.
        newMap(level == 5 ? 13 : 10, 16, 1);
        for (int c = 0; c < W; c++) { grid[0][c] = 0; grid[H - 1][c] = 0; }
        // By default the start is on row 13 and the goal on row 1, both at a random column from 1
        // to W - 2.
        int sc = 1 + rnd.nextInt(W - 2), sr = 13, gc = 1 + rnd.nextInt(W - 2), gr = 1;
        // Grows from 4 traps at level 3 to 25 at level 20; level 10 gives round(4 + 7 * 21 / 17) =
        // round(12.65) = 13. Levels 1 and 2 override it with 3.
        int traps = Math.round(4 + (level - 3) * 21f / 17f); // total traps in the map
        if (level == 1) {
            // The 4x4 tutorial block is fixed with three fixed traps, and a second path is carved
            // from (4,10) because check requires a trap-free route from there too.
            sc = 4; sr = 12; gc = 4; traps = 3;
            for (int r = 10; r <= 13; r++)
                for (int c = 2; c <= 5; c++) set(c, r, 1);
            set(3, 10, 2); set(5, 11, 2); set(3, 12, 2);
            carve(4, 10, gc, gr);
        } else if (level == 2) {
            // Level 2 fixes its safe boards and two traps, and carves from (8,9) so that cell also
            // reaches the goal.
            sc = 5; sr = 5; gc = 8; traps = 3;
            set(6, 5, 1); set(5, 6, 1); set(6, 6, 1); set(6, 7, 1); set(6, 8, 1);
            set(7, 6, 1); set(8, 9, 1); set(6, 9, 2); set(7, 9, 2);
            carve(8, 9, gc, gr);
        } else if (level == 5) {
            // Start moves to column 11, directly below the fixed trap at (11,12).
            sc = 11;
            set(11, 12, 2); // the strange cell the script points at
        }
        set(sc, sr, 5);
        set(gc, gr, 6);
        // Carving from start to goal fixes a trap-free route before any walls, trees or traps are
        // scattered.
        carve(sc, sr, gc, gr);
        // Walls and trees go only in rows 2 to 13, and ground rows get three trees each below.
        scatter(2 + rnd.nextInt(3), 1, 3, 2, H - 3);  // walls
        scatter(2 + rnd.nextInt(3), 1, 4, 2, H - 3);  // trees
        scatter(3, 0, 4, 0, 0);
        scatter(3, 0, 4, H - 1, H - 1);
        // Levels 21 to 23 set traps to 40% of all board cells, above the 35% that check demands;
        // 110 boards give 44 traps.
        if (level > 20) traps = Math.round(0.4f * (count(1, 0, H - 1) + count(2, 0, H - 1)));
        // Traps already fixed are subtracted, so level 1 asks for 3 - 3 = 0 more and scatter does
        // nothing.
        scatter(traps - count(2, 0, H - 1), 1, 2, 0, H - 1); // the fixed tutorial traps count too
    }

    // brave maps: rows of boards, exactly one trap in each row
    static void brave(int level) {
        // Levels 24 to 29 give 7 to 12 board rows; level 24 puts the goal on row 6 and boards on
        // rows 7 to 13.
        int rows = 7 + (level - 24);
        int sr = 14, gr = 13 - rows;
        newMap(10, 16, 0);
        // The map starts as ground and only rows strictly between goal and start become boards, so
        // start and goal stand on ground rows.
        for (int r = gr + 1; r < sr; r++)
            for (int c = 0; c < W; c++) grid[r][c] = 1;
        int sc = rnd.nextInt(W), gc = rnd.nextInt(W);
        set(sc, sr, 5);
        set(gc, gr, 6);
        // The carved cells are fixed, so the single trap of each row lands beside the path, never
        // on it.
        carve(sc, sr, gc, gr);
        for (int r = gr + 1; r < sr; r++) {
            // All 0 to 2 obstacles in one row are the same kind.
            scatter(rnd.nextInt(3), 1, rnd.nextBoolean() ? 3 : 4, r, r); // 0-2 walls or trees
            scatter(1, 1, 2, r, r);
        }
        // Trees go in the ground rows above the goal and in the one row below the start.
        scatter(4, 0, 4, 0, gr - 1);
        scatter(2, 0, 4, sr + 1, H - 1);
    }

    /**
     * Serialises the current grid in a fixed field order: two bytes of 32, width and height, an
     * int of -1, then one image name with its count, then two per-cell layers and two small
     * records.
     */
    static byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(32); out.writeByte(32);
        out.writeShort(W); out.writeShort(H);
        out.writeInt(-1);
        out.writeByte(1); out.writeUTF("ground.png");
        out.writeByte(1);
        for (int r = 0; r < H; r++)
            for (int c = 0; c < W; c++) out.writeShort(grid[r][c] == 3 ? 2 : 1);
        for (int r = 0; r < H; r++)
            for (int c = 0; c < W; c++) out.writeByte(grid[r][c]);
        out.writeShort(2);
        // Two records of the same form that differ only in t.
        for (int t = 0; t < 2; t++) {
            out.writeByte(0); out.writeShort(t); out.writeInt(0); out.writeInt(0);
            out.writeByte(0); out.writeByte(t); out.writeByte(0);
        }
        out.writeShort(0);
        out.close();
        return bytes.toByteArray();
    }

    static void writeMaps(boolean print) throws IOException {
        // Entries are encoded in memory first so the header can list every length before the data.
        byte[][] entries = new byte[29][];
        for (int level = 1; level <= 29; level++) {
            rnd = new Random(7000 + level);
            // Levels 1 to 23 use field, 24 to 29 use brave.
            if (level <= 23) field(level); else brave(level);
            // check throws before encode on a bad level; maps.bin is opened only after the loop,
            // so a failure leaves no partial map file.
            String summary = check(level);
            System.out.println("level" + level + ": " + W + "x" + H + ", " + summary);
            if (print) {
                for (int r = 0; r < H; r++) {
                    StringBuilder line = new StringBuilder(String.format("  %2d ", r));
                    for (int c = 0; c < W; c++) line.append(CHARS.charAt(grid[r][c]));
                    System.out.println(line);
                }
            }
            entries[level - 1] = encode();
        }
        if (print) System.out.println("legend: . ground, o board, X board with trap, # wall, t tree, S start, G goal");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(ROOT + "map/maps.bin"));
        // After the fixed header int and the count, a table of UTF names with long lengths
        // precedes the entries, which follow in the same order.
        out.writeInt(1396917574);
        out.writeByte(29);
        for (int i = 0; i < 29; i++) { out.writeUTF("level" + (i + 1)); out.writeLong(entries[i].length); }
        for (int i = 0; i < 29; i++) out.write(entries[i]);
        out.close();
    }

    // ---------------------------------------------------------------- self-check

    static void need(boolean ok, int level, String what) {
        if (!ok) throw new IllegalStateException("level" + level + ": " + what);
    }

    static boolean is(int c, int r, int code) { return grid[r][c] == code; }

    static boolean board(int c, int r) { return grid[r][c] == 1 || grid[r][c] == 2; }

    // can Jack walk from (c,r) to the goal without touching a trap, wall or tree?
    static boolean reachesGoal(int c, int r) {
        // Breadth-first search over four neighbours; a cell is marked seen when queued, so each is
        // queued at most once and W * H slots suffice; the start cell itself is not tested for
        // blocking.
        boolean[][] seen = new boolean[H][W];
        int[] queue = new int[W * H];
        int head = 0, tail = 0;
        queue[tail++] = r * W + c;
        seen[r][c] = true;
        int[] dc = {1, -1, 0, 0}, dr = {0, 0, 1, -1};
        while (head < tail) {
            // Cells travel as row * W + column and are split back here.
            int cc = queue[head] % W, rr = queue[head++] / W;
            if (grid[rr][cc] == 6) return true;
            for (int d = 0; d < 4; d++) {
                int nc = cc + dc[d], nr = rr + dr[d];
                if (nc < 0 || nr < 0 || nc >= W || nr >= H || seen[nr][nc] || blocked(nc, nr)) continue;
                seen[nr][nc] = true;
                queue[tail++] = nr * W + nc;
            }
        }
        return false;
    }

    /**
     * Checks exactly one start and goal, a safe path, start below goal, the tutorial layouts,
     * brave row rules and trap density, and returns a summary for the console.
     */
    static String check(int level) {
        int sc = -1, sr = -1, gr = -1;
        need(count(5, 0, H - 1) == 1 && count(6, 0, H - 1) == 1, level, "one start and one goal");
        for (int r = 0; r < H; r++)
            for (int c = 0; c < W; c++) {
                if (grid[r][c] == 5) { sc = c; sr = r; }
                if (grid[r][c] == 6) gr = r;
            }
        need(reachesGoal(sc, sr), level, "trap-free path from start to goal");
        need(sr > gr, level, "start below goal");
        if (level == 1) {
            need(sc == 4 && sr == 12 && is(4, 1, 6), level, "start (4,12), goal (4,1)");
            for (int r = 10; r <= 13; r++)
                for (int c = 2; c <= 5; c++) {
                    boolean trap = (c == 3 && r == 10) || (c == 5 && r == 11) || (c == 3 && r == 12);
                    // The start cell (4,12) holds code 5 and is exempt.
                    need((c == 4 && r == 12) || is(c, r, trap ? 2 : 1), level, "tutorial block at " + c + "," + r);
                }
            need(reachesGoal(4, 10), level, "trap-free path from (4,10)");
        }
        if (level == 2) {
            need(sc == 5 && sr == 5, level, "start (5,5)");
            need(is(6, 5, 1) && is(5, 6, 1) && is(6, 6, 1) && is(6, 7, 1) && is(6, 8, 1), level, "safe boards");
            need(is(6, 9, 2) && is(7, 9, 2) && is(8, 9, 1) && board(7, 6), level, "tutorial traps");
            need(reachesGoal(8, 9), level, "trap-free path from (8,9)");
        }
        if (level == 5) need(W == 13 && board(11, 12), level, "13 columns, board at (11,12)");
        int boards = count(1, 0, H - 1) + count(2, 0, H - 1), traps = count(2, 0, H - 1);
        if (level >= 24) {
            for (int r = 0; r < H; r++) {
                int rowBoards = count(1, r, r) + count(2, r, r);
                // Any row holding boards, traps included, must have exactly one trap and lie
                // strictly between goal and start rows.
                need(rowBoards == 0 || count(2, r, r) == 1, level, "one trap in row " + r);
                need(rowBoards == 0 || (r < sr && r > gr), level, "boards only between goal and start rows");
            }
        }
        // Integer percentage with traps counted among boards: 40 traps of 110 gives 4000 / 110 =
        // 36, which passes.
        if (level >= 21 && level <= 23) need(traps * 100 / boards >= 35, level, "dense traps");
        return traps + " traps / " + boards + " boards";
    }
}
