package drawer;

import androidx.annotation.Dimension;
import androidx.annotation.DimenRes;

import holders.BaseDimensionHolder;

/**
 * Dimension given as pixels, dp or a dimension resource. Each factory sets one form and returns a
 * new holder; BadgeStyle later turns it into pixels with asPixel.
 */
public class DimensionHolder extends BaseDimensionHolder {
    /**
     * a static method to create a new holder from a pixelValue
     */
    public static DimensionHolder dimensionPx(@Dimension(unit = 1) int px) {
        DimensionHolder dimensionDrawerImageHolder = new DimensionHolder();
        dimensionDrawerImageHolder.setPx(px);
        return dimensionDrawerImageHolder;
    }

    /**
     * a static method to create a new holder from a dimenRes
     */
    public static DimensionHolder dimensionRes(@DimenRes int dimenRes) {
        DimensionHolder dimensionDrawerImageHolder = new DimensionHolder();
        dimensionDrawerImageHolder.setResource(dimenRes);
        return dimensionDrawerImageHolder;
    }

    /**
     * a static method to create a new holder from a dp value
     */
    public static DimensionHolder dimensionDp(@Dimension(unit = 0) int dp) {
        DimensionHolder dimensionDrawerImageHolder = new DimensionHolder();
        dimensionDrawerImageHolder.setDp(dp);
        return dimensionDrawerImageHolder;
    }
}
