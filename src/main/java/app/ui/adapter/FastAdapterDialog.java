package app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter.listeners.OnTouchListener;

import java.util.Arrays;
import java.util.List;

/**
 * Alert dialog whose content view is one RecyclerView. The item and listener methods use
 * itemAdapter or fastAdapter directly, so they throw NullPointerException until show(),
 * replaceItems, replaceItemArray or setAdapters has set them.
 */
public class FastAdapterDialog<Item extends IItem> extends AlertDialog {

    private RecyclerView recyclerView;
    private FastAdapter<Item> fastAdapter;
    private ItemAdapter<Item> itemAdapter;

    public FastAdapterDialog(Context context) {
        super(context);
        recyclerView = createRecyclerView();
    }

    public FastAdapterDialog(Context context, int theme) {
        super(context, theme);
        recyclerView = createRecyclerView();
    }

    /**
     * Runs from both constructors after super, so getContext() is available when the view is
     * built.
     */
    private RecyclerView createRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        setView(recyclerView);
        return recyclerView;
    }

    /**
     * Builds a new adapter pair when none is stored or the RecyclerView has no adapter, for
     * example after setAdapter(null). Any items in the previous itemAdapter are then no longer
     * shown, and listeners set on the old fastAdapter are lost.
     */
    private void initAdapter() {
        if (fastAdapter == null || recyclerView.getAdapter() == null) {
            itemAdapter = ItemAdapter.items();
            fastAdapter = FastAdapter.with(itemAdapter);
            recyclerView.setAdapter(fastAdapter);
        }
    }

    public FastAdapterDialog<Item> insertItem(int position, Item item) {
        itemAdapter.add(position, item);
        return this;
    }

    public FastAdapterDialog<Item> insertItems(int position, List<Item> items) {
        itemAdapter.add(position, items);
        return this;
    }

    @SafeVarargs
    public final FastAdapterDialog<Item> insertItemsAt(int position, Item... items) {
        itemAdapter.add(position, items);
        return this;
    }

    public FastAdapterDialog<Item> addItem(Item item) {
        itemAdapter.add(item);
        return this;
    }

    public FastAdapterDialog<Item> addItems(List<Item> items) {
        itemAdapter.add(items);
        return this;
    }

    @SafeVarargs
    public final FastAdapterDialog<Item> addItemArray(Item... items) {
        itemAdapter.add(items);
        return this;
    }

    public FastAdapterDialog<Item> clear() {
        itemAdapter.clear();
        return this;
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public FastAdapterDialog<Item> removeItemRange(int position, int itemCount) {
        itemAdapter.removeRange(position, itemCount);
        return this;
    }

    public FastAdapterDialog<Item> removeItem(int position) {
        itemAdapter.remove(position);
        return this;
    }

    public FastAdapterDialog<Item> moveItem(int fromPosition, int toPosition) {
        itemAdapter.move(fromPosition, toPosition);
        return this;
    }

    public FastAdapterDialog<Item> setItem(int position, Item item) {
        itemAdapter.set(position, item);
        return this;
    }

    public FastAdapterDialog<Item> setItems(List<Item> items) {
        itemAdapter.set(items);
        return this;
    }

    public FastAdapterDialog<Item> appendItems(List<Item> items) {
        itemAdapter.add(items);
        return this;
    }

    /**
     * Only the RecyclerView changes. fastAdapter and itemAdapter keep their old values, so the
     * item methods still edit that old pair, and show() keeps them as long as an adapter is
     * attached.
     */
    public FastAdapterDialog<Item> setAdapter(FastAdapter<Item> fastAdapter) {
        recyclerView.setAdapter(fastAdapter);
        return this;
    }

    /**
     * which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. The
     * string is resolved once here, so the label does not follow later resource changes.
     */
    public FastAdapterDialog<Item> setButtonRes(final int which, @StringRes final int resourceId, final DialogInterface.OnClickListener listener) {
        setButton(which, getContext().getString(resourceId), listener);
        return this;
    }

    public FastAdapterDialog<Item> setButtonText(final int which, final String text, final DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
        return this;
    }

    public FastAdapterDialog<Item> setAdapters(@NonNull FastAdapter<Item> fastAdapter, @NonNull ItemAdapter<Item> itemAdapter) {
        this.fastAdapter = fastAdapter;
        this.itemAdapter = itemAdapter;
        recyclerView.setAdapter(fastAdapter);
        return this;
    }

    /**
     * Ensures adapters first, so this can be called before show().
     */
    public FastAdapterDialog<Item> replaceItems(@NonNull List<Item> items) {
        initAdapter();
        itemAdapter.set(items);
        return this;
    }

    /**
     * Ensures adapters first, so this can be called before show().
     */
    public FastAdapterDialog<Item> replaceItemArray(@NonNull Item... items) {
        initAdapter();
        itemAdapter.set(Arrays.asList(items));
        return this;
    }

    public FastAdapterDialog<Item> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }

    /**
     * set the resource which should be used to set the negative button text
     * WARNING: If used with another negative button it would be replaced
     *
     * @param resourceId the resourceId of the string which should be used to set the label of the button
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setNegativeButtonRes(@StringRes int resourceId) {
        return setButtonRes(DialogInterface.BUTTON_NEGATIVE, resourceId, null);
    }

    /**
     * set the resourceId which contains the text and the onClickListener for the negative button
     * WARNING: If used with another negative button it would be replaced
     *
     * @param resourceId the resourceId of the string which should be used to set the label of the button
     * @param listener   the onClickListener which should notify the user about actions
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setNegativeButtonRes(@StringRes int resourceId, final DialogInterface.OnClickListener listener) {
        return setButtonRes(DialogInterface.BUTTON_NEGATIVE, resourceId, listener);
    }

    /**
     * set the text which contains the text for the negative button
     * WARNING: If used with another negative button it would be replaced
     *
     * @param text the text which should be used for the button
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setNegativeButtonText(String text) {
        return setButtonText(DialogInterface.BUTTON_NEGATIVE, text, null);
    }

    /**
     * set the text which contains the text and the onClickListener for the negative button
     * WARNING: If used with another negative button it would be replaced
     *
     * @param text     the text which should be used for the button
     * @param listener the onClickListener which should notify the user about actions
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setNegativeButtonText(String text, final DialogInterface.OnClickListener listener) {
        return setButtonText(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    /**
     * set the resourceId which contains the text and the onClickListener for the neutral button
     * WARNING: If used with another neutral button it would be replaced
     *
     * @param resourceId the resourceId of the string which should be used to set the label of the button
     * @param listener   the onClickListener which should notify the user about actions
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setNeutralButtonRes(@StringRes int resourceId, final DialogInterface.OnClickListener listener) {
        return setButtonRes(DialogInterface.BUTTON_NEUTRAL, resourceId, listener);
    }

    /**
     * set the text which contains the text and the onClickListener for the neutral button
     * WARNING: If used with another neutral button it would be replaced
     *
     * @param text     the text which should be used for the button
     * @param listener the onClickListener which should notify the user about actions
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setNeutralButtonText(String text, final DialogInterface.OnClickListener listener) {
        return setButtonText(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    /**
     * Needs fastAdapter to be set beforehand. Listeners set before show() survive only while the
     * RecyclerView still has an adapter, because otherwise initAdapter replaces the pair.
     */
    public FastAdapterDialog<Item> setOnItemClickListener(com.mikepenz.fastadapter.listeners.OnClickListener<Item> onItemClickListener) {
        fastAdapter.withOnClickListener(onItemClickListener);

        return this;
    }

    public FastAdapterDialog<Item> setOnItemLongClickListener(OnLongClickListener<Item> onItemLongClickListener) {
        fastAdapter.withOnLongClickListener(onItemLongClickListener);

        return this;
    }

    public FastAdapterDialog<Item> setOnPreClickListener(com.mikepenz.fastadapter.listeners.OnClickListener<Item> onItemPreClickListener) {
        fastAdapter.withOnPreClickListener(onItemPreClickListener);

        return this;
    }

    public FastAdapterDialog<Item> setOnPreLongClickListener(OnLongClickListener<Item> onItemPreLongClickListener) {
        fastAdapter.withOnPreLongClickListener(onItemPreLongClickListener);

        return this;
    }

    public FastAdapterDialog<Item> setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
        return this;
    }

    public FastAdapterDialog<Item> setOnTouchListener(OnTouchListener<Item> onTouchListener) {
        fastAdapter.withOnTouchListener(onTouchListener);
        return this;
    }


    /**
     * set the resourceId which contains the text and the onClickListener for the positive button
     * WARNING: If used with another positive button it would be replaced
     *
     * @param resourceId the resourceId of the string which should be used to set the label of the button
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setPositiveButtonRes(@StringRes int resourceId, final DialogInterface.OnClickListener listener) {
        return setButtonRes(DialogInterface.BUTTON_POSITIVE, resourceId, listener);
    }

    /**
     * set the text which contains the text and the onClickListener for the positive button
     * WARNING: If used with another positive button it would be replaced
     *
     * @param text the text which should be used for the button
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setPositiveButtonText(String text, final DialogInterface.OnClickListener listener) {
        return setButtonText(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * Set the Dialog title from a resource ID
     *
     * @param resId the resId of the String to display as the title
     *
     * @return this dialog to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setTitleRes(@StringRes int resId) {
        // setTitle resolves the resource. This wrapper only adds chaining.
        setTitle(resId);
        return this;
    }

    @Override
    public void show() {
        // A LinearLayoutManager is used only when none was set. Adapters are ensured before
        // super.show() so the list has something to bind.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        initAdapter();
        super.show();
    }

    /**
     * Set the Dialog title from a String
     *
     * @param title The title String to display
     *
     * @return This FastAdapterDialog object to allow for chaining of calls to set methods
     */
    public FastAdapterDialog<Item> setTitleText(String title) {
        setTitle(title);
        return this;
    }

}
