package drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import app.compat.ResourceHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import holders.ImageHolder;

/**
 * small helper class to abstract handling of bitmap / drawable / icon
 */
public class IconHolder extends ImageHolder {
    /**
     * Set only by the icon constructor or by setIcon; the other constructors leave it null.
     */
    private com.mikepenz.iconics.typeface.IIcon icon;


    public IconHolder(com.mikepenz.iconics.typeface.IIcon icon) {
        // The cast selects the Bitmap constructor with no bitmap, since the icon is kept in this
        // class.
        super((Bitmap) null);
        this.icon = icon;
    }

    public IconHolder(String uri) {
        super(uri);
    }

    public IconHolder(Uri uri) {
        super(uri);
    }

    public IconHolder(Drawable drawable) {
        super(drawable);
    }

    public IconHolder(Bitmap bitmap) {
        super(bitmap);
    }

    public IconHolder(@DrawableRes int drawableRes) {
        super(drawableRes);
    }

    /**
     * small static helper to set a drawable on an image view
     * will hide the imageView if neither a drawable nor a bitmap is set
     */
    public static void applyToImageView(IconHolder icon, ImageView imageView, int tint, boolean shouldTint, int sizeDp) {
        // A null icon hides the view, and a null imageView makes this method do nothing.
        if (icon != null && imageView != null) {
            Drawable drawable = createDrawable(icon, imageView.getContext(), tint, shouldTint, sizeDp);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }
            //we only handle bitmaps here as they can't be resolved directly by the [resolveDrawable] method
            else if (icon.getBitmap() != null) {
                imageView.setImageBitmap(icon.getBitmap());
                imageView.setVisibility(View.VISIBLE);
            }
            //if both are not set. we want to hide the imageView
            else {
                imageView.setVisibility(View.GONE);
            }
        } else if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null icon.
     */
    public static Drawable createDrawable(IconHolder icon, Context ctx, int tint, boolean shouldTint, int sizeDp) {
        if (icon == null) {
            return null;
        }

        return icon.resolveDrawable(ctx, tint, shouldTint, sizeDp);
    }

    @Override
    public boolean applyTo(ImageView imageView, String tag) {
        // The first source that is set wins, in this order: uri, drawable, bitmap, resource, icon.
        // For a uri, setImageURI runs only when the call on DrawerImageLoader returns false.
        if (getUri() != null) {
            if (!com.mikepenz.materialdrawer.util.DrawerImageLoader.getInstance().e(imageView, getUri(), tag)) {
                imageView.setImageURI(getUri());
            }
        } else if (getDrawable() != null) {
            imageView.setImageDrawable(getDrawable());
        } else if (getBitmap() != null) {
            imageView.setImageBitmap(getBitmap());
        } else if (getResourceId() != -1) {
            imageView.setImageResource(getResourceId());
        } else if (icon != null) {
            imageView.setImageBitmap(new com.mikepenz.iconics.IconicsDrawable(imageView.getContext(), icon).toBitmap());
        } else {
            // When no source is set, the image is cleared and false is returned; every other path
            // returns true.
            imageView.setImageBitmap(null);
            return false;
        }
        return true;
    }

    /**
     * resolves the drawable
     */
    public Drawable resolveDrawable(Context ctx, int tint, boolean shouldTint, int sizeDp) {
        // The priority order is icon, then resource, then uri, and only then the stored drawable.
        // A bitmap is never resolved here, so applyToImageView handles it separately.
        Drawable drawable = getDrawable();
        if (icon != null) {
            // The tint is passed to the icon drawable builder, so the color filter below skips
            // icons.
            drawable = new com.mikepenz.iconics.IconicsDrawable(ctx, icon).color(tint).sizeDp(24).paddingDp(sizeDp);
        } else if (getResourceId() != -1) {
            drawable = ResourceHelper.getDrawable(ctx, getResourceId());
        } else if (getUri() != null) {
            // If the uri cannot be opened, the stored drawable is kept, which may be null.
            try (InputStream inputStream = ctx.getContentResolver().openInputStream(getUri())) {
                drawable = Drawable.createFromStream(inputStream, getUri().toString());
            } catch (IOException e) {
                //couldn't load the uri
            }
        }

        //if we got the image and we should tint it and we don't use an iconicsDrawable we need to tint it
        if (drawable != null && shouldTint && icon == null) {
            // mutate() stops the color filter from reaching other drawables that share the same
            // constant state.
            drawable = drawable.mutate();
            // SRC_IN keeps the drawable's shape and alpha and replaces its colors with the tint.
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    public com.mikepenz.iconics.typeface.IIcon getIcon() {
        return icon;
    }

    public void setIcon(com.mikepenz.iconics.typeface.IIcon icon) {
        this.icon = icon;
    }
}
