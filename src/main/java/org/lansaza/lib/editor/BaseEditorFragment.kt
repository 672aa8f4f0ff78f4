/*
 * Provides the base for editor screens hosted in an EditorActivity, keeping a weak reference to
 * the host and exposing its editor config. While the fragment is resumed it holds two
 * subscriptions: one to ContentUpdater.observe(500), and one to the preset manager's state,
 * filtered to PRESET_LOADED and delivered on the main thread. Both forward to overridable hooks.
 * onResume replaces both subscriptions and then enables updates, while onPause disables updates
 * and disposes them. The visibility hint toggles updates separately from the lifecycle.
 */
package org.lansaza.lib.editor

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.StringRes
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import org.lansaza.app.KActivity
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.EditorPrefs
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.logTag

abstract class BaseEditorFragment : Fragment() {

    /**
     * A weak reference, so this field alone does not keep a finished activity reachable; it is
     * filled by onAttach or lazily by the editorActivity getter.
     */
    private var editorActivityRef: WeakReference<EditorActivity>? = null
    private var updateSubscription: Disposable? = null
    private var presetSubscription: Disposable? = null

    val editorActivity: EditorActivity
        get() {
            // Reuses the cached activity while it is still referenced; otherwise requireActivity()
            // throws when the fragment is detached, and the cast throws when the host is not an
            // EditorActivity.
            editorActivityRef?.get()?.let { return it }
            val activity = requireActivity() as EditorActivity
            editorActivityRef = WeakReference(activity)
            return activity
        }

    val editorConfig: EditorPrefs
        get() {
            return editorActivity.editorConfig
        }

    open fun getTitle(context: Context): String? {
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an EditorActivity host is cached; any other host leaves the reference empty, so the
        // getter falls through to its cast.
        if (context is EditorActivity) {
            this.editorActivityRef = WeakReference(context)
        }
    }

    override fun onPause() {
        super.onPause()
        // Updates are switched off before the subscriptions are disposed, so subclasses see the
        // disable before events stop.
        setUpdatesEnabled(false)
        if (updateSubscription != null && !updateSubscription!!.isDisposed) {
            updateSubscription!!.dispose()
        }
        if (presetSubscription != null && !presetSubscription!!.isDisposed) {
            presetSubscription!!.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        // Any earlier subscription is disposed before it is replaced, so repeated resumes never
        // leave two live streams feeding onUpdateFlags.
        if (updateSubscription != null && !updateSubscription!!.isDisposed) {
            updateSubscription!!.dispose()
        }
        updateSubscription = ContentUpdater.getInstance().observe(500).subscribe(
                { updateFlags -> onUpdateFlags(updateFlags) },
                { throwable -> AppLog.warnWithCause(this@BaseEditorFragment.logTag, "Error on update", throwable) }
        )
        if (presetSubscription != null && !presetSubscription!!.isDisposed) {
            presetSubscription!!.dispose()
        }
        presetSubscription = EditorPresetManager.getInstance(editorActivity)
                .observeState()
                .filter({ state -> state.state == EditorPresetState.State.PRESET_LOADED })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state -> onPresetStateChanged(state) })
        // Enabled last, after both streams are in place.
        setUpdatesEnabled(true)
    }

    @CallSuper
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // Lets a page hidden in a pager stop updates while it is still resumed.
        setUpdatesEnabled(visible)
    }

    /**
     * Empty by default; it receives false on pause, true at the end of resume, and the visibility
     * hint value.
     */
    protected open fun setUpdatesEnabled(visible: Boolean) {

    }

    @CallSuper
    protected open fun onPresetStateChanged(state: EditorPresetState) {

    }

    @CallSuper
    protected open fun onUpdateFlags(updateFlags: UpdateFlags) {

    }


    @AnyThread
    protected fun showMessage(message: String? = null, @StringRes messageResId: Int = 0, e: Throwable? = null): Unit? {
        // Yields null when the host is missing or is not a KActivity; otherwise it yields the
        // result of showSnackBar.
        return (activity as? KActivity)?.let {
            it.showSnackBar(message, messageResId, e)
        }
    }
}
