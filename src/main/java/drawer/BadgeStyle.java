/*
 * Holds the look of a badge (margins, background or style resource, corner radius, paddings,
 * minimum width and text styling) and pushes it onto a TextView in applyWithTextColor. Every
 * setter returns this, so calls can be chained. When no background Drawable is set, the background
 * is built by a BadgeDrawableBuilder that is given this object. Text styling has a fixed
 * precedence: a text appearance beats a text color, and a text color beats the caller's default.
 * Paddings and the minimum width are kept as holders and turned into pixels only when applied,
 * using the TextView's Context.
 */
package drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.view.ViewCompat;

import com.mikepenz.materialdrawer.R;

import badge.BadgeDrawableBuilder;
import holders.ColorValueHolder;

public class BadgeStyle {
    private TextHolder startMargin;
    private TextHolder endMargin;
    /**
     * When non-null, this Drawable is used as is. setBackground and setStyle each clear the
     * other's value.
     */
    private Drawable background;
    private DimensionHolder cornerRadius;
    /**
     * Default style resource. setStyle or the four-argument constructor replaces it, and
     * setBackground sets it to -1.
     */
    private int styleRes = R.g_2.material_drawer_badge;
    /**
     * The defaults are 2dp vertical padding, 3dp horizontal padding and a 20dp minimum width, all
     * converted to pixels only in applyWithTextColor.
     */
    private DimensionHolder paddingVertical = DimensionHolder.dimensionDp(2);
    private DimensionHolder paddingHorizontal = DimensionHolder.dimensionDp(3);
    private DimensionHolder minWidth = DimensionHolder.dimensionDp(20);
    /**
     * setTextColor nulls this field, but setting an appearance leaves textColor in place. While
     * this field is non-null, textColor is ignored.
     */
    private TextHolder textAppearance;
    private ColorStateList textColor;

    /**
     * Keeps the default paddings, minimum width and style. Margins, corner radius, background,
     * text appearance and text color stay null.
     */
    public BadgeStyle() {
    }

    /**
     * Both ints are stored as raw values through TextHolder.fromRes (setValue), not as resource
     * references.
     */
    public BadgeStyle(@ColorInt int startMargin, @ColorInt int endMargin) {
        this.startMargin = TextHolder.fromRes(startMargin);
        this.endMargin = TextHolder.fromRes(endMargin);
    }

    /**
     * The background stays null, so applying this style builds the background through
     * BadgeDrawableBuilder.
     */
    public BadgeStyle(@DrawableRes int styleRes, @ColorInt int startMargin, @ColorInt int endMargin, @ColorInt int textAppearance) {
        this.styleRes = styleRes;

        this.startMargin = TextHolder.fromRes(startMargin);
        this.endMargin = TextHolder.fromRes(endMargin);

        this.textAppearance = TextHolder.fromRes(textAppearance);
    }

    public BadgeStyle setPaddingHorizontalRes(@DimenRes int dimenRes) {
        this.paddingHorizontal = DimensionHolder.dimensionRes(dimenRes);
        return this;
    }

    /**
     * Each padding setter replaces a single axis. setPaddingPx and setPadding replace both axes.
     */
    public BadgeStyle setPaddingVerticalDp(@Dimension(unit = 0) int dp) {
        this.paddingVertical = DimensionHolder.dimensionDp(dp);
        return this;
    }

    public BadgeStyle setPaddingVerticalPx(@Dimension(unit = 1) int px) {
        this.paddingVertical = DimensionHolder.dimensionPx(px);
        return this;
    }

    public BadgeStyle setPaddingVerticalRes(@DimenRes int dimenRes) {
        this.paddingVertical = DimensionHolder.dimensionRes(dimenRes);
        return this;
    }

    /**
     * sets the text appearance
     * NOTE: while it is set, the text color is not applied
     */
    public BadgeStyle setTextAppearanceRes(@ColorInt int textAppearance) {
        this.textAppearance = TextHolder.fromRes(textAppearance);
        return this;
    }

    /**
     * Stores a resource reference through setValueRes, where setTextAppearanceRes stores a raw
     * value. Neither setter clears textColor.
     */
    public BadgeStyle setTextAppearanceString(@ColorRes int textAppearanceString) {
        this.textAppearance = TextHolder.fromStringRes(textAppearanceString);
        return this;
    }

