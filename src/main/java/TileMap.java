/*
 * Reads tiled maps from a resource archive and draws the part that falls inside a scrolling
 * viewport. readHeader builds a table of named entries with their byte offsets. loadMap seeks to
 * one entry and parses its tile size, grid layers, per-cell flags, tile records and point groups.
 * loadImages then loads the named images, and splitTiles cuts them into cells that the tile
 * records index. setViewport, setCamera and scrollBy recompute the visible column and row range
 * that paint walks layer by layer. The static helpers wrap Graphics and DirectGraphics calls for
 * clipped, transformed, numeric and text drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    private String mapPath;
    private byte entryCount;
    /**
     * Index of the loaded directory entry, or -1 when the requested name matched nothing.
     */
    private byte currentLayer;
    /**
     * Directory read by readHeader: entry names, byte sizes and each entry's absolute start offset
     * within the resource.
     */
    private String[] entryNames;
    private long[] entrySizes;
    private long[] entryOffsets;
    private byte tileWidth;
    private byte tileHeight;
    private short columnCount;
    private short rowCount;
    private Tile[] tiles;
    private Outline[] groups;
    private Image[][] tileImages;
    private String[] imageNames;
    /**
     * Cell values indexed [layer][row][column]. 0 is empty, 1 to tileCount name a tile record, and
     * larger values name a point group.
     */
    private short[][][] layers;
    /**
     * Flag bytes per cell, indexed [row][column] and shared by all layers.
     */
    private byte[][] tileFlags;
    private short tileCount;
    private short groupCount;
    private byte layerCount;
    private byte imageCount;
    private int cameraX;
    private int cameraY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Visible cell range set by updateView. Start values are inclusive and end values are
     * exclusive.
     */
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    /**
     * Set to 1 when the viewport width or height is not a whole number of tiles, adding a column
     * or row so the partial tile at the edge gets drawn.
     */
    private int extraColumn;
    private int extraRow;
    /**
     * True only when the constructor loaded layer data. paint draws nothing otherwise.
     */
    private boolean ready;
    private boolean hasBackground;
    private int backgroundIndex;

    /**
     * Reads the directory, then loads the entry with the given name. An unreadable resource or an
     * unknown name is printed and leaves the map not ready.
     */
    public TileMap(String path, String name) {
        mapPath = path;
        try {
            readHeader(path);
            try {
                currentLayer = indexOf(name);
                loadMap(mapPath, currentLayer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ready = layers != null;
    }

    /**
     * Linear search over the entry names. A -1 result makes loadMap print a message instead of
     * loading.
     */
    private byte indexOf(String name) {
        byte result = -1;

        for (byte i = 0; i < entryCount; i++) {
            if (entryNames[i].equals(name)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Switches to another archive and rereads its directory without loading any entry. Call reset
     * afterwards to load one.
     */
    public final void setPath(String path) {
        mapPath = path;
        try {
            readHeader(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readHeader(String path) throws IOException {
        InputStream is = getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);

        // magic number of the map archive
        if (dis.readInt() != 1396917574) {
            return;
        }

        // Directory layout is a count byte, then for each entry a writeUTF name followed by a long
        // size.
        entryCount = dis.readByte();
        entryNames = new String[entryCount];
        entrySizes = new long[entryCount];
        entryOffsets = new long[entryCount];

        for (int i = 0; i < entryCount; i++) {
            entryNames[i] = dis.readUTF();
            entrySizes[i] = dis.readLong();
        }

        // Entry data starts right after the directory: 4 header bytes and 1 count byte, then for
        // each entry 2 length bytes, the name bytes and 8 size bytes. With entries "a" of 100
        // bytes and "bc" of 50 bytes, data begins at 5 + 11 + 12 = 28.
        long offset = 5L;

        for (int i = 0; i < entryCount; i++) {
            offset = 2L + offset + entryNames[i].getBytes("UTF-8").length + 8L;
        }

        // Entries lie back to back in directory order, so the example gives offsets 28 and 128.
        for (int i = 0; i < entryCount; i++) {
            entryOffsets[i] = offset;
            offset += entrySizes[i];
        }

        dis.close();
    }

    /**
     * The argument is a directory entry index, cast to a byte, so it must be below 128. Errors are
     * printed and swallowed.
     */
    public final void reset(int layer) {
        try {
            currentLayer = (byte) layer;
            loadMap(mapPath, currentLayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one entry's record in file order. release runs first, so tile images must be loaded
     * again with loadImages after every call.
     */
    private void loadMap(String path, byte layer) throws IOException {
        if (layer < 0) {
            System.out.println("未找到地图");
        } else {
            release();
            InputStream is = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            dis.skip(entryOffsets[layer]);
            byte tileWidth = dis.readByte();
            byte tileHeight = dis.readByte();
            short columns = dis.readShort();
            short rows = dis.readShort();
            // -1 means no background. Any other value is used as the fill colour in paint.
            int bgValue = dis.readInt();
            imageCount = dis.readByte();
            imageNames = new String[imageCount];

            for (int i = 0; i < imageCount; i++) {
                imageNames[i] = dis.readUTF();
            }

            layerCount = dis.readByte();
            // Cells are stored layer by layer and row by row, one short per cell.
            short[][][] layers = new short[layerCount][rows][columns];

            for (int i = 0; i < layerCount; i++) {
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < columns; c++) {
                        layers[i][r][c] = dis.readShort();
                    }
                }
            }

            // One flag byte per cell follows the layers, in the same row-major order.
            byte[][] tileFlags = new byte[rows][columns];

            for (int i = 0; i < rows; i++) {
                for (int c = 0; c < columns; c++) {
                    tileFlags[i][c] = dis.readByte();
                }
            }

            tileCount = dis.readShort();
            Tile[] tiles = new Tile[tileCount];

            // Each tile record takes 14 bytes: an image byte, a frame short, two ints that are
            // read and dropped, then the transform, flags and extra bytes.
            for (int i = 0; i < tileCount; i++) {
                tiles[i] = new Tile();
                tiles[i].imageIndex = dis.readByte();
                tiles[i].frameIndex = dis.readShort();
                dis.readInt();
                dis.readInt();
                tiles[i].transform = dis.readByte();
                tiles[i].flags = dis.readByte();
                tiles[i].extra = dis.readByte();
            }

            groupCount = dis.readShort();
            Outline[] outlines = new Outline[groupCount];

            // Each group is a point count followed by that many interleaved x, y short pairs.
            for (int i = 0; i < groupCount; i++) {
                outlines[i] = new Outline();
                outlines[i].pointCount = dis.readShort();
                outlines[i].xCoords = new short[outlines[i].pointCount];
                outlines[i].yCoords = new short[outlines[i].pointCount];

                for (int p = 0; p < outlines[i].pointCount; p++) {
                    outlines[i].xCoords[p] = dis.readShort();
                    outlines[i].yCoords[p] = dis.readShort();
                }
            }

            // Fields are assigned only after the whole record has parsed, so a read failure leaves
            // the old tile size, dimensions, layers and flags in place.
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            columnCount = columns;
            rowCount = rows;
            copyLayers(layers);
            this.tileFlags = tileFlags;
            this.tiles = tiles;
            groups = outlines;
            if (bgValue == -1) {
                hasBackground = false;
            } else {
                hasBackground = true;
                backgroundIndex = bgValue;
            }

            dis.close();
        }
    }

    /**
     * Builds a new top-level array per layer and copies the parsed row references into it. The
     * freshly allocated rows are replaced, so the stored rows are the parsed ones.
     */
    private void copyLayers(short[][][] layersSrc) {
        layers = new short[layersSrc.length][][];

        for (int i = 0; i < layersSrc.length; i++) {
            layers[i] = new short[layersSrc[i].length][layersSrc[i][0].length];
            System.arraycopy(layersSrc[i], 0, layers[i], 0, layersSrc[i].length);
        }
    }

    /**
     * Cuts each image into tile-sized cells, numbered row by row from the top left, which is the
     * numbering a Tile's frameIndex refers to. A 64 by 32 image with 16 by 16 tiles gives 8 cells,
     * and cell 5 comes from x 16, y 16.
     */
    private void splitTiles(Image[] images) {
        imageCount = (byte) images.length;
        tileImages = new Image[imageCount][];

        for (int i = 0; i < imageCount; i++) {
            int imgWidth = images[i].getWidth();
            int imgHeight = images[i].getHeight();
            int cols = imgWidth / tileHeight;
            int rows = imgHeight / tileWidth;
            int index = 0;
            tileImages[i] = new Image[cols * rows];

            for (int y = 0; y < imgHeight; y += tileWidth) {
                for (int x = 0; x < imgWidth; x += tileHeight) {
                    tileImages[i][index] = Image.createImage(images[i], x, y, tileWidth, tileHeight, 0);
                    index++;
                }
            }
        }
    }

    /**
     * Needs imageNames and the tile size from a finished loadMap. A missing file prints a message
     * and leaves its slot null.
     */
    public final void loadImages(String dir) {
        Image[] loadedImages = new Image[imageCount];

        for (int i = 0; i < imageCount; i++) {
            try {
                loadedImages[i] = Image.createImage(dir + "/" + imageNames[i]);
            } catch (IOException e) {
                System.out.println("未找到地图所需资源文件");
            }
        }

        splitTiles(loadedImages);
    }

    public final int getPixelWidth() {
        return columnCount * tileWidth;
    }

    public final int getPixelHeight() {
        return rowCount * tileHeight;
    }

    public final short getColumns() {
        return columnCount;
    }

    public final short getRows() {
        return rowCount;
    }

    /**
     * The arguments are column then row, while the array is indexed by row first.
     */
    public final short getTile(int layer, int column, int row) {
        return layers[layer][row][column];
    }

    public final byte getTileFlags(int column, int row) {
        return tileFlags[row][column];
    }

    /**
     * Drops the tile records, point groups and cut images. The layers, flags and tile size are
     * kept.
     */
    public final void release() {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = null;
            }

            tiles = null;
        }

        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                groups[i] = null;
            }

            groups = null;
        }

        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                tileImages[i] = null;
            }

            tileImages = null;
        }
    }

    /**
     * index is a 1-based tile number as stored in the layers, so index 3 tests tiles[2].flags.
     * Numbers above the tile count return false.
     */
    public final boolean hasFlag(int index, byte flag) {
        boolean result;
        if (index > tiles.length) {
            result = false;
        } else {
            if ((tiles[index - 1].flags & flag) == 0) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * With 16-pixel tiles, cameraX 40 and viewWidth 100, startColumn is 2, the partial offset adds
     * 1 and extraColumn adds 1. That makes endColumn 2 + 6 + 1 + 1 = 10, so columns 2 to 9 cover
     * pixels 32 to 159.
     */
    private void updateView() {
        int offsetX = 0;
        if (cameraX % tileWidth != 0) offsetX = 1;

        int offsetY = 0;
        if (cameraY % tileHeight != 0) offsetY = 1;

        startColumn = cameraX / tileWidth;
        endColumn = startColumn + viewWidth / tileWidth + extraColumn + offsetX;
        startRow = cameraY / tileHeight;
        endRow = startRow + viewHeight / tileHeight + extraRow + offsetY;
    }

    /**
     * Moves the camera by a pixel amount without clamping to the map edges. paint skips any cells
     * that fall outside the grid.
     */
    public final void scrollBy(int dx, int dy) {
        cameraX += dx;
        cameraY += dy;
        updateView();
    }

    public final void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
        updateView();
    }

    /**
     * Needs a loaded map, because it divides by the tile size.
     */
    public final void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        if (viewWidth % tileWidth != 0) {
            extraColumn = 1;
        }
        if (viewHeight % tileHeight != 0) {
            extraRow = 1;
        }

        updateView();
    }

    public final int getCameraX() {
        return cameraX;
    }

    public final int getCameraY() {
        return cameraY;
    }

    /**
     * tileIndex is 1-based, so record tileIndex - 1 supplies the image, cell and transform.
     */
    private final void drawTile(Graphics g, int x, int y, int tileIndex) {
        drawTransformedImage(g,
                tileImages[tiles[tileIndex - 1].imageIndex][tiles[tileIndex - 1].frameIndex],
                x, y, tiles[tileIndex - 1].transform);
    }

    /**
     * Values above tileCount pick a group: with tileCount 20, value 23 reads group 2. The group's
     * first x coordinate is then used as a 0-based tile record index, and that record's cell is
     * drawn.
     */
    private final void drawAnimated(Graphics g, int x, int y, int tileIndex) {
        int groupIdx = tileIndex - tileCount - 1;
        byte img = tiles[groups[groupIdx].xCoords[0]].imageIndex;
        short frame = tiles[groups[groupIdx].xCoords[0]].frameIndex;
        byte transform = tiles[groups[groupIdx].xCoords[0]].transform;
        drawTransformedImage(g, tileImages[img][frame], x, y, transform);
    }

    /**
     * Fills the viewport with the background colour first. Layers are then drawn in ascending
     * order, so later layers cover earlier ones.
     */
    public final void paint(Graphics g) {
        if (ready) {
            if (hasBackground) {
                fillRect(g, 0, 0, viewWidth, viewHeight, backgroundIndex);
            }

            for (int layer = 0; layer < layers.length; layer++) {
                for (int row = startRow; row < endRow; row++) {
                    for (int col = startColumn; col < endColumn; col++) {
                        // Skips cells of the visible range that lie outside the grid, as happens
                        // when the camera sits near or past an edge.
                        if (row >= 0 && col >= 0 && row < rowCount && col < columnCount) {
                            short tile = layers[layer][row][col];
                            // 0 and negative values draw nothing. Each drawn cell lands at its
                            // pixel position minus the camera offset.
                            if (tile > 0 && tile <= tileCount) {
                                drawTile(g, col * tileWidth - cameraX, row * tileHeight - cameraY, tile);
                            }

                            if (tile > tileCount) {
                                drawAnimated(g, col * tileWidth - cameraX, row * tileHeight - cameraY, tile);
                            }
                        }
                    }
                }
            }
        }
    }

    public TileMap() {
    }

    // DirectGraphics rotation, for 4..7 combined with the horizontal flip (8192)
    public static int transformAngle(int transformType) {
        int angle = 0;
        // Code 0, and any value outside 1 to 7, gives 0, so the image is drawn untransformed.
        switch (transformType) {
            case 1:
                angle = DirectGraphics.ROTATE_270;
                break;
            case 2:
                angle = DirectGraphics.ROTATE_180;
                break;
            case 3:
                angle = DirectGraphics.ROTATE_90;
                break;
            case 4:
                angle = DirectGraphics.FLIP_HORIZONTAL;
                break;
            case 5:
                angle = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
                break;
            case 6:
                angle = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
                break;
            case 7:
                angle = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
        }

        return angle;
    }

    public static void drawLine(Graphics g, int x, int y, int length, int vertical, int color) {
        g.setColor(10074514);
        // length and vertical reach Graphics.drawLine as the end point x2, y2.
        g.drawLine(x, y, length, vertical);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawText(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawShadowText(Graphics g, String text, int x, int y, int xOffset, int yOffset,
                                      int color, int shadowColor, int anchor) {
        // The shadow is drawn first at the offset position, so the main text is painted over it.
        g.setColor(shadowColor);
        g.drawString(text, x + xOffset, y + yOffset, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int fontColor,
                                        int outlineColor, int anchor) {
        // Stamps the text one pixel left, right, down and up in outlineColor, then draws it once
        // in fontColor on top.
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, 0);
        }

    }

    public static void drawImageClip(Graphics g, Image image, int x, int y, int sourceX,
                                     int sourceY, int width, int height) {
        // Shows the width by height window of the image that starts at sourceX, sourceY, placed at
        // x, y. The clip is narrowed to the target rectangle and the image shifted so the window
        // lines up, then the caller's clip is restored.
        if (image != null && width > 0 && height > 0) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(x, y, width, height);
            g.drawImage(image, x - sourceX, y - sourceY, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static void drawTransformedImage(Graphics g, Image image, int x, int y, byte transformType) {
        if (image != null) {
            // Anchor 0 puts the image's top-left corner at x, y, and the code passes through
            // transformAngle first.
            DirectUtils.getDirectGraphics(g).drawImage(image, x, y, 0, transformAngle(transformType));
        }

    }

    public static void drawTransformedClip(Graphics g, Image image, int x, int y, int offsetX,
                                           int offsetY, int clipWidth, int clipHeight, byte transformType) {
        // Clips like drawImageClip, but draws through DirectGraphics with the manipulation that
        // transformAngle gives for code 4.
        if (image != null && clipWidth > 0 && clipHeight > 0) {
            int origClipX = g.getClipX();
            int origClipY = g.getClipY();
            int origClipW = g.getClipWidth();
            int origClipH = g.getClipHeight();
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(x, y, clipWidth, clipHeight);
            dg.drawImage(image, x - offsetX, y - offsetY, 0, transformAngle(4));
            g.setClip(origClipX, origClipY, origClipW, origClipH);
        }
    }

    public static void drawNumber(Graphics g, Image image, int number, int x, int y, int spacing,
                                  int tileHeight, int comp, boolean alt, int anchor) {
        // Digits come from a strip in which digit d occupies spacing pixels starting at x = d *
        // spacing. Anchor 1 centres the digits on x, anchor 2 ends them at x, and other values
        // start them at x.
        number = Math.abs(number);
        String numberStr = Integer.toString(number);
        int len = numberStr.length();
        switch (anchor) {
            case 1:
                // The shift binds looser than the multiply, so the full width is halved. For 305
                // with spacing 8, x moves left by 12 and the cells come from 24, 0 and 40.
                x -= len * spacing >> 1;
                break;
            case 2:
                x -= len * spacing;
        }

        for (int i = 0; i < numberStr.length(); i++) {
            drawImageClip(g, image, x, y, (numberStr.charAt(i) - '0') * spacing, 0, spacing, tileHeight);
            x += spacing;
        }

    }
}
