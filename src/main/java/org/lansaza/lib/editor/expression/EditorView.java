/*
 * Builds in code a vertical pair: an EditText for the formula and a hidden error TextView below
 * it. The view registers itself as the field's TextWatcher. Every change to the text, whether
 * typed or made through insertText, reaches afterTextChanged and is passed whole to the Callbacks,
 * if any are set. setException shows or hides the error line.
 */
package org.lansaza.lib.editor.expression;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.lansaza.lib.editor.FormulaChangeListener;
import org.lansaza.lib.render.RenderModule;

/**
 * The formula text field, with the parser's error under it.
 */
public class EditorView extends LinearLayout implements TextWatcher {

    /** Told of every change of the formula. */
    public interface Callbacks extends FormulaChangeListener {
    }

    private final EditText editText;
    private final TextView errorView;
    @Nullable
    private Callbacks callbacks;
    @Nullable
    private RenderModule renderModule;
    private boolean showBBCode;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        // The field is added first, so the error line always sits under it.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setTextColor(0xFFD32F2F);
        // GONE rather than INVISIBLE, so the error line takes no space until a message arrives.
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(this);
    }

    public void setCallbacks(@Nullable Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setRenderModule(@Nullable RenderModule renderModule) {
        this.renderModule = renderModule;
    }

    public void setShowBBCode(boolean showBBCode) {
        this.showBBCode = showBBCode;
    }

    public void setFormulaHint(@Nullable String hint) {
        editText.setHint(hint);
    }

    public void setOptions(EditorOptions options) {
        editText.setTextAppearance(options.getEditorTheme());
    }

    /** Puts the text in place of the formula, or at the cursor in place of the selection. */
    public void insertText(String text, boolean replace) {
        if (replace) {
            editText.setText(text);
            // Puts the cursor after the new text.
            editText.setSelection(editText.length());
        } else {
            // The selection ends come in either order when the user selects backwards, and they
            // are -1 when there is no selection. Hence the min, the max and the clamp to 0: a
            // selection from 7 back to 3 replaces characters 3 to 7.
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            // When start and end are equal, the text is inserted at the cursor and nothing is
            // removed.
            editText.getText().replace(start, end, text);
        }
    }

    /** Shows the parser's error under the formula, or hides it when there is none. */
    public void setException(@Nullable Throwable exception) {
        if (exception == null) {
            errorView.setVisibility(View.GONE);
        } else {
            // Falls back to toString when the exception has no localized message, so some text
            // always shows.
            errorView.setText(exception.getLocalizedMessage() != null ? exception.getLocalizedMessage() : exception.toString());
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus goes to the inner field, so focusing this view puts the cursor in the formula.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no callbacks set, changes are dropped.
        if (callbacks != null) {
            callbacks.onFormulaChanged(s.toString());
        }
    }
}
