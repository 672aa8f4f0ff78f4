/*
 * Bottom-sheet dialog whose content is a single RecyclerView driven by a FastAdapter and an
 * ItemAdapter. Most public methods forward to one of these three objects and return this for
 * chaining. initAdapter creates the adapter pair lazily and is reached from replaceItems,
 * replaceItemArray and show; setAdapters can supply the pair instead. Item edits and listener
 * setters use the pair directly, so it has to exist before they run.
 */
package app.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter.listeners.OnTouchListener;

import java.util.Arrays;
import java.util.List;

public class FastAdapterBottomSheet<Item extends IItem> extends BottomSheetDialog {

    /**
     * Created in both constructors and never reassigned, so getRecyclerView does not return null.
     */
    private RecyclerView recyclerView;
    /**
     * Both adapter fields stay null until initAdapter or setAdapters assigns them.
     */
    private FastAdapter<Item> fastAdapter;
    private ItemAdapter<Item> itemAdapter;

    public FastAdapterBottomSheet(Context context) {
        super(context);
        recyclerView = createRecyclerView();
    }

    public FastAdapterBottomSheet(Context context, int theme) {
        super(context, theme);
        recyclerView = createRecyclerView();
    }

    /**
     * Runs during construction; setContentView makes the list the sheet's whole content, sized
     * MATCH_PARENT in both directions.
     */
    private RecyclerView createRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        setContentView(recyclerView);
        return recyclerView;
    }

    private void initAdapter() {
        // Builds a new pair when none exists or the view has no adapter, and otherwise keeps the
        // current pair. Repeated replaceItems calls therefore reuse one adapter, and a pair passed
        // to setAdapters survives show. A rebuild drops listeners that were registered on the
        // previous FastAdapter.
        if (fastAdapter == null || recyclerView.getAdapter() == null) {
            itemAdapter = ItemAdapter.items();
            fastAdapter = FastAdapter.with(itemAdapter);
            recyclerView.setAdapter(fastAdapter);
        }
    }

    /**
     * Like every edit method below, this needs itemAdapter to exist, so call replaceItems,
     * replaceItemArray, setAdapters or show first.
     */
    public FastAdapterBottomSheet<Item> insertItem(int position, Item item) {
        itemAdapter.add(position, item);
        return this;
    }

    public FastAdapterBottomSheet<Item> insertItems(int position, List<Item> items) {
        itemAdapter.add(position, items);
        return this;
    }

    @SafeVarargs
    public final FastAdapterBottomSheet<Item> insertItemsAt(int position, Item... items) {
        itemAdapter.add(position, items);
        return this;
    }

    public FastAdapterBottomSheet<Item> addItem(Item item) {
        itemAdapter.add(item);
        return this;
    }

    public FastAdapterBottomSheet<Item> addItems(List<Item> items) {
        itemAdapter.add(items);
        return this;
    }

    @SafeVarargs
    public final FastAdapterBottomSheet<Item> addItemArray(Item... items) {
        itemAdapter.add(items);
        return this;
    }

    public FastAdapterBottomSheet<Item> clear() {
        itemAdapter.clear();
        return this;
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public FastAdapterBottomSheet<Item> removeItemRange(int position, int itemCount) {
        itemAdapter.removeRange(position, itemCount);
        return this;
    }

    public FastAdapterBottomSheet<Item> removeItem(int position) {
        itemAdapter.remove(position);
        return this;
    }

    public FastAdapterBottomSheet<Item> moveItem(int fromPosition, int toPosition) {
        itemAdapter.move(fromPosition, toPosition);
        return this;
    }

    public FastAdapterBottomSheet<Item> setItem(int position, Item item) {
        itemAdapter.set(position, item);
        return this;
    }

    public FastAdapterBottomSheet<Item> setItems(List<Item> items) {
        itemAdapter.set(items);
        return this;
    }

    public FastAdapterBottomSheet<Item> appendItems(List<Item> items) {
        itemAdapter.add(items);
        return this;
    }

    /**
     * Only the view's adapter changes and the fields keep their old values, so item and listener
     * methods still act on the previous pair. If fastAdapter is still null, show builds a new pair
     * over this one.
     */
    public FastAdapterBottomSheet<Item> setAdapter(FastAdapter<Item> fastAdapter) {
        recyclerView.setAdapter(fastAdapter);
        return this;
    }

    /**
     * Storing both fields lets initAdapter keep this pair instead of building a new one.
     */
    public FastAdapterBottomSheet<Item> setAdapters(@NonNull FastAdapter<Item> fastAdapter, @NonNull ItemAdapter<Item> itemAdapter) {
        this.fastAdapter = fastAdapter;
        this.itemAdapter = itemAdapter;
        recyclerView.setAdapter(fastAdapter);
        return this;
    }

    /**
     * Creates the pair if needed, so unlike setItems it works on a fresh sheet; set replaces the
     * whole list with items.
     */
    public FastAdapterBottomSheet<Item> replaceItems(@NonNull List<Item> items) {
        initAdapter();
        itemAdapter.set(items);
        return this;
    }

    public FastAdapterBottomSheet<Item> replaceItemArray(@NonNull Item... items) {
        initAdapter();
        itemAdapter.set(Arrays.asList(items));
        return this;
    }

    public FastAdapterBottomSheet<Item> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }

    /**
     * Needs fastAdapter to exist, and a later rebuild in initAdapter would discard this listener;
     * the same holds for the listener setters below.
     */
    public FastAdapterBottomSheet<Item> setOnItemClickListener(com.mikepenz.fastadapter.listeners.OnClickListener<Item> onItemClickListener) {
        fastAdapter.withOnClickListener(onItemClickListener);

        return this;
    }

    public FastAdapterBottomSheet<Item> setOnItemLongClickListener(OnLongClickListener<Item> onItemLongClickListener) {
        fastAdapter.withOnLongClickListener(onItemLongClickListener);

        return this;
    }

    public FastAdapterBottomSheet<Item> setOnPreClickListener(com.mikepenz.fastadapter.listeners.OnClickListener<Item> onItemPreClickListener) {
        fastAdapter.withOnPreClickListener(onItemPreClickListener);

        return this;
    }

    public FastAdapterBottomSheet<Item> setOnPreLongClickListener(OnLongClickListener<Item> onItemPreLongClickListener) {
        fastAdapter.withOnPreLongClickListener(onItemPreLongClickListener);

        return this;
    }

    public FastAdapterBottomSheet<Item> setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
        return this;
    }

    public FastAdapterBottomSheet<Item> setOnTouchListener(OnTouchListener<Item> onTouchListener) {
        fastAdapter.withOnTouchListener(onTouchListener);
        return this;
    }

    /**
     * Falls back to a vertical LinearLayoutManager only when none was set, then attaches an
     * adapter before the sheet appears.
     */
    @Override
    public void show() {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        initAdapter();
        super.show();
    }

}
