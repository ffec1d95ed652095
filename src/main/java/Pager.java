/*
 * Reads a text resource, wraps it to the box width with the game font, and paints one page of
 * lines in white, optionally outlined. page stays within 0..getPageCount() - 1.
 */
import javax.microedition.lcdui.Graphics;

// the text of a file wrapped into a box and shown a page at a time
public final class Pager {
    private String[] lines;
    private int x;
    private int y;
    private int lineHeight;
    private int linesPerPage;
    private int page;
    private boolean outlined;

    public Pager(byte lineGap, String path, int x, int y, int width, int height, boolean outlined) {
        String text = Res.readText(path);
        lines = Res.wrapText(text == null ? "" : text, GameScreen.font, width);
        this.x = x;
        this.y = y;
        this.outlined = outlined;
        lineHeight = GameScreen.fontHeight + lineGap;
        // At least one line per page, even when the box is shorter than a line.
        linesPerPage = Math.max(1, height / lineHeight);
    }

    public final void paint(Graphics g) {
        for (int i = page * linesPerPage; i < lines.length && i < (page + 1) * linesPerPage; i++) {
            int lineY = y + (i - page * linesPerPage) * lineHeight;
            if (outlined) {
                TileMap.drawOutlinedText(g, lines[i], x, lineY, 16777215, 0, 20);
            } else {
                TileMap.drawText(g, lines[i], x, lineY, 16777215, 20);
            }
        }
    }

    public final int getPage() {
        return page;
    }

    public final int getPageCount() {
        // Ceiling division, e.g. 25 lines at 10 per page give 3 pages; empty text still counts as
        // one page.
        return Math.max(1, (lines.length + linesPerPage - 1) / linesPerPage);
    }

    public final void nextPage() {
        if (page + 1 < getPageCount()) {
            page++;
        }
    }

    public final void previousPage() {
        if (page > 0) {
            page--;
        }
    }

    public final void release() {
        lines = null;
    }
}
