package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lansaza.glengine.options.Filter;
import org.lansaza.glengine.shaders.ColorMatrixLocations;
import org.lansaza.glengine.shaders.ShaderManager;
import org.lansaza.glengine.shaders.ShaderProgram;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.render.view.RenderParams;
import org.lansaza.lib.utils.MathUtils;

/**
 * Basic sprite class for drawing GL items
 */
public abstract class GlSprite {
    /**
     * The four corners are in the order NW, SW, NE, SE, which is the order the 4-vertex triangle
     * strip needs. Index 4 and 6 are the right-edge u values, and 3 and 7 are the bottom-edge v
     * values.
     */
    private static final String TAG = AppLog.tagFor(GlSprite.class);
    protected final float[] unitTexCoords = new float[] {
            // North West
            0.0f, 0.0f,
            // South West
            0.0f, 1.0f,
            // North East
            1.0f, 0.0f,
            // South East
            1.0f, 1.0f
    };


    private final int layerId;
    private final RenderParams renderParams = new RenderParams();
    private final Matrix transformMatrix = new Matrix();
    private final Matrix lastTransformMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();
    private Texture texture;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer colorMatrixBuffer;
    private FloatBuffer colorOffsetBuffer;
    private float[] colorMatrixArray;
    private float[] colorOffsetArray;
    /**
     * Starts true so the first draw always builds vertices. Any call that sets it forces
     * updateVertices on the next draw.
     */
    private boolean dirty = true;
    private float[] texCoords = new float[8];
    private float[] vertices = new float[8];
    private float tileWidth;
    private float tileHeight;
    /**
     * Starts true so isTextureInvalid reports true until a subclass calls clearTextureDirty after
     * a successful upload.
     */
    private boolean textureDirty = true;
    private LayerTileMode tileMode = LayerTileMode.NORMAL;
    private boolean onScreen = true;
    private float offsetX;
    private float offsetY;

    public GlSprite(int layerId) {
        this.layerId = layerId;
        // Each buffer holds 4 vertices of 2 floats. They are allocated once and refilled in place
        // on every update.
        vertexBuffer = createFloatBuffer(vertices.length);
        texCoordBuffer = createFloatBuffer(texCoords.length);
    }

    /**
     * Creates a float buffer optimized for android
     */
    protected static FloatBuffer createFloatBuffer(int capacity) {
        // Uses 4 bytes per float, so a capacity of 8 gives 32 bytes. GL reads the buffer from
        // native memory, so it must be direct and in native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * capacity);
        bb.order(ByteOrder.nativeOrder());
        return bb.asFloatBuffer();
    }

    /**
     * Converts a int color to RGBA float based values
     */
    protected static void colorToFloats(int color, float[] out) {
        // Each 0..255 channel maps to 0..1. For example, 128 becomes about 0.502.
        out[0] = (float) Color.red(color) / 255;
        out[1] = (float) Color.green(color) / 255;
        out[2] = (float) Color.blue(color) / 255;
        out[3] = (float) Color.alpha(color) / 255;
    }

    /**
     * Returns true if this sprite is currently visible on screen
     */
    private boolean isOnScreen() {
        // The vertices are already in clip space at this point. The sprite counts as visible when
        // its bounding box overlaps the -1..1 square at all, and touching an edge counts.
        float minX = MathUtils.minFloat(vertices[0], vertices[2], vertices[4], vertices[6]);
        float maxX = MathUtils.maxFloat(vertices[0], vertices[2], vertices[4], vertices[6]);
        float minY = MathUtils.minFloat(vertices[1], vertices[3], vertices[5], vertices[7]);
        float maxY = MathUtils.maxFloat(vertices[1], vertices[3], vertices[5], vertices[7]);
        return !(minX > 1f || maxX < -1f || minY > 1f || maxY < -1f);
    }

