/*
 * Draws an evaluated text template along a path through a CurvedTextView. A TemplateParser parses
 * the text_expression value, and its evaluated output becomes the view's text. The parser's
 * variables are reported as used flags and expression names. An update or global change that
 * touches them re-evaluates the text through the text_expression_invalidate key. Other text_ keys
 * map onto view setters, and the size-based ones are re-read when scaling changes; keys outside
 * that prefix go to PaintModule.
 */
package org.lansaza.lib.render;

import android.view.View;

import androidx.annotation.NonNull;

import cf.R;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.CurvedTextMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.view.CurvedTextView;
import org.lansaza.lib.render.view.RotatableView;

public class CurvedTextModule extends PaintModule {

    private static final String TAG = AppLog.tagFor(CurvedTextModule.class);

    /**
     * Created with the view in onCreateView, so it is null before then, which getSummary guards
     * against.
     */
    private TemplateParser expressionParser;
    private CurvedTextView curvedTextView;

    public CurvedTextModule(KContext ctx, RenderModule parent, final JsonObject element) {
        super(ctx, parent, element);
    }

    /**
     * Returns null when text_family is not a KFile string.
     */
    private KFile getTextTypeface() {
        String fontFile = getString("text_family");
        if (KFile.isKfileString(fontFile)) {
            return new KFile.Builder(fontFile).build();
        }
        return null;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_curved_text_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_curved_text_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_format_italic;
    }

    @Override
    protected void onCreateView() {
        curvedTextView = new CurvedTextView(getKContext(), onRoot());
        expressionParser = new TemplateParser(getKContext());
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Any key with the text_ prefix returns true, including ones that no branch handles.
        if (key.startsWith("text_")) {
            if (key.equals("text_expression_invalidate")
                    || key.equals("text_expression")) {
                if (key.equals("text_expression")) {
                    final String text = getString(key);
                    // Used flags are marked dirty only when the raw text really changes, since
                    // only a new template can change the variable set. The invalidate key skips
                    // reparsing and just re-evaluates.
                    if (text != null && !text.contentEquals(expressionParser.getRawText())) {
                        markUsedFlagsAsDirty();
                    }
                    expressionParser.setText(text);
                }
                curvedTextView.setText(expressionParser.evaluateForModule(this));

            } else if (key.equals("text_size")) {
                curvedTextView.setFontSize(getSize(key));
                invalidateContentRequest();

            } else if (key.equals("text_family")) {
                curvedTextView.setTypeface(getTextTypeface());

            } else if (key.equals("text_mode")) {
                curvedTextView.setCurvedTextMode(getEnum(CurvedTextMode.class, key));

            } else if (key.equals("text_width")) {
                curvedTextView.setTextWidth(getSize(key));
                invalidateContentRequest();

            } else if (key.equals("text_filter")) {
                curvedTextView.setTextFilter(getEnumSet(TextFilter.class, key));

            } else if (key.equals("text_spacing")) {
                curvedTextView.setTextSpacing(getSize(key));

            } else if (key.equals("text_angle")) {
                // The angle is truncated, so 45.9 becomes 45.
                curvedTextView.setAngle((int) getFloat(key));

            } else if (key.equals("text_rotate_mode")) {
                curvedTextView.setRotateMode(getEnum(Rotate.class, key));

            } else if (key.equals("text_rotate_offset")) {
                curvedTextView.setRotateOffset(getFloat(key));

            } else if (key.equals("text_rotate_radius")) {
                curvedTextView.setRotateRadius(getSize(key));

            } else if (key.equals("text_ratio")) {
                curvedTextView.setPathScale(getFloat(key));

            } else if (key.equals("text_skew")) {
                curvedTextView.setPathSkew(getFloat(key));

            }
            return true;
        }
        return super.onDataChanged(key);
    }

    @Override
    public void onFillUsedFlags(
            UpdateFlags uflags,
            FeatureFlags fflags,
            Set<String> expressions) {
        // Parser variables are added on top of the flags from PaintModule.
        super.onFillUsedFlags(uflags, fflags, expressions);
        uflags.addFlags(expressionParser.getVariables());
        expressions.addAll(expressionParser.getVariableNames());
    }

    @Override
    protected void onGetResources(List<KFile> resources, boolean isForExport) {
        super.onGetResources(resources, isForExport);
        // Add the font as a resource
        resources.add(getTextTypeface());
    }

    @Override
    protected View onGetView() {
        return curvedTextView;
    }

    @Override
    protected void onGlobalChanged(@NonNull String id) {
        super.onGlobalChanged(id);
        // Re-evaluates only when the template references that global id.
        if (expressionParser.hasVariable(id)) {
            invalidate("text_expression_invalidate");
        }
    }

    @Override
    protected void onScalingChanged() {
        // Re-reads every size-based value so it follows the new scaling.
        super.onScalingChanged();
        curvedTextView.setFontSize(getSize("text_size"));
        curvedTextView.setTextWidth(getSize("text_width"));
        curvedTextView.setTextSpacing(getSize("text_spacing"));
        curvedTextView.setRotateRadius(getSize("text_rotate_radius"));
    }

    @Override
    protected boolean onUpdate(UpdateFlags mask) {
        // The superclass always runs first. A variable match or a rotation update returns true
        // whatever the superclass reported, and a variable match wins over rotation.
        boolean updated = super.onUpdate(mask);
        if (mask.containsAny(expressionParser.getVariables())) {
            invalidate("text_expression_invalidate");
            return true;
        } else if (((RotatableView) getView()).getRotationHelper().needsUpdate(mask)) {
            invalidate("text_rotate_mode");
            return true;
        }
        return updated;
    }

    @Override
    public void upgrade(int lastVersion) {
        super.upgrade(lastVersion);
        // For widgets upgraded from a version below 10 and outside a komponent, a text size of
        // exactly 20 becomes 80; any other value is left alone.
        if (AppContext.getEnvType() == KEnvType.WIDGET
                && lastVersion < 10
                && !inKomponent()) {
            if (getFloat("text_size") == 20.0f) {
                setValue("text_size", 80);
            }
        }
    }

    @Override
    public String getSummary() {
        if (expressionParser != null) {
            return expressionParser.evaluateForModule(this);
        } else {
            return "";
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_curved_text;
    }
}
