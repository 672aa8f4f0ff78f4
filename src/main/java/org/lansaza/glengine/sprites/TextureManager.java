/*
 * Keeps one GL texture handle per slot, in an array with two more slots than maxRootModules(), and
 * uploads bitmaps into those slots. Handles are generated on first use and cached, with 0 marking
 * an empty slot. uploadBitmap binds the slot's handle to unit 0, sets linear filtering and the
 * wrap mode, then either overwrites the existing storage or reallocates it. It returns a Texture
 * with size and alpha, or null after an error or for an unusable bitmap.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Arrays;

import gltrace.GlTrace;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;

/**
 * Utility class to generate and tack GL texture handlers
 */
public class TextureManager {
    private static final String TAG = AppLog.tagFor(TextureManager.class);
    private static final TextureManager instance = new TextureManager();
    // Two extra texture slots on top of the root modules
    private final int[] textureIds = new int[AppContext.getInstance().maxRootModules() + 2];

    private TextureManager() {
        Arrays.fill(textureIds, 0);
    }

    public static TextureManager getInstance() {
        return instance;
    }

    /**
     * Frees every slot from reserved to the end and leaves lower slots untouched; zeroing them
     * lets getOrCreateTextureId generate fresh handles later.
     */
    public void deleteTextures(int reserved) {
        for (int i=reserved; i<textureIds.length; i++) {
            Thread.currentThread().getName();
            GLES20.glDeleteTextures(1, textureIds, i);
            textureIds[i] = 0;
        }
    }

    /**
     * Generates a texture handler for the given index
     */
    protected int getOrCreateTextureId(int textureIndex) {
        // textureIndex must lie within the array, or this throws.
        int id = textureIds[textureIndex];
        if (id == 0) {
            Thread.currentThread().getName();
            // glGenTextures writes the new name straight into the slot, so it is cached for later
            // calls.
            GLES20.glGenTextures(1, textureIds, textureIndex);
            id = textureIds[textureIndex];
        }

        // A handle that is still 0 means generation failed, and 0 is returned anyway.
        if (id == 0) {
            AppLog.warn(TAG, "Unable to generate texture: " + textureIndex);
        }

        return id;
    }

    /**
     * Uploads the given bitmap to GPU
     */
    protected Texture uploadBitmap(Bitmap bitmap, int textureIndex, int wrapMode, Texture currentTexture) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int textureId = getOrCreateTextureId(textureIndex);

        // Bind the texture handler to the 2D texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
       
        // Set up texture filters
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set up texture wrap type
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode);

        if (width > 0 && height > 0 && !bitmap.isRecycled()) {
            // A 256x128 bitmap over a 256x128 texture only replaces pixels; any size change
            // reallocates storage.
            if (currentTexture != null && currentTexture.getWidth() == width && currentTexture.getHeight() == height) {
                GlTrace.checkError(TAG, "texImage2D");
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                
                // A reported error after the partial update triggers a full upload instead.
                if (GlTrace.checkError(TAG,"texSubImage2D")) {
                    // If subImage2D fails, try a regular call
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                }
            } else {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }

            // A Texture is built only when no error is reported; null makes GlSprite.setBitmap
            // mark its texture invalid so it is reloaded.
            if (!GlTrace.checkError(TAG, "texImage2D")) {
                Texture texture = new Texture(textureId);
                texture.setWidth(width);
                texture.setHeight(height);
                texture.setHasAlpha(bitmap.hasAlpha());
                return texture;
            }
        } else {
            AppLog.infoFormatted(TAG, "GL error: invalid bitmap %d,%d", width, height);
        }

        // On errors we always need to reload bitmap
        return null;
    }

}