    /**
     * Updates current transform matrix and flags the sprite to recalculate
     * it's vertex/UV
     */
    private void updateBaseMatrix() {
        // Both are reset before buildMatrix so values from the previous frame do not accumulate.
        // buildMatrix always starts from identity.
        renderParams.reset();
        baseMatrix.reset();
        if (buildMatrix(baseMatrix)) {
            invalidate();
        }
    }

    /**
     * Copies a ColorMatrix into two float buffers.
     * (one contains the color multiplier and the other the color offset)
     */
    private void uploadColorMatrix(float[] matrix) {
        // The arrays are allocated lazily, on the first draw with a color shader.
        if (colorMatrixArray == null) {
            colorMatrixArray = new float[16];
            colorOffsetArray = new float[4];
            colorMatrixBuffer = createFloatBuffer(colorMatrixArray.length);
            colorOffsetBuffer = createFloatBuffer(colorOffsetArray.length);
        }
        // Android ColorMatrix is 4x5 row-major. Each row gives 4 multipliers into the 4x4 array,
        // and the fifth column (indices 4, 9, 14, 19) is skipped. With transpose=false, GL reads
        // row i as column i.
        System.arraycopy(matrix, 0, colorMatrixArray, 0, 4);
        System.arraycopy(matrix, 5, colorMatrixArray, 4, 4);
        System.arraycopy(matrix, 10, colorMatrixArray, 8, 4);
        System.arraycopy(matrix, 15, colorMatrixArray, 12, 4);
        ((Buffer) colorMatrixBuffer.put(colorMatrixArray)).position(0);

        // Color offsets are normalized to the 0..1 range
        colorOffsetArray[0] = matrix[4] / 255;
        // ColorMatrix offsets are in 0..255 units, so an offset of 255 becomes 1.0.
        colorOffsetArray[1] = matrix[9] / 255;
        colorOffsetArray[2] = matrix[14] / 255;
        colorOffsetArray[3] = matrix[19] / 255;
        ((Buffer) colorOffsetBuffer.put(colorOffsetArray)).position(0);
    }


