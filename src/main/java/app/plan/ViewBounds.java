package app.plan;

/**
 * Holder for a tag and a position and size.
 */
public final class ViewBounds  {
    public String tag;
    public int posX, posY, width, height;
}
