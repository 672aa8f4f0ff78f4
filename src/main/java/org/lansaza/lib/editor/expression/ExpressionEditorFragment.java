/*
 * Hosts a formula text editor with a live preview, a child pane of samples and an options menu.
 * Edits flow from EditorView through onFormulaChanged to setFormula2, which stores the text,
 * renders it through the shared TemplateParser in formatPreview and hands the parser's exception
 * back to the editor. The lifecycle order matters. onCreate queries the external editors so
 * onCreateOptionsMenu can list them, onActivityCreated builds the parser and binds the views
 * before any formula is set, and onViewStateRestored reapplies the stored options and the current
 * text. Changes published elsewhere arrive in onUpdateFlags and cause a re-render only when they
 * touch a variable the parser read.
 */
package org.lansaza.lib.editor.expression;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.dialogs.ProgressTask;
import org.lansaza.lib.editor.EditorCallbacks;
import org.lansaza.lib.editor.FormulaChangeListener;
import org.lansaza.lib.editor.dialogs.BaseDialogFragment;
import org.lansaza.lib.editor.expression.samples.ExpressionSample;
import org.lansaza.lib.editor.expression.samples.SamplesFragment;
import org.lansaza.lib.editor.expression.samples.SamplesFragment2;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.utils.AnalyticsTracker;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Text Editor fragment
 */
public class ExpressionEditorFragment extends BaseDialogFragment implements FormulaChangeListener, EditorView.Callbacks, EditorCallbacks {

    public static final String ARG_CONSTANTS = "constants";
    public static final String ARG_BBCODE = "bbcode";
    /**
     * Request code that onActivityResult matches to recognise results from the external editors.
     */
    private static final int REQUEST_CODE_EXTERNAL = 768;
    private EditorView editorView;
    private TextView previewView;
    /**
     * Starts as an empty string rather than null, so saving or restoring before the first edit
     * still has text to use.
     */
    private String formula = "";
    private TemplateParser formulaParser;
    /**
     * An entry's index in this array doubles as its menu item id, so the two must stay in step.
     */
    private ResolveInfo[] externalActivities;

    /**
     * True only when arguments exist and the bbcode string is non-empty; it decides whether
     * previews become spans and which samples pane is shown.
     */
    private boolean hasBbCodeArgument() {
        return getArguments() != null && !TextUtils.isEmpty(getArguments().getString(ARG_BBCODE));
    }

    /**
     * Apply changed settings to the configuration
     *
     * @param prefs    the preferences
     * @param dialog   the material dialog
     * @param which    the indices of the selected options
     * @param text     the labels of the selected options
     * @return always true
     */
    private boolean applySettings(EditorPrefs prefs, MaterialDialog dialog, Integer[] which,
                                  CharSequence[] text) {
        // Flags are stored before they are applied, so the next settings dialog and
        // onViewStateRestored read the same choice; returning true lets the dialog accept the
        // selection.
        EditorOptions editorOptions = new EditorOptions(which);
        prefs.setFormulaEditorOptions(editorOptions.getFlags());
        applyOptions(editorOptions);
        return true;
    }

    private void saveFavorite(MaterialDialog dialog, CharSequence input) {
        // The formula and the entered name reach the task as params[0] and params[1].
        new SaveFormulaTask(getActivity(), AppResources.StringRes.editor_dialog_saving).execute(formula, input.toString());
        setKeyboardVisible(false);
    }

    private void applyOptions(@NonNull EditorOptions editorOptions) {
        // Each view is checked separately because settings can be applied before onActivityCreated
        // has bound them.
        if (editorView != null) {
            editorView.setOptions(editorOptions);
        }
        if (previewView != null) {
            previewView.setTextAppearance(getEditorActivity(), editorOptions.getPreviewTheme());
        }
    }

