/*
 * Connects a series view to its settings: onDataChanged maps style_, series_ and color_ keys onto
 * the view. The view holds the value and current expressions, while this module keeps a separate
 * multi-color expression. onFillUsedFlags gathers the flags and variable names of all three
 * expressions, plus those of the series and rotation modes. onUpdate and onGlobalChanged can then
 * re-apply the matching key through invalidate when any of them changes. onScalingChanged re-reads
 * every size setting.
 */
package org.lansaza.lib.render;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import resources.AppResources;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.view.SeriesView;
import org.lansaza.lib.utils.UnitHelper;

public class SeriesModule extends RenderModule {

    private SeriesView seriesView;
    /**
     * Created on the first color_mcolor change and kept afterwards; null means no multi-color
     * setting has been applied yet.
     */
    private TemplateParser multiColorExpression;

    public SeriesModule(KContext kContext, RenderModule parent, JsonObject jsonSettings) {
        super(kContext, parent, jsonSettings);
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(AppResources.StringResources.module_series_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(AppResources.StringResources.module_series_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_format_list_numbers;
    }

    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_series;
    }

    @Override
    public String getSummary() {
        // Reads both modes back from the view and shows them as series mode followed by progress
        // style in parentheses.
        SeriesView view = (SeriesView) getView();
        return String.format("%s (%s)", view.getSeriesMode().label(getContext()),
                view.getProgressStyle().label(getContext()));
    }

    @Override
    protected void onCreateView() {
        // The view is told whether this module sits on the root, through onRoot.
        seriesView = new SeriesView(getKContext(), onRoot());
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Every style_ key returns true, including keys not listed here.
        if (key.startsWith("style_")) {
            if (key.equals("style_style")) {
                seriesView.setProgressStyle(getEnum(ProgressStyle.class, key));

            } else if (key.equals("style_mode")) {
                seriesView.setSpacingMode(getEnum(SeriesSpacingMode.class, key));

            } else if (key.equals("style_spacing")) {
                seriesView.setSpacing(getSize(key));

            } else if (key.equals("style_size")) {
                seriesView.setSize(getSize(key));

            } else if (key.equals("style_tsize")) {
                seriesView.setTextSize(getSize(key));

            } else if (key.equals("style_align")) {
                seriesView.setTextAlign(getEnum(TextAlign.class, key));

            } else if (key.equals("style_tfamily")) {
                seriesView.setTypeface(getTypeface());

            } else if (key.equals("style_gmode")) {
                seriesView.setGrowMode(getEnum(GrowMode.class, key));

            } else if (key.equals("style_grow")) {
                // The stored grow value is divided by 10; for example, a setting of 5 becomes a
                // grow amount of 0.5.
                seriesView.setGrowAmount(getFloat(key) / 10);

            } else if (key.equals("style_rotate")) {
                seriesView.setItemRotation(getFloat(key));

            }
            return true;

        } else if (key.startsWith("series_")) {
            if (key.equals("series_series")) {
                seriesView.setSeriesMode(getEnum(SeriesMode.class, key));
                return true;

            } else if (key.equals("series_formula")) {
                String value = getString(key);
                // Used flags are marked dirty only when the view has no expression yet or the new
                // text differs from its raw text. A null value is still passed to the view, and
                // this branch returns false.
                if (value != null && (seriesView.getValueExpression() == null || !value.contentEquals(seriesView.getValueExpression().getRawText()))) {
                    markUsedFlagsAsDirty();
                }
                seriesView.setValueExpression(value);

            } else if (key.equals("series_current")) {
                String value = getString(key);
                if (value != null && (seriesView.getCurrentExpression() == null || !value.contentEquals(seriesView.getCurrentExpression().getRawText()))) {
                    markUsedFlagsAsDirty();
                }
                seriesView.setCurrentExpression(value);

            } else if (key.equals("series_filter")) {
                seriesView.setTextFilter(getEnumSet(TextFilter.class, key));
            } else if (key.equals("series_count")) {
                // The count is truncated toward zero; for example, 3.9 becomes 3.
                seriesView.setCustomCount((int) getFloat(key));
            } else if (key.equals("series_rotate_mode")) {
                seriesView.setRotateMode(getEnum(Rotate.class, key));
                return true;
            } else if (key.equals("series_rotate_offset")) {
                seriesView.setRotateOffset(getFloat(key));
                return true;
            } else if (key.equals("series_rotate_radius")) {
                seriesView.setRotateRadius(getSize(key));
                return true;
            }

        } else if (key.startsWith("color_")) {
            if (key.equals("color_fgcolor")) {
                String value = getString(key);
                seriesView.setFgColor(getColor(value, Color.WHITE));

            } else if (key.equals("color_bgcolor")) {
                String value = getString(key);
                seriesView.setBgColor(getColor(value, Color.GRAY));

            } else if (key.equals("color_tcolor")) {
                String value = getString(key);
                seriesView.setGradientColor(getColor(value, Color.DKGRAY));

            } else if (key.equals("color_color")) {
                seriesView.setProgressColorMode(getEnum(ProgressColorMode.class, key));

            } else if (key.equals("color_mode")) {
                PaintMode value = getEnum(PaintMode.class, key);
                seriesView.setProgressColorFilter(value);
                // Any paint mode other than NORMAL requests feature 2, and NORMAL withdraws it.
                requestFeature(2, value != PaintMode.NORMAL);

            } else if (key.equals("color_mcolor")) {
                // The parser is created once and kept, because onFillUsedFlags, onUpdate and
                // onGlobalChanged all read it.
                if (multiColorExpression == null) {
                    multiColorExpression = new TemplateParser(getKContext());
                }
                multiColorExpression.setText(getString(key));
                // The result is split on commas, and each part that does not parse becomes dark
                // gray; for example, #FF0000,xyz gives red and then dark gray. An empty result
                // keeps the previous gradient colors.
                String multiColors = multiColorExpression.evaluateForModule(this);
                if (!TextUtils.isEmpty(multiColors)) {
                    String[] arr = multiColors.split(",");
                    int[] newColors = new int[arr.length];
                    for (int i = 0; i < arr.length; i++) {
                        newColors[i] = UnitHelper.parseColorOrDefault(arr[i], Color.DKGRAY);
                    }
                    seriesView.setGradientColors(newColors);
                }
            }
        }
        // The rest of the series_ keys and all color_ keys return false.
        return false;
    }

    @Override
    protected void onFillUsedFlags(UpdateFlags flags, FeatureFlags featureFlags, Set<String> variables) {
        // The superclass is not called, so the flags come only from the three expressions and the
        // series and rotation modes.
        if (multiColorExpression != null) {
            flags.addAll(multiColorExpression.getVariables());
            variables.addAll(multiColorExpression.getVariableNames());
        }
        SeriesView view = (SeriesView) getView();
        view.getSeriesMode().getUsedFlags(flags);
        view.getRotationMode().getFlags(flags, featureFlags);
        if (view.getCurrentExpression() != null) {
            flags.addAll(view.getCurrentExpression().getVariables());
            variables.addAll(view.getCurrentExpression().getVariableNames());
        }
        if (view.getValueExpression() != null) {
            flags.addAll(view.getValueExpression().getVariables());
            variables.addAll(view.getValueExpression().getVariableNames());
        }
    }

    @Override
    protected void onGetResources(List<KFile> refs, boolean includeExtra) {
        super.onGetResources(refs, includeExtra);
        refs.add(getTypeface());
    }

    @Override
    protected View onGetView() {
        return seriesView;
    }

    @Override
    @CallSuper
    protected void onGlobalChanged(@NonNull String varName) {
        super.onGlobalChanged(varName);
        SeriesView view = (SeriesView) getView();
        // Each expression that references the changed global has its own setting key re-applied
        // through invalidate.
        if (view.getCurrentExpression() != null && view.getCurrentExpression().hasVariable(varName)) {
            invalidate("series_current");
        }
        if (view.getValueExpression() != null && view.getValueExpression().hasVariable(varName)) {
            invalidate("series_formula");
        }
        if (multiColorExpression != null && multiColorExpression.hasVariable(varName)) {
            invalidate("color_mcolor");
        }
    }

    @Override
    protected void onScalingChanged() {
        // All four size settings are re-read here, and the superclass is not called.
        seriesView.setSize(getSize("style_size"));
        seriesView.setTextSize(getSize("style_tsize"));
        seriesView.setSpacing(getSize("style_spacing"));
        seriesView.setRotateRadius(getSize("series_rotate_radius"));
    }

    @Override
    protected boolean onUpdate(UpdateFlags flags) {
        SeriesView view = (SeriesView) getView();
        boolean invalidate = false;
        
        // Each source of change is checked on its own, so several keys can be re-applied in one
        // update.
        if (view.getSeriesMode().needsUpdate(flags)) {
            invalidate("series_series");
            invalidate = true;
        }
        if (multiColorExpression != null && flags.containsAny(multiColorExpression.getVariables())) {
            invalidate("color_mcolor");
            invalidate = true;
        }

        if (view.getRotationHelper().update(flags)) {
            invalidate = true;
        }

        if (view.getCurrentExpression() != null && flags.containsAny(view.getCurrentExpression().getVariables())) {
            invalidate("series_current");
            invalidate = true;
        }
        // The value expression is checked last and returns true directly.
        if (view.getValueExpression() != null && flags.containsAny(view.getValueExpression().getVariables())) {
            invalidate("series_formula");
            return true;
        }

        return invalidate;
    }

    private KFile getTypeface() {
        // Returns null when style_tfamily is unset.
        String path = getString("style_tfamily");
        if (path != null) {
            return new KFile.Builder(path).build();
        } else {
            return null;
        }
    }
}
