/**
 * Declares the state of the general base entity used by all derived classes.
 */
abstract class MapEntity
{
    // The tile-based size of the cell wholly containing this entity
    private int tileSize = 0;
    private int tileRow = 0;
    private int tileCol = 0;

    // The absolute pixel coordinates of the centre point of this entity
    protected int pixelX = 0;
    protected int pixelY = 0;

    // Alive state flag
    private boolean active = true;

    // The default colour of the cell
    protected int colour = 0;

    // The layer index on which this object is rendered
    private int layer = 0;

    /**
     * Creates the entity at the given tile position.
     *
     * @param owner     the level screen owning this entity
     * @param tileSize  the size of a tile in pixels
     * @param x         the initial tile column
     * @param y         the initial tile row
     */
    public MapEntity(LevelScreen owner, int tileSize, int x, int y)
    {
        this.tileSize = tileSize;
        tileCol = x;
        tileRow = y;
        updatePixelPosition();
        colour = 0x5D5D5D;
        layer = -1;
    }

    /**
     * Returns the value of this property.
     *
     * @return  the value of this property
     */
    public final int getTileRow()
    {
        return tileRow;
    }

    /**
     * Returns the value of this property.
     *
     * @return  the value of this property
     */
    public final int getTileCol()
    {
        return tileCol;
    }

    /**
     * Returns the value of this property.
     *
     * @return  the value of this property
     */
    public final int getPixelX()
    {
        return pixelX;
    }

    /**
     * Sets the value of the target property.
     *
     * @param   x   the modified value
     */
    public final void setPixelX(int x)
    {
        pixelX = x;
    }

    /**
     * Returns the value of the target property.
     *
     * @return  the value of the target property
     */
    public final int getPixelY()
    {
        return pixelY;
    }

    /**
     * Sets the value of the target property.
     *
     * @param   y   the modified value
     */
    public final void setPixelY(int y)
    {
        pixelY = y;
    }

    /**
     * Get the value of the active property.
     *
     * @return  true if the object is alive, false otherwise
     */
    public final boolean isActive()
    {
        return active;
    }

    /**
     * Sets the value of the active property.
     *
     * @param   a   true if the object is to be set as alive, false if the
     *              object is to be removed
     */
    public final void setActive(boolean a)
    {
        active = a;
    }

    /**
     * Returns the value of the colour property.
     *
     * @return  the colour value of the cell
     */
    public final int getColour()
    {
        return colour;
    }

    /**
     * Synchronizes the pixel position to match a shift in tile grid position
     * in either or both the X and Y axes.
     */
    public final void updatePixelPosition()
    {
        pixelX = tileSize * tileCol + (tileSize / 2);
        pixelY = tileSize * tileRow + (tileSize / 2);
    }

    /**
     * Synchronizes the tile position to match a shift in pixel position in
     * either or both the X and Y axes.
     */
    public final void updateTilePosition()
    {
        tileCol = pixelX / tileSize;
        tileRow = pixelY / tileSize;
    }

    public final int getLayer()
    {
        return layer;
    }

    public final void setLayer(int value)
    {
        layer = value;
    }
}
