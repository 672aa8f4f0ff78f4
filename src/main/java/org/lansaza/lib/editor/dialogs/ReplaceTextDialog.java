/*
 * Shows a Material dialog with search and replace fields and two option checkboxes. When the
 * positive button is pressed, the checked boxes become an EnumSet of TextReplaceOptions. The
 * callback then receives both texts and that set. The builder supplies the title (defaulting to
 * the replace action label), a hint string and the callback before build() creates the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.EnumSet;

import org.lansaza.lib.R;
import org.lansaza.lib.options.TextReplaceOptions;

public class ReplaceTextDialog implements MaterialDialog.SingleButtonCallback {
    private final MaterialDialog dialog;
    private final ReplaceCallback callback;

    public interface ReplaceCallback {
        public void onReplace(@NonNull String search, @NonNull String newString, EnumSet<TextReplaceOptions> options);
    }

    /**
     * The dialog inflates the custom layout itself, so the hint view can only be looked up after
     * build().
     */
    private ReplaceTextDialog(ReplaceTextDialogBuilder builder) {
        callback = builder.callback;
        dialog = new MaterialDialog.Builder(builder.context)
                .title(builder.replaceLabel)
                .customView(R.layout.kw_dialog_replace, true)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_replace)
                .onPositive(this)
                .build();

        // The hint stays empty unless setHint was called on the builder.
        TextView hint = dialog.getCustomView().findViewById(R.id.hint);
        hint.setText(builder.hint);
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        View view = this.dialog.getCustomView();
        // Without a callback the press collects nothing and reports nothing.
        if (callback != null) {
            // Starts empty, so with no boxes checked the callback gets an empty set; with both
            // checked it gets REGEXP and MATCH_CASE.
            EnumSet<TextReplaceOptions> options = EnumSet.noneOf(TextReplaceOptions.class);
            if (((CheckBox)view.findViewById(R.id.option_regexp)).isChecked()) {
                options.add(TextReplaceOptions.REGEXP);
            }
            if (((CheckBox)view.findViewById(R.id.option_case)).isChecked()) {
                options.add(TextReplaceOptions.MATCH_CASE);
            }
            // Both texts are passed exactly as typed, including empty strings.
            String search = ((TextView)view.findViewById(R.id.search)).getEditableText().toString();
            String replace = ((TextView)view.findViewById(R.id.replace)).getEditableText().toString();
            callback.onReplace(search, replace, options);
        }

    }


    public void show() {
        dialog.show();
    }

    public final static class ReplaceTextDialogBuilder {
        private final Context context;
        private ReplaceCallback callback = null;
        private String hint = "";
        private String replaceLabel = "";

        public ReplaceTextDialogBuilder(@NonNull Context context) {
            this.context = context;
            // The title defaults to the replace action label until setReplaceLabel overrides it.
            this.replaceLabel = context.getString(R.string.action_replace);
        }

        public ReplaceTextDialog build() {
            return new ReplaceTextDialog(this);
        }

        public ReplaceTextDialogBuilder setCallback(ReplaceCallback callback) {
            this.callback = callback;
            return this;
        }

        public ReplaceTextDialogBuilder setHint(@StringRes int hint) {
            // The resource ID is resolved to a string right away, using the builder's context.
            this.hint = context.getString(hint);
            return this;
        }

        public ReplaceTextDialogBuilder setReplaceLabel(@StringRes int replaceLabel) {
            this.replaceLabel = context.getString(replaceLabel);
            return this;
        }
    }

}
