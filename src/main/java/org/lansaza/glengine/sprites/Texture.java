package org.lansaza.glengine.sprites;

/**
 * Class for holding handler, width and height about
 * a single texture in GL
 */
public class Texture {
    /**
     * GL texture handler id
     */
    private final int id;

    /**
     * Texture width
     */
    private int width;

    /**
     * Texture height
     */
    private int height;

    /**
     * True if texture has transparent pixels
     */
    private boolean hasAlpha;

    /**
     * Creates a new Texture with the given hanlder
     */
    public Texture(int id) {
        // The id comes from a TextureManager slot. Width and height are 0 until set by the
        // uploader.
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Taken from the bitmap at upload time.
     */
    public boolean hasAlpha() {
        return hasAlpha;
    }

    public void setHasAlpha(boolean hasAlpha) {
        this.hasAlpha = hasAlpha;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return String.format("Texture[id=%d,size=(%d,%d)", id, width, height);
    }
}
