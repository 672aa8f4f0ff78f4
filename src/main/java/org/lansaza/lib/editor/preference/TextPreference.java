/*
 * Row for a text expression whose text is the evaluated result of the stored value, with a click
 * opening the expression editor. By default the value runs through this row's own TemplateParser,
 * which holds any constants as variables. Plain-text mode shows the value unevaluated, and secret
 * mode masks it. Constants and the bbcode flag are also passed to the editor, and global mode
 * switches the context the row edits.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.parser.TemplateParser;

@SuppressLint("ViewConstructor")
public final class TextPreference
        extends BasePreference<TextPreference>
        implements View.OnClickListener {

    private TextView valueView;

    private TemplateParser interpreter;
    /**
     * Each flag setter only stores its flag; the row text changes on the next invalidate.
     */
    private boolean plainText;
    private boolean secret;
    private boolean bbcode;
    private Bundle constants;

    public TextPreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);
        plainText = false;
        secret = false;
        bbcode = false;
        interpreter = new TemplateParser(getKContext());
        valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    protected boolean isValueClickable() {
        return true;
    }

    public TextPreference setConstants(@Nullable Bundle constants) {
        this.constants = constants;
        if (constants!=null) {
            // Every constant becomes a parser variable of the same name, so expressions shown in
            // the row can refer to it. Passing null adds nothing and leaves variables set earlier
            // in place.
            for (String key : constants.keySet()) {
                interpreter.setVariable(key, constants.get(key));
            }
        }
        return this;
    }

    public TextPreference setPlainText(boolean plainText) {
        this.plainText = plainText;
        return this;
    }

    public TextPreference setSecret(boolean secret) {
        this.secret = secret;
        return this;
    }

    /**
     * In global mode the row edits the value of a global: its editor reads and writes in the
     * global context.
     */
    public TextPreference setGlobalMode(boolean globalMode) {
        // false sets NORMAL_TYPE, which returns the row to its normal context.
        setPrefContext(globalMode ? GLOBAL_CONTEXT : NORMAL_TYPE);
        return this;
    }

    public TextPreference setBbcode(boolean bbcode) {
        this.bbcode = bbcode;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        if (value!=null && value.length()>0 ) {
            // Secret values are always shown as five asterisks, whatever their length, and are
            // never evaluated.
            if (secret) {
                return "*****";
            }
            // The value is evaluated again on each refresh, so the row shows the expression's
            // current result.
            if (!plainText && interpreter!=null) {
                interpreter.setText(value);
                value = interpreter.evaluate();
            }
            return value;
        }
        return "";
    }

    @Override
    public void invalidate() {
        if (valueView!=null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        EditorBuilder builder = createEditorBuilder(ExpressionEditorFragment.class);
        if (constants!=null) {
            // The editor receives the same constants under "constants", so it evaluates with the
            // same variables as the row.
            builder.putBundle("constants", constants);
        }
        if (bbcode) {
            // The flag is sent as the string "1" and left out when off.
            builder.putString("bbcode", "1");
        }
        builder.create().show();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.TEXT);
    }
}
