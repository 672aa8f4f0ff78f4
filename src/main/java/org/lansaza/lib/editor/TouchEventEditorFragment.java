/*
 * Builds a one-tab editor page whose only tab is a TouchPrefFragment for one touch event of the
 * page's module. The event index comes from this fragment's arguments under EVENT_INDEX. The pager
 * asks for the child page when it needs it, and the index and module id are copied into that
 * page's arguments then.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources.StringRes;
import org.lansaza.lib.editor.settings.TouchPrefFragment;

/**
 * Editor page for a single touch event. The event index is read from the fragment arguments.
 */
public class TouchEventEditorFragment extends EditorBaseFragment {

    private static final String TAG = AppLog.tagFor(TouchEventEditorFragment.class);

    protected int getEventIndex() {
        return getArguments().getInt("org.lansaza.args.editor.EVENT_INDEX");
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // The child fragment manager makes the tab's page belong to this fragment, so it goes away
        // with it.
        return new TouchPagerAdapter(getChildFragmentManager(), getModuleId());
    }

    private class TouchPagerAdapter extends FragmentPagerAdapter {
        final String moduleId;

        public TouchPagerAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public int getCount() {
            // A single page that hosts one TouchPrefFragment.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position gets the same touch title, because there is only one page.
            return getEditorActivity().getString(StringRes.editor_common_touch);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null if the fragment cannot be instantiated.
            Fragment fragment = null;
            try {
                // Reflection can throw the caught exceptions, for example when the class has no
                // accessible no-argument constructor.
                fragment = TouchPrefFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
                args.putInt("org.lansaza.args.editor.EVENT_INDEX", getEventIndex());
                // PREF_KEY is always present in the child's arguments, set to an empty string
                // here.
                args.putString("org.lansaza.args.editor.PREF_KEY", "");
                fragment.setArguments(args);
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                // The failure is only logged with its cause; the pager still receives the result.
                AppLog.errorWithCause(getLogTag(), "Unable to create Animation Fragment", e);
            }
            return fragment;
        }
    }

    /**
     * Static accessor through which the inner adapter reaches the tag.
     */
    static String getLogTag() {
        return TAG;
    }
}