    /**
     * Called when the editor view signals that the formula has changed.
     *
     * @param formula the formula
     */
    @Override
    public void onFormulaChanged(String formula) {
        setFormula2(formula);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids are tested with separate ifs, so only the star check chains on to the
        // external-editor branch.
        int menuId = item.getItemId();
        if (menuId == AppResources.IdRes.action_settings) {
            EditorPrefs prefs = EditorPrefs.getInstance(getEditorActivity());
            // Options are read from the preferences each time, so the dialog opens with the last
            // saved choice checked.
            EditorOptions editorOptions = prefs.getFormulaEditorOptions();
            Integer[] selected = editorOptions.getSelectedValues();
            new MaterialDialog.Builder(getEditorActivity())
                    .title(AppResources.StringRes.editor_settings_layer_settings)
                    .itemsCallbackMultiChoice(selected, (dialog, which, text) -> applySettings(prefs, dialog, which, text))
                    .items(EditorOptions.getOptionLabels(getEditorActivity()))
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        }
        if (menuId == AppResources.IdRes.action_save) {
            // Stores the value and publishes the module's update flags so dependent content
            // refreshes.
            applyValue(formula);
            finishEditing();
            if (getModule() != null) {
                ContentUpdater.getInstance().publishContent(getModule().getUpdateFlags());
            }
        }
        if (menuId == AppResources.IdRes.action_star) {
            // The library's input dialog needs the old support library, so a plain one asks the name.
            EditText input = new EditText(getEditorActivity());
            input.setInputType(1);
            input.setHint(AppResources.StringRes.editor_text_function_fave_name);
            new AlertDialog.Builder(getEditorActivity())
                    .setTitle(AppResources.StringRes.action_fave)
                    .setView(input)
                    .setPositiveButton(AppResources.StringRes.action_save, (dialog, which) -> {
                        // Names shorter than 2 or longer than 80 characters are dropped without a
                        // message, and the dialog closes without saving.
                        if (input.length() >= 2 && input.length() <= 80) {
                            saveFavorite(null, input.getText());
                        }
                    })
                    .show();
        } else if (externalActivities != null && menuId >= 0 && menuId < externalActivities.length) {
            Intent intent = EditorIntents.createKodeEditorIntent(externalActivities[menuId]);
            intent.putExtra("org.lansaza.extra.KODE", formula);
            startActivityForResult(intent, REQUEST_CODE_EXTERNAL);
        }

        return super.onOptionsItemSelected(item);
    }

    public void insertText(String text, boolean replace) {
        if (editorView != null) {
            editorView.insertText(text, replace);
        }
    }

    /**
     * The one shared parser is reused, so its exception and variables always reflect the text
     * formatted last, including sample previews. When a tracker is given, it collects the
     * variables the evaluation read. In bbcode mode the result is converted to a spannable.
     */
    public CharSequence formatPreview(String formula, @Nullable UpdateFlags changeTracker) {
        formulaParser.setText(formula);
        String parsed = formulaParser.evaluateForModule(getModule());
        CharSequence preview = parsed;
        if (changeTracker != null) {
            changeTracker.add(formulaParser.getVariables());
        }
        if (hasBbCodeArgument()) {
            preview = BBCodeParser.toSpannable(getKContext(), parsed);
        }
        return preview;
    }

