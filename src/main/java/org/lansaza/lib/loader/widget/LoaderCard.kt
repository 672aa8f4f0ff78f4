/*
 * Base FrameLayout card that reads two layout flags, no-margin and full-span, from its XML
 * attributes when it is constructed. Subclasses can override them and clearState.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import pe.R

/**
 * The general card presentation LoaderCard type.
 */
open class LoaderCard : FrameLayout {
    open var hasNoMargin: Boolean = false

    open var fullSpan: Boolean = false

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.LoaderCard)
        hasNoMargin = attributes.getBoolean(R.styleable.LoaderCard_cardHasNoMargin, false)
        fullSpan = attributes.getBoolean(R.styleable.LoaderCard_cardIsFullSpan, false)
        // TypedArray must be recycled after reading, which is why both values are copied into
        // fields first.
        attributes.recycle()
    }

    open fun isFullSpan() = fullSpan

    /**
     * Does nothing here, so a subclass that has no state needs no override.
     */
    open fun clearState() {
    }
}
