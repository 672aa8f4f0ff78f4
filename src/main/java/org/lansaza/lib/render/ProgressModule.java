/*
 * Connects a progress module's stored preferences to a ProgressView. onCreateView must run first,
 * since it builds the view that every other method writes to or reads from. onDataChanged then
 * sends each changed key to the matching view setter, grouped by the prefixes "style_",
 * "progress_" and "color_". A TemplateParser, made only once "color_mcolor" is first applied, is
 * shared with onFillUsedFlags, onGlobalChanged and onUpdate. Those methods use the parser's
 * variables to decide when that key must be evaluated again.
 */
package org.lansaza.lib.render;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import cf.R;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Set;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.Progress;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.view.ProgressView;
import org.lansaza.lib.utils.UnitHelper;

public class ProgressModule extends RenderModule {

    private static final String logTag = AppLog.tagFor(ProgressModule.class);

    private TemplateParser templateParser;
    private ProgressView progressView;

    public ProgressModule(KContext ctx, RenderModule parent, JsonObject moduleRoot) {
        super(ctx, parent, moduleRoot);
    }

    /**
     * Applies only when both keys are stored, because the item count handed to the view comes from
     * the Progress value's getSplitCount of the stored count, not from the raw count.
     */
    private void applyProgress() {
        if (hasPreference("progress_progress") && hasPreference("progress_count")) {
            Progress progress = getEnum(Progress.class, "progress_progress");
            progressView.setProgress(progress);
            int count = (int) getFloat("progress_count");
            progressView.setItemCount(progress.getSplitCount(count));
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_progress_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_progress_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_chart_arc;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_progress;
    }

    @Override
    public String getSummary() {
        Progress progress = getEnum(Progress.class, "progress_progress");
        ProgressMode mode = getEnum(ProgressMode.class, "progress_mode");
        ProgressStyle style = getEnum(ProgressStyle.class, "style_style");

        return String.format("%s (%s, %s)", progress.label(getContext()), style.label(getContext()), mode.label(getContext()));
    }

    @Override
    protected void onCreateView() {
        progressView = new ProgressView(getKContext(), onRoot());
    }

    /**
     * Returns true for every "style_" key, for "progress_mode" and for the three rotate keys. The
     * other handled keys still update the view but return false.
     */
    @Override
    protected boolean onDataChanged(String key) {
        if (key.startsWith("style_")) {
            if (key.equals("style_style")) {
                progressView.setProgressStyle(getEnum(ProgressStyle.class, key));
            } else if (key.equals("style_shape")) {
                progressView.setProgressShape(getEnum(ProgressShape.class, key));
            } else if (key.equals("style_size")) {
                progressView.setSize(getSize(key));
            } else if (key.equals("style_width")) {
                progressView.setShapeWidth(getFloat(key));
            } else if (key.equals("style_height")) {
                progressView.setShapeHeight(getSize(key));
            } else if (key.equals("style_grow")) {
                // The stored grow value is scaled down tenfold, so a stored 5 reaches the view as
                // 0.5.
                progressView.setGrowAmount(getFloat(key) / 10f);
            } else if (key.equals("style_align")) {
                progressView.setAlign(getEnum(ProgressAlign.class, key));
            } else if (key.equals("style_rotate")) {
                progressView.setItemRotation(getFloat(key));
            } else if (key.equals("progress_count")) {
                progressView.setItemCount((int) getFloat(key));
            }
            return true;
        } else if (key.startsWith("progress_")) {
            if (key.equals("progress_mode")) {
                progressView.setProgressMode(getEnum(ProgressMode.class, key));
                return true;
            } else if (key.equals("progress_progress") || key.equals("progress_count")) {
                applyProgress();
            } else if (key.equals("progress_min")) {
                progressView.setMin(getFloat(key));
            } else if (key.equals("progress_max")) {
                progressView.setMax(getFloat(key));
            } else if (key.equals("progress_level")) {
                progressView.setLevel(getFloat(key));
            } else if (key.equals("progress_rotate_mode")) {
                progressView.setRotateMode(getEnum(Rotate.class, key));
                return true;
            } else if (key.equals("progress_rotate_offset")) {
                progressView.setRotateOffset(getFloat(key));
                return true;
            } else if (key.equals("progress_rotate_radius")) {
                progressView.setRotateRadius(getSize(key));
                return true;
            }
        } else if (key.startsWith("color_")) {
            if (key.equals("color_fgcolor")) {
                progressView.setFgColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("color_bgcolor")) {
                progressView.setBgColor(getColor(getString(key), Color.GRAY));
            } else if (key.equals("color_tcolor")) {
                progressView.setGradientColor(getColor(getString(key), Color.DKGRAY));
            } else if (key.equals("color_color")) {
                progressView.setProgressColorMode(getEnum(ProgressColorMode.class, key));
            } else if (key.equals("color_mode")) {
                // Besides setting the filter, passes whether the mode differs from NORMAL to
                // requestFeature(2, ...), so NORMAL passes false.
                PaintMode mode = getEnum(PaintMode.class, key);
                progressView.setProgressColorFilter(mode);
                requestFeature(2, mode != PaintMode.NORMAL);
            } else if (key.equals("color_mcolor")) {
                // The parser is made on first use and kept, so later calls and the flag and update
                // methods all see the same variables.
                if (templateParser == null) {
                    templateParser = new TemplateParser(getKContext());
                }
                templateParser.setText(getString(key));
                String res = templateParser.evaluateForModule(this);
                // An empty result leaves the view's earlier gradient colors in place. Otherwise
                // each comma-separated part becomes one color, and a part that does not parse
                // becomes DKGRAY, so "#FF0000,x" gives red then dark gray.
                if (!TextUtils.isEmpty(res)) {
                    String[] parts = res.split(",");
                    int[] colors = new int[parts.length];
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = UnitHelper.parseColorOrDefault(parts[i], Color.DKGRAY);
                    }
                    progressView.setGradientColors(colors);
                }
            }
        }
        return false;
    }