    public void setFormula2(String formula) {
        this.formula = formula;
        // Only text containing the "[/bl]" tag is drawn with a software layer; all other text uses
        // no layer.
        previewView.setLayerType(StringUtils.contains(formula, "[/bl]") ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        // No tracker is passed here; onUpdateFlags asks the parser's variables directly instead.
        previewView.setText(formatPreview(formula, null));
        // This must follow formatPreview, because the exception is read from the parser's most
        // recent evaluation.
        editorView.setException(formulaParser.getException());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Options are reloaded from the preferences on each restore, so changes saved while the
        // view was gone take effect.
        applyOptions(EditorPrefs.getInstance(getEditorActivity()).getFormulaEditorOptions());

        if (editorView != null) {
            // Replace mode makes the editor show exactly the stored formula, not the formula
            // appended to leftover text.
            editorView.insertText(formula, true);
        }
    }

    /**
     * The transaction goes on the child back stack, so onBackPressed can pop back to the sample
     * overview.
     */
    public void openSamples(Uri uri) {
        SamplesFragment fragment = SamplesFragment.newInstance(uri);
        FragmentTransaction txn = getChildFragmentManager().beginTransaction();
        txn.addToBackStack(null);
        txn.replace(AppResources.IdRes.container, fragment).commit();
        AnalyticsTracker.getInstance(getEditorActivity()).logFunctionSelect(ExpressionSample.getSampleType(uri));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // formatPreview and setFormula2 use this parser, so neither may run before this point.
        formulaParser = new TemplateParser(getKContext());
        formulaParser.setLiteral(ParserState.EDITOR_MODE, "true");

        previewView = (TextView) getView().findViewById(AppResources.IdRes.preview);
        editorView = (EditorView) getView().findViewById(AppResources.IdRes.formula_editor);
        editorView.setRenderModule(getModule());
        editorView.setCallbacks(this);
        editorView.setShowBBCode(hasBbCodeArgument());
        if (getArguments() != null) {
            editorView.setFormulaHint(getArguments().getString("org.lansaza.args.editor.PREF_CLASS"));
        }

        // Clearing the child back stack inclusively makes a recreated fragment start from the
        // overview pane rather than a stale sample list.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        SamplesFragment2 fragment = SamplesFragment2.newInstance(hasBbCodeArgument());
        FragmentTransaction txn = getChildFragmentManager().beginTransaction();
        txn.replace(AppResources.IdRes.container, fragment).commit();

        // The constants are copied into the parser before the first setFormula2, so the initial
        // preview can resolve them.
        if (getArguments() != null && getArguments().containsKey(ARG_CONSTANTS)) {
            Bundle constants = getArguments().getBundle(ARG_CONSTANTS);
            for (String key : constants.keySet()) {
                formulaParser.setVariable(key, constants.get(key));
            }
        }

        // When there is no current value, formula stays "" and the preview is left untouched.
        String current = getCurrentValue();
        if (current != null) {
            setFormula2(current);
        }
        editorView.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result and the formula extra are both required. APPEND defaults to false, which
        // means the returned text replaces the editor content.
        if (requestCode == REQUEST_CODE_EXTERNAL && resultCode == Activity.RESULT_OK && data.hasExtra("org.lansaza.extra.KODE")) {
            boolean append = data.getBooleanExtra("org.lansaza.extra.APPEND", false);
            editorView.insertText(data.getStringExtra("org.lansaza.extra.KODE"), !append);
        }
    }

    @Override
    protected void onUpdateFlags(@NonNull UpdateFlags changeTracker) {
        super.onUpdateFlags(changeTracker);
        // The parser is null until onActivityCreated, so updates that arrive earlier are ignored.
        if (formulaParser != null && formulaParser.getVariables().containsAny(changeTracker)) {
            setFormula2(formula);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query runs in onCreate so the array exists before the options menu is built.
        externalActivities = EditorIntents.queryKodeEditors(getEditorActivity().getPackageManager());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder mb = new MenuBuilder(getEditorActivity(), menu);
        // Each external editor gets a menu id equal to its array index, which is what
        // onOptionsItemSelected relies on.
        if (externalActivities != null && externalActivities.length > 0) {
            PackageManager pm = getEditorActivity().getPackageManager();
            for (int i = 0; i < externalActivities.length; i++) {
                ResolveInfo info = externalActivities[i];
                Drawable icon = info.loadIcon(pm);
                mb.addDrawableItem(i, info.loadLabel(pm), icon);
            }
        }
        mb.addIconItem(AppResources.IdRes.action_settings, AppResources.StringRes.editor_settings_layer_settings, CommunityMaterial.Icon.cmd_settings);
        mb.addIconItem(AppResources.IdRes.action_star, AppResources.StringRes.action_star, CommunityMaterial.Icon.cmd_star);
        mb.addIconItem(AppResources.IdRes.action_save, AppResources.StringRes.action_save, CommunityMaterial.Icon.cmd_check);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when a child sample list was popped, so the back press is consumed here.
        if (getChildFragmentManager().getBackStackEntryCount() != 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container, no view is inflated.
        if (container == null) {
            return null;
        }
        return inflater.inflate(AppResources.LayoutIds.kw_dialog_text_editor, container, false);
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveFormulaTask extends ProgressTask<String, Void, Throwable> {
        SaveFormulaTask(Context context, int message) {
            super(context, message);
        }

        @Override
        protected Throwable doInBackground(String... params) {
            try {
                ExpressionSample.addFave(getContext(), params[0], params[1]);

            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Throwable result) {
            super.onPostExecute(result);
            if (result != null) {
                AppContext.showError(getContext(), result);
            }
        }
    }
}
