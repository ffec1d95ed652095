/**
 * A point list read from the map file: a count plus matching x and y coordinate arrays.
 */
public final class Outline {
    public short pointCount;
    public short[] xCoords;
    public short[] yCoords;
}
