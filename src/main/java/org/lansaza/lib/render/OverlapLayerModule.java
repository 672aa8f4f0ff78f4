/*
 * Provides a layer that cannot be nested and renders its contents through a TileLayerView. The
 * view is created after LayerModule's own view setup. Settings keys prefixed "config_" set tiling,
 * opacity and colour filtering on that view, and every key except tiling is then passed on to
 * LayerModule. Feature 2 (the feature PaintModule requests for non-normal paint modes) can switch
 * the view to a private drawing canvas in preview.
 */
package org.lansaza.lib.render;

import android.graphics.Color;
import android.view.View;

import cf.AppResources;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.render.view.TileLayerView;

public class OverlapLayerModule extends LayerModule {

    private TileLayerView overlapView;

    public OverlapLayerModule(KContext ctx, RenderModule parent, JsonObject properties) {
        super(ctx, parent, properties);
    }

    @Override
    public boolean isNestable() {
        return false;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(AppResources.StringResources.module_overlap_layer_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(AppResources.StringResources.module_overlap_layer_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_inbox;
    }

    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_folder;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // Created after super.onCreateView so LayerModule's setup runs first; onGetView returns
        // this view.
        overlapView = new TileLayerView(this, onRoot());
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Tiling is the only key that returns true immediately without reaching LayerModule; the
        // remaining config keys update the view and then fall through to super.
        if (key.equals("config_tiling")) {
            overlapView.setTileMode(getEnum(LayerTileMode.class, key));
            return true;
        } else if (key.equals("config_alpha")) {
            overlapView.setFilterOpacity(getFloat("config_alpha"));
        } else if (key.equals("config_filter")) {
            overlapView.setColorFilter(getEnum(BitmapColorFilter.class, key));
        } else if (key.equals("config_filter_amount")) {
            overlapView.setColorFilterAmount(getFloat(key));
        } else if (key.equals("config_filter_color")) {
            overlapView.setColorFilterColor(getColor(getString(key), Color.WHITE));
        }
        return super.onDataChanged(key);
    }

    @Override
    protected View onGetView() {
        return overlapView;
    }

    @Override
    public void requestFeature(int feature, boolean enabled) {
        // LayerModule's handling runs first, whichever feature is requested.
        super.requestFeature(feature, enabled);
        // Use a private drawing canvas when the shared bitmap is not unique
        if (feature == 2 && !AppContext.getInstance().hasUniqueBitmap()) {
            // The private canvas is enabled only on the root layer in preview, and nothing here
            // turns it off again.
            if (getKContext().isPreview() && onRoot()) {
                overlapView.setOwnDrawingCanvas(true);
            }
        }
    }
}
