/*
 * Gives tabbed editor pages a shared lifecycle: the view is inflated from one pager layout, the
 * subclass's adapter is attached once that view exists, and the pager reference lives only between
 * onViewCreated and onDestroyView. Subclasses supply createPagerAdapter and reach the pager
 * through getViewPager.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.lansaza.lib.R;

/**
 * Base for editor pages made of tabs: a pager whose adapter the subclass gives, with the pages'
 * titles over it.
 */
public abstract class EditorBaseFragment extends ModuleEditorFragment {

    @Nullable
    private ViewPager viewPager;

    /** Returns the adapter of the pages, made once the pager's view exists. */
    protected abstract PagerAdapter createPagerAdapter();

    /** The pager, or null while the fragment has no view. */
    protected ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.k_editor_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.editor_pager);
        // A fresh adapter is asked for each time the view is created, so a page that comes back
        // from the back stack gets a new one.
        viewPager.setAdapter(createPagerAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no pager after its view is gone.
        viewPager = null;
    }
}
