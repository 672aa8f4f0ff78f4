/*
 * Collects an editor page's arguments in a Bundle through chained calls. show then makes the page
 * by class name through the activity's FragmentFactory and hands it to EditorActivity.showEditor
 * with the back-stack choice and the replace flag. The module id goes under one fixed key, from
 * the constructor or from setModuleId. forFormula, create, open and addToBackStack all only turn
 * the back stack on, and only open and show end the chain.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.lansaza.lib.render.RenderModule;

/**
 * Opens an editor page: the page's class, the module it edits and its arguments, then shows it in
 * the editor, over the current page or in its place.
 */
public class EditorBuilder {

    /** The page takes the place of the current one instead of going over it. */
    public static final int FLAG_REPLACE = 1;

    @NonNull
    private final EditorActivity activity;
    @NonNull
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle args = new Bundle();
    private boolean addToBackStack = false;
    private int flags = 0;

    EditorBuilder(@NonNull EditorActivity activity, @NonNull Class<? extends Fragment> fragmentClass, @Nullable RenderModule module) {
        this.activity = activity;
        this.fragmentClass = fragmentClass;
        if (module != null) {
            // With a null module the key stays unset, so a later setModuleId can still supply it.
            args.putString("org.lansaza.args.editor.MODULE_ID", module.getId());
        }
    }

    public EditorBuilder putString(@NonNull String key, @Nullable String value) {
        args.putString(key, value);
        return this;
    }

    public EditorBuilder putArg(@NonNull String key, @Nullable String value) {
        return putString(key, value);
    }

    public EditorBuilder putStringArray(@NonNull String key, @Nullable String[] value) {
        args.putStringArray(key, value);
        return this;
    }

    public EditorBuilder putBundle(@NonNull String key, @Nullable Bundle value) {
        args.putBundle(key, value);
        return this;
    }

    /** The page edits the module with this id. */
    public EditorBuilder setModuleId(@Nullable String moduleId) {
        return putString("org.lansaza.args.editor.MODULE_ID", moduleId);
    }

    /** The page edits a value as a formula; back returns to the page under it. */
    public EditorBuilder forFormula() {
        return addToBackStack();
    }

    /** The page goes over the current one, so that back returns to it; {@link #show()} shows it. */
    public EditorBuilder create() {
        return addToBackStack();
    }

    /** Shows the page over the current one. */
    public void open() {
        addToBackStack().show();
    }

    public EditorBuilder putInt(@NonNull String key, int value) {
        args.putInt(key, value);
        return this;
    }

    /** Sets flags such as {@link #FLAG_REPLACE}. */
    public EditorBuilder setFlags(int flags) {
        // Replaces every flag set earlier rather than adding to them.
        this.flags = flags;
        return this;
    }

    /** Back goes from the page to the one under it. */
    public EditorBuilder addToBackStack() {
        addToBackStack = true;
        return this;
    }

    /** Makes the page with its arguments and shows it in the editor. */
    public void show() {
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), fragmentClass.getName());
        fragment.setArguments(args);
        // Only the FLAG_REPLACE bit is read: flags 3 gives true, flags 2 gives false.
        activity.showEditor(fragment, addToBackStack, (flags & FLAG_REPLACE) != 0);
    }
}