    /**
     * Recalculates the vertex and texture based on the transform matrix
     */
    private void updateVertices(int width, int height) {
        float left, right, bottom, top;

        // Stores the matrix used here so drawInternal can skip recomputing while it stays equal.
        lastTransformMatrix.set(renderParams.getMatrix());
        dirty = false;
        float scrollX = renderParams.getScrollX();
        float scrollY = renderParams.getScrollY();
        float scaleX = renderParams.getScaleX();
        float scaleY = renderParams.getScaleY();

        // Repeat layers needs to fill screen
        if (tileMode.isFull() || tileMode.isHorizontal()) {
            // Worked example: with tileWidth 50 and offsetX+scrollX = 30, the period is 100 and
            // left = -(100-30) - scrollX. Java's % keeps the sign of a negative sum, so the strip
            // then starts up to one period further left.
            if (!tileMode.isRight()) {
                // do a modulo to keep it in the same place while position changes
                left = -((tileWidth * 2) - ((offsetX + scrollX) % (tileWidth * 2))) - scrollX;
            } else {
                left = offsetX;
            }
            // Uses float division. For example, width 1080 and tileWidth 50 give ceil(10.8)+4 = 15
            // periods, or 1500 px.
            int repX = (int) Math.ceil(width / (tileWidth * 2)) + 4;
            right = left + ((tileWidth * 2) * repX);
            if (!tileMode.isLeft()) {
                // (int)(1/scaleX) is 0 for scales above 1 and 1 for scales from 0.5 up to 1. A
                // scale of 0.25 gives 4, so the strip widens by 4 spans on each side.
                if (scaleX != 1) {
                    // Add some extra width (in case of scaling)
                    int extraX = (int) (1 / scaleX);
                    left -= (tileWidth * 2) * repX * extraX;
                    right += (tileWidth * 2) * repX * extraX;
                }
            } else {
                // In left mode the right edge stops one tile past offsetX. In right mode the strip
                // starts at offsetX, so tiling extends in only one direction.
                right = offsetX + tileWidth;
            }

        } else {
            // Without horizontal tiling, exactly one tile is drawn at offsetX.
            left = offsetX;
            right = left + tileWidth;
        }

        // Repeat layers needs to fill screen
        if (tileMode.isFull() || tileMode.isVertical()) {
            // do a modulo to keep it in the same place while position changes
            top = -((tileHeight * 2) - ((offsetY + scrollY) % (tileHeight * 2))) - scrollY;
            // Vertical tiling has no one-sided variant and always extends both ways.
            int repY = (int) Math.ceil(height / (tileHeight * 2)) + 4;
            bottom = top + ((tileHeight * 2) * repY);
            if (scaleY != 1) {
                // Add some extra height (in case of scaling)
                int extraY = (int) (1 / scaleY);
                top -= (tileHeight * 2) * repY * extraY;
                bottom += (tileHeight * 2) * repY * extraY;
            }

        } else {
            top = offsetY;
            bottom = top + tileHeight;
        }

        // NW
        vertices[0] = left;
        vertices[1] = top;
        // SW
        vertices[2] = left;
        vertices[3] = bottom;
        // NE
        vertices[4] = right;
        vertices[5] = top;
        // SE
        vertices[6] = right;
        vertices[7] = bottom;

        // Apply transforms
        transformMatrix.set(baseMatrix);
        // The order is base matrix, then render params, then pixels to clip space. With width
        // 1000, x=0 maps to -1 and x=1000 maps to 1. Y is negated so that y=0 maps to +1, the top
        // of the screen.
        transformMatrix.postConcat(renderParams.getMatrix());
        // Relocate to center
        transformMatrix.postTranslate(-width / 2.0f, -height / 2.0f);
        // And scale to range (-1 to 1)
        transformMatrix.postScale(2f / width, -2f / height);

        // Apply transform to vertices (position)
        transformMatrix.mapPoints(vertices);
        // Must run after mapPoints because isOnScreen reads clip-space coordinates.
        onScreen = isOnScreen();

        ((Buffer) vertexBuffer).position(0);
        ((Buffer) vertexBuffer.put(vertices)).position(0);
        // Subclasses receive the clip-space vertices after the buffer has been filled.
        onTransformUpdated(vertices, renderParams);

        // With a custom shader, texCoordBuffer keeps its previous contents.
        if (!isCustomShader()) {
            // Apply default texCoords
            System.arraycopy(unitTexCoords, 0, texCoords, 0, unitTexCoords.length);

            // Set right/bottom texture coordinates to the number of tile repetitions
            texCoords[4] = texCoords[6] = (int) ((right - left) / tileWidth);
            // Texture coordinates are whole tile counts, so GL_REPEAT or GL_MIRRORED_REPEAT draws
            // one copy per tile. A 1500 px span with tileWidth 50 gives u from 0 to 30. A single
            // tile gives 1.
            texCoords[3] = texCoords[7] = (int) ((bottom - top) / tileHeight);

            ((Buffer) texCoordBuffer).position(0);
            ((Buffer) texCoordBuffer.put(texCoords)).position(0);
        }
    }

    /**
     * Force recreate the texture buffer when needed
     */
    public final void invalidateTexture() {
        // Also marks the geometry dirty, so vertices are rebuilt with the new tile size.
        textureDirty = true;
        invalidate();
    }

    /**
     * Build and apply the transform matrix for OpenGL
     *
     * @param matrix      Matrix to fill with the transform
     * @return True if call to invalidate() is needed
     */
    public abstract boolean buildMatrix(Matrix matrix);

    /**
     * Draws the sprite texture
     */
    protected final void draw(int parentWidth, int parentHeight, boolean mask) {
        // getTextureId returns -1 when there is no texture. drawInternal then skips binding, and
        // textured shaders draw nothing.
        drawInternal(parentWidth, parentHeight, mask, getTextureId(), null);
    }