    /**
     * Reports the template's flags and variable names only after "color_mcolor" has been applied.
     * The progress and rotation flags come from the view, which onGetView returns as this module's
     * view.
     */
    @Override
    protected void onFillUsedFlags(UpdateFlags flags, FeatureFlags support, Set<String> vars) {
        if (templateParser != null) {
            flags.add(templateParser.getVariables());
            vars.addAll(templateParser.getVariableNames());
        }
        ((ProgressView) getView()).getProgress().getUsedFlags(flags);
        ((ProgressView) getView()).getRotationMode().getFlags(flags, support);
    }

    @Override
    protected View onGetView() {
        return progressView;
    }

    @Override
    @CallSuper
    protected void onGlobalChanged(@NonNull String id) {
        super.onGlobalChanged(id);
        // Re-evaluates the multi-color template when a global it refers to changes, because its
        // text may expand differently.
        if (templateParser != null && templateParser.hasVariable(id)) {
            invalidate("color_mcolor");
        }
    }

    /**
     * Reads the three values that come from getSize again and passes them to the view.
     */
    @Override
    protected void onScalingChanged() {
        progressView.setSize(getSize("style_size"));
        progressView.setShapeHeight(getSize("style_height"));
        progressView.setRotateRadius(getSize("progress_rotate_radius"));
    }

    /**
     * Returns true when the progress, the template variables or the rotation helper need an update
     * for the given flags.
     */
    @Override
    protected boolean onUpdate(UpdateFlags flags) {
        boolean res = false;
        if (((ProgressView) getView()).getProgress().needsUpdate(flags)) {
            res = true;
            // Queues the progress key again instead of setting the level directly, so
            // onDataChanged reapplies it through applyProgress.
            invalidate("progress_progress");
        }

        if (templateParser != null && flags.contains(templateParser.getVariables())) {
            invalidate("color_mcolor");
            // Returns here at once, so the rotation check below is skipped when the template
            // variables changed.
            return true;
        }

        // A rotation change only sets the result. Unlike the two checks above, it invalidates no
        // key.
        if (((ProgressView) getView()).getRotationHelper().needsUpdate(flags)) {
            res = true;
        }

        return res;
    }

}
