/*
 * Wraps a StackView that places this layer's children by its stacking mode and margin;
 * keepsChildOffsets returns false, so the children's own offsets are not kept. The stacking and
 * margin settings go straight to the view and return true, and all other keys fall through to the
 * layer superclass.
 */
package org.lansaza.lib.render;

import android.view.View;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.LayerStacking;
import org.lansaza.lib.render.view.StackView;

public class StackLayerModule extends LayerModule {

    private static final String TAG = AppLog.tagFor(StackLayerModule.class);
    private StackView stackView;

    public StackLayerModule(KContext kContext, RenderModule parent, JsonObject jsonSettings) {
        super(kContext, parent, jsonSettings);
    }

    @Override
    public boolean keepsChildOffsets() {
        return false;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(AppResources.StringResources.module_stack_layer_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(AppResources.StringResources.module_stack_layer_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_server;
    }

    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_stack_folder;
    }

    @Override
    protected View onGetView() {
        return stackView;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        this.stackView = new StackView(this);
    }

    @Override
    protected boolean onDataChanged(String key) {
        if (key.equals("config_stacking")) {
            LayerStacking stacking = getEnum(LayerStacking.class, key);
            stackView.setStacking(stacking);
            return true;

        } else if( key.equals("config_margin") ) {
            // The margin size is cast to int, so fractions are dropped; for example, 12.7 becomes
            // 12.
            stackView.setMargin((int) getSize(key));
            return true;

        }
        return super.onDataChanged(key);
    }

    @Override
    public void requestFeature(int feature, boolean enabled) {
        super.requestFeature(feature, enabled);
        if (feature == 2) {
            // Feature 2 enables an own drawing canvas only in preview, only for a stack whose
            // onRoot is true, and only in environments without a unique bitmap, which is the
            // reverse of the root layer's bitmap condition.
            if (!AppContext.getEnvType().hasUniqueBitmap() && getKContext().isPreview() && onRoot()) {
                stackView.setOwnDrawingCanvas(true);
            }
        }
    }
}