    /**
     * Draws an arbitrary texture, can be used to draw multiple instances of the sprite
     * or draw a progress texture on top of the base texture
     */
    protected final synchronized void drawInternal(int parentWidth, int parentHeight, boolean mask, int texId, ColorMatrix matrix) {
        // The base matrix is rebuilt on every draw. Vertices are recomputed only if buildMatrix
        // asks for it or the render matrix changed.
        updateBaseMatrix();
        // A fully transparent sprite returns before any vertex work. The dirty flag is kept for
        // the next visible draw.
        if (renderParams.getAlpha() == 0f) {
            return;
        }

        // Matrix.equals compares values, so an equal but new matrix does not trigger an update.
        if (dirty || !lastTransformMatrix.equals(renderParams.getMatrix())) {
            updateVertices(parentWidth, parentHeight);
        }

        if (!onScreen) {
            return;
        }

        ShaderProgram shader;

        // Shader priority is custom, then mask, then color, then plain.
        if (isCustomShader()) {
            shader = createShader();
        } else if (mask) {
            shader = ShaderManager.getInstance().getProgram(Filter.MASK);
        } else if (matrix != null || getTransform().hasColorMatrix()) {
            shader = ShaderManager.getInstance().getProgram(Filter.COLOR);
        } else {
            shader = ShaderManager.getInstance().getProgram(Filter.NONE);
        }


        // Set color filter
        if (shader instanceof ColorMatrixLocations) {
            // An explicit matrix argument overrides the sprite's own color matrix.
            uploadColorMatrix((matrix != null ? matrix : getColorMatrix()).getArray());
            GLES20.glUniformMatrix4fv(((ColorMatrixLocations)shader).getColorMatrixLocation(), 1, false, colorMatrixBuffer);
            GLES20.glUniform4fv(((ColorMatrixLocations)shader).getColorVectorLocation(), 1, colorOffsetBuffer);
        }

        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(shader.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(shader.getPositionLocation());

        if (shader.usesTexPos() && texId >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            shader.setUniform1i(shader.getTextureLocation(), 0);

            GLES20.glVertexAttribPointer(shader.getTexPosLocation(), 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(shader.getTexPosLocation());
        }

        // Shaders without texture coordinates always draw. Textured shaders draw only when texId
        // is valid.
        if (!shader.usesTexPos() || texId >= 0) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        // Disabled afterwards so the next draw, possibly with another shader, does not read these
        // arrays.
        GLES20.glDisableVertexAttribArray(shader.getPositionLocation());
        if (shader.usesTexPos() && texId >= 0) {
            GLES20.glDisableVertexAttribArray(shader.getTexPosLocation());
        }
    }

    /**
     * Override to alter the color matrix
     *
     * @return ColorMatrix to use for color correction
     */
    protected ColorMatrix getColorMatrix() {
        return renderParams.getColorMatrix();
    }

    /**
     * Allows the user to define a custom shader to be used during draw
     */
    protected ShaderProgram createShader() {
        // Called only when isCustomShader returns true, so overriding one requires overriding the
        // other.
        return null;
    }

    /**
     * @return The height of the tile used for this sprite
     */
    public float getTileHeight() {
        return tileHeight;
    }

    /**
     * @return The width of the tile used for this sprite
     */
    public float getTileWidth() {
        return tileWidth;
    }

    /**
     * @return The used texture for this sprite
     */
    protected Texture getTexture() {
        return texture;
    }

    protected int getLayerId() {
        return layerId;
    }

    /**
     * @return The height of the tile used for this sprite
     */
    public final float getHeight() {
        return tileHeight;
    }

    /**
     * @return The texture id used by this sprite
     */
    public final int getTextureId() {
        return texture != null ? texture.getId() : -1;
    }

    /**
     * @return The width of the tile used for this sprite
     */
    public final float getWidth() {
        return tileWidth;
    }

    /**
     * Returns the render parameters to be used when rendering this sprite
     */
    public final RenderParams getTransform() {
        return renderParams;
    }

    /**
     * @return True if texture needs to be recreated
     */
    public boolean isTextureInvalid() {
        // Also reports invalid when the handle no longer names a texture in the current GL
        // context. This needs to be called on the GL thread.
        return textureDirty || texture == null || !GLES20.glIsTexture(getTextureId());
    }

    /**
     * Allows the user to specify a different shader to be used during draw phase
     */
    protected boolean isCustomShader() {
        return false;
    }

    /**
     * Creates a texture by uploading the given bitmap to GPU
     *
     * @param bitmap     Bitmap to be uploaded
     * @param tileMode   Tiling mode
     * @param textureIndex Index of the GL texture slot to use
     * @param currentTexture Texture previously used
     */
    protected final synchronized Texture loadTexture(Bitmap bitmap, LayerTileMode tileMode, int textureIndex, Texture currentTexture) {
        // The tile mode is stored even if the upload fails, and updateVertices uses it.
        this.tileMode = tileMode;
        
        int wrapMode;
        // Mirror is checked before repeat, so a mode that is both gets mirrored wrapping.
        if (tileMode.isMirror()) {
            wrapMode = GLES20.GL_MIRRORED_REPEAT;
        } else if (tileMode.isRepeat()){
            wrapMode = GLES20.GL_REPEAT;
        } else {
            wrapMode = GLES20.GL_CLAMP_TO_EDGE;
        }

        return TextureManager.getInstance().uploadBitmap(bitmap, textureIndex, wrapMode, currentTexture);
    }

    /**
     * Marks this sprite as invalid, forcing it to recalculate it's vertex/UV
     */
    public void invalidate() {
        dirty = true;
    }

    /**
     * Sets the X offset to be applied while rendering this sprite
     */
    public final void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        this.dirty = true;
    }

    /**
     * Sets the Y offset to be applied while rendering this sprite
     */
    public final void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        this.dirty = true;
    }

