package org.lansaza.lib.editor.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.widget.BottomSheetMenu
import resources.AppResources

/**
 * Preset Editor bottom sheet that allow to display a list of items asynchronously.
 * The list of items can be load using [load]. Default behavior is to call [show] automatically
 * but this can be override to keep the dialog in custom state.
 */
@SuppressLint("InflateParams")
class PresetEditorAsyncBottomSheetDialog(context: Context, title: String, subtitle: String, private val onCreateItems: () -> List<BottomSheetMenu.Item>) :
    BottomSheetDialog(context) {

    private val menu = LayoutInflater.from(context)
        .inflate(AppResources.Layout.k_preset_editor_bottomsheet_menu, null) as BottomSheetMenu
    private var disposable: Disposable? = null

    init {
        // Dismissing the sheet disposes a pending load, so onItemsLoaded never runs against a
        // dismissed dialog.
        setOnDismissListener(::cancelLoading)
        setContentView(menu)

        menu.setTitle(title)
        menu.setSubTitle(subtitle)
        menu.setLoading(true)
        menu.setDismissAction { dismiss() }
    }

    /**
     * If this method is not called, [show] will not be called either.
     */
    fun load(onLoadCompleted: (PresetEditorAsyncBottomSheetDialog) -> Unit = { it.show() }) {
        // The item builder runs off the main thread and the result is delivered on the main
        // thread, so onCreateItems must not touch views while menu updates are safe. Calling load
        // twice overwrites the handle, and only the latest load can be cancelled on dismiss.
        disposable = Single.fromCallable { fetchItems() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> onItemsLoaded(onLoadCompleted, items)} ) { onLoadError(it) }
    }

    private fun onItemsLoaded(
        onLoadCompleted: (PresetEditorAsyncBottomSheetDialog) -> Unit,
        items: List<BottomSheetMenu.Item>
    ) {
        items.forEach {
            menu.addItem(it)
        }
        menu.setLoading(false)

        // Runs after the items are added and the spinner is hidden, so the default show() displays
        // a filled list.
        onLoadCompleted(this)
    }

    /**
     * A failed load is only logged: the spinner stays on and onLoadCompleted is never called, so
     * with the default callback the dialog is never shown.
     */
    private fun onLoadError(error: Throwable) {
        Logger.errorWithCause(logTag, "Unable to fill content!", error)
    }

    private fun cancelLoading(dialogInterface: DialogInterface) {
        disposable?.let {
            if (it.isDisposed.not()) {
                it.dispose()
            }
        }
    }

    private fun fetchItems() = onCreateItems()
}
