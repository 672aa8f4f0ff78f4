/*
 * Row for a bitmap value that can be picked, edited or cropped through dialogs. The bitmap mode
 * decides what a click opens. Vector and movie modes always open the image picker, while bitmap
 * mode routes by the clicked view id to the edit, crop or picker dialog. On refresh the row always
 * shows a fixed "pick" prompt instead of the stored value. The value only decides whether the edit
 * and crop buttons are enabled, which happens when KFile.isKfileString accepts it. The global
 * button lists bitmap globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.editor.dialogs.CropImageDialogFragment;
import org.lansaza.lib.editor.dialogs.EditImageDialogFragment;
import org.lansaza.lib.editor.dialogs.ImagePickerDialog;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.KFile;

@SuppressLint("ViewConstructor")
public final class BitmapPreference
        extends BasePreference<BitmapPreference> {

    private static final String TAG9 = AppLog.tagFor(BitmapPreference.class);

    private TextView valueView;
    private ImageView editButton;
    private ImageView cropButton;
    /**
     * Starts as BITMAP, so clicks are routed by view id until setBitmapMode chooses another mode.
     */
    private BitmapMode bitmapMode = BitmapMode.BITMAP;

    public BitmapPreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);

        valueView = findViewById(AppResources.IdRes.value);
        editButton = findViewById(AppResources.IdRes.action_edit);
        cropButton = findViewById(AppResources.IdRes.action_crop);
        // Both buttons report to this row; onValueAction compares its which argument against their
        // ids.
        editButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);

        setIconById(AppResources.IdRes.action_edit, CommunityMaterial.Icon.cmd_auto_fix);
        setIconById(AppResources.IdRes.action_crop, CommunityMaterial.Icon.cmd_crop_rotate);
    }

    @Override
    protected boolean isValueEditable() {
        return true;
    }

    @Override
    protected boolean isValueClickable() {
        return true;
    }

    public BitmapPreference setBitmapMode(BitmapMode mode) {
        bitmapMode = mode;
        // Edit and crop only apply to raster bitmaps. In any other mode they are set GONE, so they
        // also take no space in the layout.
        editButton.setVisibility(bitmapMode == BitmapMode.BITMAP ? View.VISIBLE : View.GONE);
        cropButton.setVisibility(bitmapMode == BitmapMode.BITMAP ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    protected View createValueView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.kw_preference_bitmap_picker, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getStringValue();
    }

    @Override
    protected String getFormulaTip() {
        return getResources().getString(AppResources.StringRes.editor_text_formula_return_bitmap);
    }

    @Override
    public void invalidate() {
        Resources res = getResources();
        // The text never shows the stored path; it is always the localized pick prompt.
        valueView.setText(res.getString(AppResources.StringRes.editor_settings_wallpaper_bitmap_pick_desc));

        getStringValue();
        // Edit and crop are enabled only for values that KFile.isKfileString accepts; any other
        // value disables both.
        boolean isKfile = KFile.isKfileString(getStringValue());

        setEnabledById(AppResources.IdRes.action_edit, isKfile);
        setEnabledById(AppResources.IdRes.action_crop, isKfile);

        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        // Vector and movie values have no edit or crop step here, so every click opens the picker
        // whatever its id.
        if (bitmapMode == BitmapMode.VECTOR) {
            createEditorBuilder(ImagePickerDialog.class).create().show();
        } else if (bitmapMode == BitmapMode.MOVIE) {
            createEditorBuilder(ImagePickerDialog.class).create().show();
        } else {
            if (which == AppResources.IdRes.action_edit) {
                createEditorBuilder(EditImageDialogFragment.class).create().show();
            } else if (which == AppResources.IdRes.action_crop) {
                createEditorBuilder(CropImageDialogFragment.class).create().show();
            } else if (which == AppResources.IdRes.value) {
                createEditorBuilder(ImagePickerDialog.class).create().show();
            }
        }
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.BITMAP);
    }
}