    /**
     * Marks the texture as up to date
     */
    protected final void clearTextureDirty() {
        this.textureDirty = false;
    }

    /**
     * Sets the texture to be used for rendering a sprite
     */
    protected final void setTexture(Texture texture, int tileWidth, int tileHeight) {
        this.texture = texture;
        // A frame size of 0 means the whole texture is one tile. With no texture it stays 0.
        this.tileWidth = tileWidth == 0 && this.texture != null ? this.texture.getWidth() : tileWidth;
        this.tileHeight = tileHeight == 0 && this.texture != null ? this.texture.getHeight() : tileHeight;
        this.dirty = true;
    }

    /**
     * Loads the bitmap and sets as this item texture
     */
    protected final void setBitmap(Bitmap bitmap, LayerTileMode tileMode, int frameWidth, int frameHeight, int textureIndex) {
        Texture texture = loadTexture(bitmap, tileMode, textureIndex, this.texture);
        // On failure the previous texture is kept and flagged for reload.
        if (texture != null) {
            setTexture(texture, frameWidth, frameHeight);
        } else {
            invalidateTexture();
        }
    }

    /**
     * Callback to let subclasses react to updated vertex coordinates. Called
     * during vertex update, after the vertex buffer has been filled.
     *
     * @param vertices    Float array of the new vertices, // NW, SW, NE, SE
     * @param transform   The RenderParams to which this sprite is bound
     */
    protected void onTransformUpdated(float[] vertices, RenderParams transform) {}

    /**
     * Callback method to release any allocated resource. Default implementation
     * does nothing.
     */
    public void onReleased() {
        
    }

    /**
     * Releases all the allocated resources by this souce
     */
    public synchronized void release() {
        // Only drops the reference. The GL handle stays in its TextureManager slot and is not
        // deleted here.
        texture = null;
        onReleased();
    }
}
