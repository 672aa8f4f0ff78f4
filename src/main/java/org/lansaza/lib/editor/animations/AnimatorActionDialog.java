/*
 * Shows a form for creating or editing one animator action, with a property picker, an ease
 * picker, a position seek bar with minus and plus buttons, and a value field. The nested builder
 * inflates the form once, fills it from an action through populate, and hands that same view to
 * the dialog it builds. The dialog then wires up the seek bar and step buttons. On the positive
 * button, the form's current values are written back into that action object and passed to the
 * callback with the index given to populate. The neutral button appears only in edit mode and asks
 * the callback to delete that index.
 */
package org.lansaza.lib.editor.animations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimatorProperty;
import org.lansaza.lib.utils.EnumLabels;

/**
 * This class handles the dialog buttons, the seek bar and the two step buttons itself, so all form
 * state lives in the shared inflated view rather than in fields.
 */
public class AnimatorActionDialog implements MaterialDialog.SingleButtonCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final ActionCallback listener;
    private final AnimatorAction action;
    /**
     * The index is handed back to the callback unchanged: the add flow passes -1, and the edit
     * flow passes the row's list position.
     */
    private final int position;
    private final MaterialDialog dialog;
    private final View view;

    public static class AnimatorActionDialogBuilder  {
        private final Activity activity;
        private boolean edit = false;
        private AnimatorAction action;
        private final View view;
        private ActionCallback listener;
        private int position;

        @SuppressLint("InflateParams")
        public AnimatorActionDialogBuilder(@NonNull Activity activity)  {
            this.activity = activity;
            // The form is inflated without a parent because the dialog later hosts it as its
            // custom view. The spinner adapters are attached here so that populate can select
            // items by index.
            this.view = LayoutInflater.from(activity).inflate(AppResources.LayoutIds.kw_dialog_animator_action, null);
            ((Spinner) this.view.findViewById(AppResources.IdRes.edit_property))
                    .setAdapter(createEnumAdapter(AnimatorProperty.class));
            ((Spinner) this.view.findViewById(AppResources.IdRes.edit_ease))
                    .setAdapter(createEnumAdapter(AnimationEase.class));
        }

        /**
         * Selections are read back through values() by index, so the labels must come in the
         * enum's declaration order.
         */
        private ArrayAdapter<String> createEnumAdapter(Class<? extends Enum> c) {
            return new ArrayAdapter<>(activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    EnumLabels.getLabels(activity, c.getName()));
        }

        public AnimatorActionDialog build() {
            return new AnimatorActionDialog(this);
        }

        /**
         * This must be called before build, which copies the action reference. The seek bar
         * listener is not attached yet, so the percent label is set directly here; for example, a
         * position of 30 shows as 30%.
         */
        public AnimatorActionDialogBuilder populate(AnimatorAction action, int position) {
            this.action = action;
            this.position = position;
            ((Spinner) view.findViewById(AppResources.IdRes.edit_property)).setSelection(this.action.getProperty().ordinal());
            ((Spinner) view.findViewById(AppResources.IdRes.edit_ease)).setSelection(this.action.getEase().ordinal());
            ((SeekBar) view.findViewById(AppResources.IdRes.edit_position)).setProgress(this.action.getPosition());
            ((TextView) view.findViewById(AppResources.IdRes.value_position)).setText(String.format("%d%%", this.action.getPosition()));
            ((EditText) view.findViewById(AppResources.IdRes.edit_value)).setText(Float.toString(this.action.getValue()));
            return this;
        }

        public AnimatorActionDialogBuilder setListener(ActionCallback listener) {
            this.listener = listener;
            return this;
        }

        public AnimatorActionDialogBuilder setEdit(boolean edit) {
            this.edit = edit;
            return this;
        }
    }

    /**
     * The seek bar listener is attached only now, after populate has already moved the bar, so
     * that later moves keep the label in step.
     */
    private AnimatorActionDialog(AnimatorActionDialogBuilder builder) {
        this.listener = builder.listener;
        this.action = builder.action;
        this.position = builder.position;
        this.view = builder.view;
        ((SeekBar)view.findViewById(AppResources.IdRes.edit_position)).setOnSeekBarChangeListener(this);
        view.findViewById(AppResources.IdRes.edit_position_minus).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.edit_position_plus).setOnClickListener(this);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(builder.activity)
                .title((builder.edit) ? AppResources.StringRes.action_edit : AppResources.StringRes.action_add)
                .customView(view, true)
                .negativeText(android.R.string.cancel)
                .positiveText((builder.edit) ? AppResources.StringRes.action_save : AppResources.StringRes.action_add)
                .onPositive(this);
        // Only existing actions can be deleted
        if (builder.edit) {
            dialogBuilder.neutralText(AppResources.StringRes.action_delete)
                    .onNeutral(this);
        }
        this.dialog = dialogBuilder.build();

    }

    public interface ActionCallback {

        void onActionSave(@NonNull AnimatorAction action, int index);

        void onActionDelete(int index);
    }

    /**
     * Spinner index 0 maps to the first declared ease constant.
     */
    private AnimationEase getSelectedEase() {
        return AnimationEase.values()[((Spinner)view.findViewById(AppResources.IdRes.edit_ease)).getSelectedItemPosition()];
    }

    private int getSelectedPosition() {
        return ((SeekBar)view.findViewById(AppResources.IdRes.edit_position)).getProgress();
    }

    private AnimatorProperty getSelectedProperty() {
        return AnimatorProperty.values()[((Spinner)view.findViewById(AppResources.IdRes.edit_property)).getSelectedItemPosition()];
    }

    /**
     * An empty or non-numeric entry is printed and saved as 0 rather than blocking the save; an
     * entry of 1.5 parses to 1.5f.
     */
    private float getEnteredValue() {
        try {
            return Float.parseFloat(((TextView) view.findViewById(AppResources.IdRes.edit_value)).getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogaction) {
        // The form is written into the very action passed to populate, so in edit mode the listed
        // object changes before the callback runs.
        if (dialogaction == DialogAction.POSITIVE) {
            action.setPosition(getSelectedPosition());
            action.setValue(getEnteredValue());
            action.setProperty(getSelectedProperty());
            action.setEase(getSelectedEase());
            if (listener != null) {
                listener.onActionSave(action, position);
            }
        } else if (dialogaction == DialogAction.NEUTRAL) {
            if (listener != null) {
                listener.onActionDelete(position);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // SeekBar clamps setProgress to its range, so minus at 0 or plus at the maximum leaves the
        // bar where it is.
        SeekBar positionSeekbar = this.view.findViewById(AppResources.IdRes.edit_position);
        if (view.getId() == AppResources.IdRes.edit_position_minus) {
            positionSeekbar.setProgress(positionSeekbar.getProgress()-1);
        } else if (view.getId() == AppResources.IdRes.edit_position_plus) {
            positionSeekbar.setProgress(positionSeekbar.getProgress()+1);
        }
    }

    /**
     * This fires for user drags and for the step buttons' setProgress calls alike, so the label
     * always shows i followed by a percent sign.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        ((TextView)view.findViewById(AppResources.IdRes.value_position)).setText(String.format("%d%%", i));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
