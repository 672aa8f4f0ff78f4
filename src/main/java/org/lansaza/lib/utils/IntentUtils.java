/*
 * Finds the activities that answer an intent and shows them in a container's list. The list is
 * either flat, or grouped by app with each app's exported, enabled activities as children. Each
 * AsyncTask loader builds its adapter in doInBackground, so the package queries run off the UI
 * thread. On the UI thread it then hides the progress view and shows the list. buildLabeledUri
 * turns a chosen app and activity into an intent URI that carries the app label.
 */
package org.lansaza.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.R;

public class IntentUtils {
    private static final String TAG = AppLog.tagFor(ExpandableAppAdapter.class);
    public static final String EXTRA_LABEL = "org.lansaza.intent.label";

    /**
     * The component pairs appInfo's package with activityInfo's class name, and the label comes
     * from appInfo, not from the activity. URI_INTENT_SCHEME gives an intent: string that
     * Intent.parseUri turns back into an intent with that component and EXTRA_LABEL. baseIntent is
     * copied, so the caller's intent stays unchanged.
     */
    public static String buildLabeledUri(Context context, Intent baseIntent, ResolveInfo appInfo, ActivityInfo activityInfo) {
        Intent intent;
        if (baseIntent != null) {
            intent = new Intent(baseIntent);
        } else {
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(appInfo.activityInfo.packageName, activityInfo.name));
        intent.putExtra(EXTRA_LABEL, appInfo.loadLabel(context.getPackageManager()));
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * Flat adapter with one row per activity matched by the filter, in label order, showing only
     * title and icon.
     */
    public static class AppListAdapter extends BaseAdapter {
        private final Context context;
        private List<ResolveInfo> items = new LinkedList<>();
        private final PackageManager packageManager;
        /**
         * Labels are loaded again on every comparison and compared with String.compareTo, so the
         * order is case-sensitive: "Zoo" sorts before "apps".
         */
        private Comparator<ResolveInfo> labelComparator = new Comparator<ResolveInfo>() {

            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String labelLhs = lhs.loadLabel(packageManager).toString();
                String labelRhs = rhs.loadLabel(packageManager).toString();

                return labelLhs.compareTo(labelRhs);
            }
        };

        /**
         * Private, so only AppListLoader builds it, and the query and sort run on that loader's
         * background thread. The query result replaces the initial list and is sorted in place.
         */
        private AppListAdapter(Context context, Intent filter) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.items = packageManager.queryIntentActivities(filter, 0);
            Collections.sort(items, labelComparator);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Derived from the ResolveInfo's text form, so two rows can share an id if their
            // hashes collide.
            return items.get(position).toString().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kw_icon_list_item, parent, false);
            }

            ResolveInfo activityInfo = items.get(position);

            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(activityInfo.loadLabel(packageManager));

            TextView description =  (TextView) convertView.findViewById(R.id.description);
            // The shared row layout has a description line that only the grouped adapter fills, so
            // it is hidden here.
            description.setVisibility(View.GONE);

            // A failed icon load is logged and the row is still returned; a recycled row then
            // keeps the icon it showed before.
            try {
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                icon.setImageDrawable(activityInfo.loadIcon(packageManager));
            } catch (OutOfMemoryError ex) {
                AppLog.warn(TAG, "Unable to load app icon");
            }
            return convertView;
        }
    }

    /**
     * Grouped adapter: each group is an app that answered the filter, and its children are that
     * app's exported, enabled activities. All data is gathered once in the constructor; later
     * calls only read it.
     */
    public static class ExpandableAppAdapter extends BaseExpandableListAdapter
    {
        private final PackageManager packageManager;
        /**
         * Keys of groups in comparator order, so groups can be reached by position. Both fields
         * are built together and never changed afterwards.
         */
        private LinkedList<ResolveInfo> groupKeys;
        private TreeMap<ResolveInfo, ArrayList<ActivityInfo>> groups;
        private final Context context;

        /**
         * Orders by label, then by package name. TreeMap treats 0 as the same key, so two entries
         * from one package with the same label collapse into one group, and the later put wins.
         * Entries from one package with different labels form separate groups, each listing all
         * that package's activities.
         */
        private Comparator<ResolveInfo> labelComparator = new Comparator<ResolveInfo>() {

            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String labelLhs = lhs.loadLabel(packageManager).toString();
                String labelRhs = rhs.loadLabel(packageManager).toString();

                int result = labelLhs.compareTo(labelRhs);
                if (result != 0) {
                    return result;
                }
                return lhs.activityInfo.packageName.compareTo(rhs.activityInfo.packageName);
            }
        };

        private ExpandableAppAdapter(Context context, Intent filter) {
            super();
            this.context = context;
            this.packageManager = context.getPackageManager();
            List<ResolveInfo> packages = packageManager.queryIntentActivities(filter, 0);
            this.groups = new TreeMap<>(labelComparator);
            for(ResolveInfo appInfo : packages) {
                // A package that can't be found, for example one removed after the query, or any
                // runtime failure while reading it, is skipped silently.
                try {
                    // GET_ACTIVITIES fills pkgInfo.activities. The lookup is by package, so the
                    // children are every activity of the package, not only the one that matched.
                    PackageInfo pkgInfo = packageManager.getPackageInfo(appInfo.activityInfo.packageName,
                            PackageManager.GET_ACTIVITIES);
                    ArrayList<ActivityInfo> enabledActivities = new ArrayList<>();
                    for (ActivityInfo info : pkgInfo.activities) {
                        if (info.exported && info.enabled) {
                            enabledActivities.add(info);
                        }
                    }
                    // Apps with no exported, enabled activity are left out, so every group has at
                    // least one child.
                    if (enabledActivities.size() > 0) {
                        groups.put(appInfo, enabledActivities);
                    }
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    // -- something bad, ignore
                }

            }
            this.groupKeys =  new LinkedList<>(groups.keySet());
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return groups.get(groupKeys.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Packs both positions into one number: group 0 child 5 gives 1005, and group 2 child
            // 3 gives 3003. Ids stay distinct only while a group has fewer than 1000 children.
            return (groupPosition + 1) * 1000 + childPosition;
        }


        /**
         * indent 0 hides both spacers, 1 shows spacer1 only, and 2 shows both; groups pass 1 and
         * children pass 2. The icon is always the app's, even on an activity row.
         */
        private View bindRow(View convertView, ViewGroup parent, ResolveInfo appInfo, CharSequence title, CharSequence description, int indent) {
            View row;
            if (convertView == null) {
                row = LayoutInflater.from(context).inflate(R.layout.kw_icon_list_item, parent, false);
            } else {
                row = convertView;
            }

            View spacer1 = row.findViewById(R.id.spacer1);
            spacer1.setVisibility(indent > 0 ? View.VISIBLE : View.GONE);
            View spacer2 = row.findViewById(R.id.spacer2);
            spacer2.setVisibility(indent > 1 ? View.VISIBLE : View.GONE);

            TextView title1 = (TextView) row.findViewById(R.id.title);
            title1.setText(title);

            TextView description1 =  (TextView) row.findViewById(R.id.description);
            description1.setText(description);

            try {
                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                icon.setImageDrawable(appInfo.loadIcon(packageManager));
            } catch (OutOfMemoryError ex) {
                AppLog.warn(TAG, "Unable to load app icon");
            }
            return row;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            ResolveInfo appInfo = (ResolveInfo) getGroup(groupPosition);
            ActivityInfo activityInfo = (ActivityInfo) getChild(groupPosition, childPosition);

            // Child rows show the activity's label as title and its class name as description.
            return bindRow(convertView, parent, appInfo, activityInfo.loadLabel(packageManager), activityInfo.name, 2);
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return groups.get(groupKeys.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groupKeys.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groupKeys.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            ResolveInfo appInfo = (ResolveInfo) getGroup(groupPosition);
            int children = getChildrenCount(groupPosition);
            CharSequence titleString = appInfo.loadLabel(packageManager);
            // Plain count text with no singular form, for example "1 activities".
            String childString = children + " activities";

            return bindRow(convertView, parent, appInfo, titleString, childString, 1);
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

    }

    /**
     * The container must hold a view with android.R.id.progress and an ExpandableListView with
     * android.R.id.list, or onPostExecute fails.
     */
    public static class ExpandableAppLoader extends AsyncTask<Intent, Void, ExpandableListAdapter>
    {
        private final ViewGroup container;
        private final Context context;

        public ExpandableAppLoader(Context context, ViewGroup container) {
            this.context = context;
            this.container = container;
        }

        @Override
        protected ExpandableListAdapter doInBackground(Intent... params) {
            // Only the first intent is used; execute must be given at least one, or this index
            // throws.
            return new ExpandableAppAdapter(context, params[0]);
        }

        @Override
        protected void onPostExecute(ExpandableListAdapter expandableListAdapter) {

            // Runs on the UI thread: it hides the progress view, attaches the adapter, then makes
            // the list visible.
            container.findViewById(android.R.id.progress).setVisibility(View.GONE);
            ExpandableListView listView = (ExpandableListView) container.findViewById(android.R.id.list);
            listView.setAdapter(expandableListAdapter);
            listView.setVisibility(View.VISIBLE);


        }
    }


    /**
     * Same flow for the flat list; here android.R.id.list must be a ListView.
     */
    public static class AppListLoader extends AsyncTask<Intent, Void, ListAdapter> {
        private final Context context;
        private final ViewGroup container;

        public AppListLoader(Context context, ViewGroup container) {
            this.context = context;
            this.container = container;
        }

        @Override
        protected ListAdapter doInBackground(Intent... params) {
            return new AppListAdapter(context, params[0]);
        }

        @Override
        protected void onPostExecute(ListAdapter adapter) {
            container.findViewById(android.R.id.progress).setVisibility(View.GONE);
            ListView listView = (ListView) container.findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);


        }
    }
}
