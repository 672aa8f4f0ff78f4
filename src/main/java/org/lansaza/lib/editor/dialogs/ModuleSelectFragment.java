/*
 * Shows a grid of module types the user can add to the layer being edited, at the index passed in
 * the arguments. The adapter builds its candidates once: the Komponent module first, then the
 * active modules, plus the experimental ones in debug or staging builds. It keeps only modules
 * that suit the current parent and environment. Tapping an ordinary module inserts it directly.
 * Tapping the Komponent entry launches a loader, and onActivityResult then imports the picked file
 * or adds an empty in-memory Komponent. Both paths publish PRESET_CHANGED and finish editing.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedList;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.PresetException;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RenderModuleInflater;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.IdGenerator;
import org.lansaza.lib.utils.ScreenMetrics;
import org.lansaza.lib.utils.ThemeAttributes;
import org.lansaza.lib.utils.UnitHelper;

public class ModuleSelectFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Argument key for the insert position; getModuleIndex falls back to -1 when it is absent.
     */
    public static final String EXTRA_MODULE_INDEX = "org.lansaza.args.editor.MODULE_INDEX";
    private static final String LOG_TAG = AppLog.tagFor(ModuleSelectFragment.class);
    /**
     * Generated once when the class loads and matched in onActivityResult to recognise the
     * loader's result.
     */
    private static final int REQUEST_CODE = IdGenerator.nextId();

    private RecyclerView mRecyclerView;
    private ModuleAdapter mAdapter;
    private View mProgressView;

    public ModuleSelectFragment() {
    }

    private int getModuleIndex() {
        // Requires arguments to be set; the value goes to addModuleAt unchanged.
        return getArguments().getInt(EXTRA_MODULE_INDEX, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the loader's request code with RESULT_OK changes the preset, but finishEditing
        // below runs for every result, cancelled ones included.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String uri = data.getStringExtra("kustom.extra.PRESET_URI");
                // Komponent module was selected
                try {
                    // Assumes the module being edited is a LayerModule, which the new Komponent is
                    // added to.
                    LayerModule parent = (LayerModule) getModule();
                    // A KFile-style URI is imported from that file; any other value adds a new
                    // Komponent with an empty JSON body at the requested index.
                    if (KFile.isKfileString(uri)) {
                        // As file
                        KFile komponent = new KFile.Builder(uri).build();
                        Preset.importKomponent(getEditorActivity(), komponent, parent);
                    } else {
                        // As in memory module
                        KomponentModule komponent = new KomponentModule(parent, parent, new JsonObject());
                        parent.addModuleAt(komponent, getModuleIndex());
                    }
                    // When build() returns null, a short "loaded" message is shown instead of the
                    // first-time Komponent dialog.
                    if (DialogHelper.create(getEditorActivity())
                            .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "komponent_first")
                            .setTitleRes(R.string.dialog_komponent_first_title)
                            .setMessage(getString(R.string.dialog_komponent_first_desc))
                            .build() == null) {
                        EditorIntents.showMessage(getActivity(), R.string.load_komponent_loaded);
                    }
                    ContentUpdater.getInstance().publishContent(UpdateFlags.PRESET_CHANGED);
                } catch (PresetException e) {
                    EditorIntents.showError(getEditorActivity(), e);
                }
            }
        }
        finishEditing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no view is inflated and null is returned.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        mRecyclerView = view.findViewById(R.id.list);
        int screenWidth = ScreenMetrics.INSTANCE.getScreenWidthDp(getActivity());
        // One column per 160 dp of screen width, never fewer than two: 360 dp gives 2 columns, 800
        // dp gives 5, 200 dp gives max(2, 1) = 2.
        int span = Math.max(2, screenWidth / 160);
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        mProgressView = view.findViewById(R.id.progress);
        mProgressView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setHasFixedSize(true);

        // The adapter survives view recreation, so the module list is built only once per fragment
        // instance.
        if (mAdapter == null)
            mAdapter = new ModuleAdapter();
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleViewHolder> {

        private final Context mContext;
        private LinkedList<RenderModule> mList;

        public ModuleAdapter() {
            mContext = getActivity();
            mList = new LinkedList<>();

            LinkedList<String> classes = new LinkedList<>();
            // Added first so the Komponent entry is the first item in the grid.
            classes.addFirst("KomponentModule");
            classes.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.active_modules)));
            if (BuildEnv.isDebugOrStaging()) {
                classes.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.experimental_modules)));
            }

            for (String moduleClass : classes) {
                RenderModuleInflater inflater = new RenderModuleInflater(getKContext());
                RenderModule module = inflater.withClassName(moduleClass).withParent(ModuleSelectFragment.this.getModule()).create();
                // A class name that yields no module is logged and skipped, so the list can be
                // shorter than the class list.
                if (module == null) {
                    AppLog.warn(LOG_TAG, "Empty class for module: " + moduleClass);
                    continue;
                }
                // Root-only modules are offered only when the parent is the root layer, and every
                // module must support the current environment type.
                if (!module.rootOnly() || ModuleSelectFragment.this.getModule() instanceof RootLayerModule) {
                    if (module.envSupported(AppContext.getEnvType())) {
                        mList.addLast(module);
                    }
                }
            }
        }

        private void selectModule(int position) {
            // The instance built for the grid entry is the one inserted into the parent.
            final RenderModule module = mList.get(position);
            LayerModule parent = (LayerModule) ModuleSelectFragment.this.getModule();
            if (module instanceof KomponentModule) {
                // The Komponent path inserts nothing here; insertion happens in onActivityResult
                // once the loader returns with REQUEST_CODE.
                EditorIntents.startAppLoader(ModuleSelectFragment.this, PresetVariant.getKomponentVariant(), REQUEST_CODE);
            } else {
                parent.addModuleAt(module, ModuleSelectFragment.this.getModuleIndex());
                finishEditing();
                ContentUpdater.getInstance().publishContent(UpdateFlags.PRESET_CHANGED);
            }
        }

        /**
         * Every item uses the same layout, matching the constant view type 0.
         */
        public int getItemLayout(int viewType) {
            return R.layout.kw_grid_list_item_horizontal;
        }

        @Override
        public void onBindViewHolder(ModuleViewHolder holder, int position) {
            // Title, description and a theme-tinted icon all come from the module instance at that
            // position.
            holder.titleText.setText(mList.get(position).getTitle());
            holder.descriptionText.setText(mList.get(position).getDescription());
            holder.iconView.setImageDrawable(
                    ThemeAttributes.INSTANCE.createIcon(
                            mList.get(position).getIcon(),
                            mContext));
        }

        @Override
        public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayout(viewType), parent, false);
            return new ModuleViewHolder(v, this);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    private static class ModuleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleText;
        public final TextView descriptionText;
        public final ImageView iconView;
        private final ModuleAdapter owner;

        public ModuleViewHolder(View itemView, ModuleAdapter owner) {
            super(itemView);
            // Adds an 8 dp margin on every side, but only when the item's layout params support
            // margins.
            if (this.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                int dpPadding = UnitHelper.dpToPx(8.0F, this.itemView.getContext());
                ((ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams()).setMargins(dpPadding, dpPadding, dpPadding, dpPadding);
            }

            titleText = itemView.findViewById(R.id.title);
            descriptionText = itemView.findViewById(R.id.desc);
            iconView = itemView.findViewById(R.id.icon);
            this.owner = owner;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position to selectModule.
            owner.selectModule(getAdapterPosition());
        }
    }
}
