/*
 * Describes a setting row that opens a dialog. Callers chain setDialogClass and setDialogListener
 * to store the dialog type and a ValueFormatter, and onBindCustom copies both onto the
 * DialogPreference each time the row is bound.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.dialogs.BaseDialogFragment;
import org.lansaza.lib.editor.preference.DialogPreference;
import org.lansaza.lib.editor.preference.DialogPreference.ValueFormatter;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class DialogItem extends BaseSettingItem<DialogItem, DialogPreference> {
    private static final int typeId = IdGenerator.nextId();

    /**
     * Null until setDialogClass is called; the null is passed on to the preference as is.
     */
    private Class<? extends BaseDialogFragment> dialogClass;
    /**
     * Despite its name this holds a ValueFormatter, handed to the preference through setFormatter.
     */
    private ValueFormatter dialogListener;

    /**
     * Instantiates a new DialogItem.
     *
     * @param parent   the fragment
     * @param settingId the setting id
     */
    public DialogItem(@NonNull BaseRListPrefFragment parent, @NonNull String settingId) {
        super(parent, settingId);
    }

    @NonNull
    @Override
    public DialogPreference createPreferenceView() {
        return createPreference().createDialogPreference(getKey());
    }

    public DialogItem setDialogClass(Class<? extends BaseDialogFragment> dialogClass) {
        this.dialogClass = dialogClass;
        return this;
    }

    public DialogItem setDialogListener(ValueFormatter dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    /**
     * Runs on every bind, so values set after the row was created appear once it is bound again.
     */
    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((DialogPreference) holder.getPreference())
                .setDialogClass(dialogClass)
                .setFormatter(dialogListener);
    }

    @Override
    public int getType() {
        return typeId;
    }
}