    /**
     * sets the text color to use
     * NOTE: this clears the text appearance
     */
    public BadgeStyle setTextColor(ColorStateList color) {
        // The appearance must be cleared because applyWithTextColor checks textAppearance first
        // and would otherwise never use this color.
        this.textAppearance = null;
        this.textColor = color;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public TextHolder getStartMargin() {
        return startMargin;
    }

    public TextHolder getEndMargin() {
        return endMargin;
    }

    public DimensionHolder getCornerRadius() {
        return cornerRadius;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public DimensionHolder getMinWidth() {
        return minWidth;
    }

    public DimensionHolder getPaddingHorizontal() {
        return paddingHorizontal;
    }

    public DimensionHolder getPaddingVertical() {
        return paddingVertical;
    }

    public TextHolder getTextAppearance() {
        return textAppearance;
    }

    /**
     * applies the BadgeStyle on the badgeContainer
     *
     * @param badgeContainer the target TextView
     */
    public void applyTo(TextView badgeContainer) {
        // With a null default, a style with neither appearance nor color leaves the TextView's
        // current text color as it was.
        applyWithTextColor(badgeContainer, null);
    }

    /**
     * applies the BadgeStyle on the badgeContainer with a defaultTextColor
     *
     * @param badgeContainer    the target TextView
     * @param defaultTextColor the default textColor to apply. only used if neither a text appearance nor a text color is set
     */
    public void applyWithTextColor(TextView badgeContainer, ColorStateList defaultTextColor) {
        // This Context is used both to build the default background and to convert every dimension
        // holder to pixels.
        Context ctx = badgeContainer.getContext();

        //set the background
        if (background == null) {
            // A new drawable is built on every call from the current state of this style, so
            // setter changes made later show on the next apply.
            ViewCompat.setBackground(badgeContainer, new BadgeDrawableBuilder(this).build(ctx));
        } else {
            ViewCompat.setBackground(badgeContainer, background);
        }

        // set text appearance
        if (textAppearance != null) {
            // On this branch both textColor and defaultTextColor are skipped.
            ColorValueHolder.applyTo(textAppearance, badgeContainer, null);
        } else {
            if (textColor != null) {
                badgeContainer.setTextColor(textColor);
            } else if (defaultTextColor != null) {
                badgeContainer.setTextColor(defaultTextColor);
            }
        }

        //apply the padding from the style
        int paddingLeft = paddingHorizontal.asPixel(ctx);
        int paddingTop = paddingVertical.asPixel(ctx);
        // Horizontal padding goes to both left and right, and vertical padding to both top and
        // bottom. For example, pixel values 6 and 4 give setPadding(6, 4, 6, 4).
        badgeContainer.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

        //apply the min width from the style
        badgeContainer.setMinWidth(minWidth.asPixel(ctx));
    }

    public BadgeStyle setBackground(Drawable background) {
        this.background = background;
        // -1 marks that no style resource applies. Only setStyle sets one again.
        this.styleRes = -1;
        return this;
    }

    /**
     * Stored as a raw value through fromRes. setStartMarginText and setEndMarginText store a
     * resource reference through fromStringRes instead.
     */
    public BadgeStyle setStartMargin(@ColorInt int margin) {
        this.startMargin = TextHolder.fromRes(margin);
        return this;
    }

    public BadgeStyle setEndMargin(@ColorInt int margin) {
        this.endMargin = TextHolder.fromRes(margin);
        return this;
    }

    public BadgeStyle setEndMarginText(@ColorRes int margin) {
        this.endMargin = TextHolder.fromStringRes(margin);
        return this;
    }

    public BadgeStyle setStartMarginText(@ColorRes int margin) {
        this.startMargin = TextHolder.fromStringRes(margin);
        return this;
    }

    /**
     * The corner radius is null until one of these three setters (px, holder or dp) is called.
     */
    public BadgeStyle setCornerRadiusPx(@Dimension(unit = 1) int cornerRadius) {
        this.cornerRadius = DimensionHolder.dimensionPx(cornerRadius);
        return this;
    }

    public BadgeStyle setCornerRadius(DimensionHolder cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public BadgeStyle setCornerRadiusDp(@Dimension(unit = 0) int cornerRadius) {
        this.cornerRadius = DimensionHolder.dimensionDp(cornerRadius);
        return this;
    }

    /**
     * defines the style to use instead of some manual style attributes
     * NOTE: this will overwrite any background defined manually (see setBackground)
     * NOTE: this will NOT overwrite the text color defined via setTextColor
     */
    public BadgeStyle setStyle(@DrawableRes int styleRes) {
        // Clearing background makes applyWithTextColor go back to building the background with
        // BadgeDrawableBuilder.
        this.styleRes = styleRes;
        this.background = null;
        return this;
    }

    public BadgeStyle setMinWidthPx(@Dimension(unit = 1) int pxWidth) {
        this.minWidth = DimensionHolder.dimensionPx(pxWidth);
        return this;
    }

    /**
     * The holder must not be null by the time the style is applied, because applyWithTextColor
     * calls asPixel on it.
     */
    public BadgeStyle setMinWidth(DimensionHolder minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public BadgeStyle setPaddingPx(@Dimension(unit = 1) int padding) {
        this.paddingHorizontal = DimensionHolder.dimensionPx(padding);
        this.paddingVertical = DimensionHolder.dimensionPx(padding);
        return this;
    }

    /**
     * One holder object serves both axes, and it must be non-null for the same reason as the
     * minimum width.
     */
    public BadgeStyle setPadding(DimensionHolder padding) {
        this.paddingHorizontal = padding;
        this.paddingVertical = padding;
        return this;
    }

    public BadgeStyle setPaddingHorizontalDp(@Dimension(unit = 0) int padding) {
        this.paddingHorizontal = DimensionHolder.dimensionDp(padding);
        return this;
    }

    public BadgeStyle setPaddingHorizontalPx(@Dimension(unit = 1) int padding) {
        this.paddingHorizontal = DimensionHolder.dimensionPx(padding);
        return this;
    }
}
