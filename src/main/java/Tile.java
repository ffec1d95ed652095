/**
 * A tile record read from the map: source image, cell, transform, flags and one extra byte.
 */
public final class Tile {
    public byte imageIndex;
    public short frameIndex;
    public byte transform;
    public byte flags;
    public byte extra;
}
