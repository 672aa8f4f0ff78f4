package org.lansaza.lib.widget

import resources.AppResources as R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.lansaza.lib.extensions.fadeToggle

/**
 * Implements an edit text that fires a callback only after the input text settles and not
 * on every text change
 */
class DebouncedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextWatcher {

    interface Callback<T> {

        fun onLoading(){}

        fun onError(error: Throwable) {}

        fun compute(text: String?): T

        fun onResult(result: T)
    }

    private var debounceMillis = 500L
    var debounceTimeMillis: Long
        get() = debounceMillis
        set(value) {
            debounceMillis = value
        }

    /**
     * Gets the current hint
     */
    val hint: CharSequence
        get() = findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.hint

    /**
     * Gets the current input text
     */
    val inputText: CharSequence
        get() = findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.text.toString()

    private var scope: CoroutineScope? = null
    private var debounceJob: Job? = null
    private var callback: Callback<*>? = null

    init {
        inflate(context, R.layout.k_debounced_edit_text, this)
        context.obtainStyledAttributes(attrs, R.styleable.DebouncedEditText, defStyleAttr, 0)
            .apply {
                // The appearance is applied first because it also sets the primary color; an
                // explicit primary color below then overrides it.
                setInputTextAppearance(getResourceId(R.styleable.DebouncedEditText_debouncedInputTextAppearance, 0))
                setInputText(getString(R.styleable.DebouncedEditText_debouncedInputText) ?: "")
                setPrimaryColor(getColor(R.styleable.DebouncedEditText_debouncedInputPrimaryColor, 0))
                setHintColor(getColor(R.styleable.DebouncedEditText_debouncedInputHintColor, 0))
                setHint(getString(R.styleable.DebouncedEditText_debouncedInputHint) ?: "")
                setProgressColor(getColor(R.styleable.DebouncedEditText_debouncedInputProgressColor, 0))
                setSecondaryColor(getColor(R.styleable.DebouncedEditText_debouncedInputSecondaryColor, 0))
                recycle()
            }
        findViewById<ImageView>(R.id.input_debounced_drawable_clear_text)!!.setOnClickListener {
            // Clearing fires onTextChanged, so the callback is computed with "".
            setInputText("")
        }
        // The listener is added after the initial text is set, so that text does not trigger a
        // computation.
        findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.addTextChangedListener(this)
    }

    /**
     * No-op
     */
    override fun afterTextChanged(charSequence: Editable?) {}

    /**
     * No-op
     */
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Attaches this debounced edit text to a callback and to the scope of the given lifecycle.
     *
     * The callback will only be called after the user has stopped typing for the debounce time.
     * Results and errors are delivered on the Main thread.
     *
     * Multiple callbacks can be attached but the last one attached is the one that gets called.
     */
    fun attachCallback(callback: Callback<*>, lifecycle: Lifecycle) {
        // Attaching cancels pending work. The new callback is only used from the next text change,
        // so the current text is not recomputed.
        debounceJob?.cancel()
        this.callback = callback
        // Work is launched in the lifecycle's scope, so it is cancelled when that lifecycle is
        // destroyed.
        this.scope = lifecycle.coroutineScope
    }

    /**
     * Called after something has changed in the edit text
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Cancelling the previous job drops a keystroke still waiting in its delay, so only the
        // last change within the debounce window reaches compute. A compute already running is a
        // plain blocking call and is not interrupted, but its result is posted through a child of
        // the cancelled job, so it is not delivered.
        debounceJob?.cancel()
        // The unchecked cast lets the value from compute be passed back to onResult. With no
        // callback or no scope attached, the job stays null and edits are ignored.
        debounceJob = (callback as Callback<Any?>?)?.let { callback ->
            this.scope?.let { scope ->
                scope.launch {
                    // The text is copied to a String before the delay because the Editable it may
                    // be keeps changing while typing. Null becomes "".
                    val query = text?.toString() ?: ""
                    // This runs on every keystroke, before the delay, on the lifecycle scope's
                    // main dispatcher.
                    callback.onLoading()
                    setLoading(true)
                    delay(debounceTimeMillis)
                    launch(Dispatchers.IO) {
                        // Exceptions are carried as the result value, so a compute that returns an
                        // Exception instance is also routed to onError. Non-Exception throwables
                        // are not caught.
                        val result = try {
                            callback.compute(query)
                        } catch (e: Exception) {
                            e
                        }
                        // View updates and callbacks must go back to the main thread.
                        launch(Dispatchers.Main) {
                            setLoading(false)
                            if (result is Exception) {
                                callback.onError(result)
                            } else {
                                callback.onResult(result)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the text hint of the edit text
     */
    fun setHint(text: CharSequence) {
        findViewById<AppCompatEditText>(R.id.input_debounced_text)!!
            .setHint(text)
    }

    /**
     * Sets the hint text color of the edit text
     */
    fun setHintColor(@ColorInt color: Int) {
        // 0 means unset, so fully transparent cannot be applied through this setter.
        if (color != 0) {
            findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.setHintTextColor(color)
        }
    }

    /**
     * Sets the current input text of the edit text
     */
    fun setInputText(text: CharSequence) {
        findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.setText(text)
    }

    /**
     * Sets an input text appearance
     */
    fun setInputTextAppearance(@StyleRes inputTextAppearance: Int) {
        if (inputTextAppearance != 0) {
            TextViewCompat.setTextAppearance(
                findViewById<TextView>(R.id.input_debounced_text)!!,
                inputTextAppearance
            )
            // This keeps the left icon's tint matching the text color from the appearance.
            setPrimaryColor(findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.textColors.defaultColor)
        }
    }

    /**
     * Sets the text color and tints the icon on the left of the edit text
     */
    fun setPrimaryColor(@ColorInt color: Int) {
        if (color != 0) {
            findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.setTextColor(color)
            val primaryDrawable = findViewById<ImageView>(R.id.input_debounced_drawable_left)!!
            ImageViewCompat.setImageTintList(primaryDrawable, ColorStateList.valueOf(color))
            ImageViewCompat.setImageTintMode(primaryDrawable, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Sets the loading spinner color
     */
    fun setProgressColor(@ColorInt color: Int) {
        if (color != 0) {
            findViewById<ContentLoadingProgressBar>(R.id.input_debounced_progress_bar)!!.apply {
                indeterminateTintList = ColorStateList.valueOf(color)
                indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
            }
        }
    }

    /**
     * Sets a secondary tint color to the clear text icon
     */
    fun setSecondaryColor(@ColorInt color: Int) {
        if (color != 0) {
            findViewById<ImageView>(R.id.input_debounced_drawable_clear_text)!!.apply {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
                ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Shows the progress bar while loading, otherwise the clear button when there is some text
     */
    private fun setLoading(loading: Boolean) {
        // The clear button shows only when not loading and the text is not blank.
        findViewById<View>(R.id.input_debounced_drawable_clear_text)!!
            .fadeToggle(
                !loading && findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.text.toString().isNotBlank()
            )
        findViewById<View>(R.id.input_debounced_progress_bar)!!.fadeToggle(loading)
    }

}
