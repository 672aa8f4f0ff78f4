/*
 * Renders a module's text through a TextObject view whose content comes from a TemplateParser
 * evaluating the "text_expression" setting. onCreateView builds both objects, and the callbacks
 * that use the view or parser rely on it having run first. Each "text_" setting change is routed
 * in onDataChanged to the matching view setter; size changes also request content invalidation.
 * Update flags, global changes and scaling changes feed back into the same path, either by
 * invalidating "text_expression" or "text_rotate_mode" or by reapplying sizes. onFillUsedFlags
 * reports what the parsed expression depends on.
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
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.options.FontSize;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.view.RotatableView;
import org.lansaza.lib.render.view.TextObject;
import org.lansaza.lib.utils.JsonUtils;

/**
 * Module to draw textual content. Adds support for {@link org.lansaza.lib.options.Rotate} and
 * text scaling options. Use a template parser to parse the specified text
 */

public class TextModule extends PaintModule {

    /**
     * Created in onCreateView; holds the rendered text and its rotation, size, alignment, line and
     * filter settings.
     */
    private TextObject textView;
    /**
     * Also created in onCreateView; its text is the last "text_expression" value, and its
     * variables decide which updates re-evaluate the text.
     */
    private TemplateParser textParser;

    /**
     * Default constructor
     *
     * @param ctx         the KContext
     * @param parent      the RenderModule
     * @param moduleDef   the module's definition.
     */
    public TextModule(KContext ctx, RenderModule parent, JsonObject moduleDef) {
        super(ctx, parent, moduleDef);
    }

    /**
     * Returns null when "text_family" holds no font file (the empty default is the built-in
     * font), so callers must accept a null typeface file.
     */
    private KFile buildTypeface() {
        String typePath = getString("text_family");
        if (KFile.isKfileString(typePath)) {
            return new KFile.Builder(typePath).build();
        }
        return null;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_text_title);

    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_format_font;
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_text_description);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_text;
    }

    @Override
    public String getSummary() {
        // Before onCreateView has run the parser is null, so the summary is empty.
        if (textParser != null) {
            return textParser.evaluateForModule(this);
        } else {
            return "";
        }
    }

    @Override
    protected void onCreateView() {
        textView = new TextObject(getKContext(), onRoot());
        textParser = new TemplateParser(getKContext());
    }

    @Override
    protected boolean onDataChanged(String key) {
        if (key.startsWith("text_")) {
            if (key.equals("text_expression")) {
                String newExpr = getString(key);
                // Flags are marked dirty only when the new expression differs from the parser's
                // current text, so the used-flag set is rebuilt for the new variables; a null
                // expression skips this check.
                if (newExpr != null && !newExpr.contentEquals(textParser.getRawText())) {
                    markUsedFlagsAsDirty();
                }
                textParser.setText(newExpr);
                // Evaluates the new template for this module and pushes the result into the view.
                textView.setText(textParser.evaluateForModule(this));
            } else if (key.equals("text_size_type")) {
                textView.setFontSizeType(getEnum(FontSize.class, key));
                // Settings that change measured size (size type, size, width, height) also call
                // invalidateContentRequest; rotation, lines, alignment, filter and family do not.
                invalidateContentRequest();
            } else if (key.equals("text_rotate_mode")) {
                textView.setRotateMode(getEnum(Rotate.class, key));
            } else if (key.equals("text_rotate_offset")) {
                textView.setRotateOffset(getFloat(key));
            } else if (key.equals("text_rotate_radius")) {
                textView.setRotateRadius(getSize(key));
            } else if (key.equals("text_size")) {
                textView.setFontSize(getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_width")) {
                // Width and height sizes are truncated by the int cast, e.g. 120.7 becomes 120.
                textView.setTextWidth((int) getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_height")) {
                textView.setTextHeight((int) getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_lines")) {
                // The line count is stored as a float and truncated to an int.
                textView.setMaxLines((int) getFloat(key));
            } else if (key.equals("text_align")) {
                textView.setTextAlign(getEnum(TextAlign.class, key));
            } else if (key.equals("text_filter")) {
                textView.setTextFilter(getEnumSet(TextFilter.class, key));
            } else if (key.equals("text_family")) {
                textView.setTypeface(buildTypeface());
            }
            // Any "text_" key returns true, even one that matches no branch, so such keys never
            // reach the superclass.
            return true;
        }
        return super.onDataChanged(key);
    }

    @Override
    public void onFillUsedFlags(UpdateFlags flags, FeatureFlags globalFlags, Set<String> usedKeys) {
        super.onFillUsedFlags(flags, globalFlags, usedKeys);
        // Reports the expression's variables, function flags and variable names, so the module is
        // updated when any of them changes.
        flags.addAll(textParser.getVariables());
        globalFlags.add(textParser.getFunctionRegistry().getFlags());
        usedKeys.addAll(textParser.getVariableNames());
    }

    @Override
    protected void onGetResources(List<KFile> resList, boolean forExport) {
        super.onGetResources(resList, forExport);
        // Adds the font file, which is null when "text_family" holds no font file.
        resList.add(buildTypeface());
    }

    @Override
    protected View onGetView() {
        return textView;
    }

    @Override
    @androidx.annotation.CallSuper
    protected void onGlobalChanged(@NonNull String key) {
        super.onGlobalChanged(key);
        // Only globals the expression references cause a refresh, done by invalidating
        // "text_expression".
        if (textParser.hasVariable(key)) {
            invalidate("text_expression");
        }
    }

    @Override
    protected void onScalingChanged() {
        super.onScalingChanged();
        // Values read through getSize are reapplied here so they follow the new scaling.
        textView.setFontSize(getSize("text_size"));
        textView.setTextWidth((int) getSize("text_width"));
        textView.setRotateRadius(getSize("text_rotate_radius"));
    }

    @Override
    protected boolean onUpdate(UpdateFlags flags) {
        boolean updated = super.onUpdate(flags);
        // Expression variables take priority, and the rotation helper is consulted only when the
        // text is not already invalidated, so at most one key is invalidated per update.
        if (flags.containsAny(textParser.getVariables())) {
            invalidate("text_expression");
            updated = true;
        } else {
            RotatableView view = (RotatableView) getView();
            // The rotation helper decides from the flags whether rotation must be refreshed, which
            // is done through "text_rotate_mode".
            if (view.getRotationHelper().needsUpdate(flags)) {
                invalidate("text_rotate_mode");
                updated = true;
            }
        }
        return updated;
    }

    /**
     * This should upgrade the module from given version to next version, if any
     *
     * @param version The version we want to migrate for
     */
    @Override
    public void upgrade(int version) {
        super.upgrade(version);
        // Below version 2, rotation is read from "text_rotate": a positive value becomes manual
        // mode with that value as the offset, while 0 or a missing key leaves the rotation
        // settings untouched.
        if (version < 2) {
            // Migrate rotation
            int rotation = JsonUtils.getInt(getSettings(), "text_rotate", 0);
            if (rotation > 0) {
                setValue("text_rotate_mode", Rotate.MANUAL);
                setValue("text_rotate_offset", rotation);
            }
        }
        // Applies only in the widget environment below version 10, and only to modules outside a
        // komponent whose size is still exactly 20, which then becomes 80.
        if (AppContext.getEnvType() == KEnvType.WIDGET && version < 10) {
            // Introduce larger default font size for widgets
            if (!inKomponent() && getFloat("text_size") == 20) {
                setValue("text_size", 80);
            }
        }
    }
}
