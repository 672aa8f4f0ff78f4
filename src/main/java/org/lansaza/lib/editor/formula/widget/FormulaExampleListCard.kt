/*
 * A frame layout that reads two boolean flags from its XML attributes once, at construction, and
 * gives subclasses two empty hooks to override; this class only stores the flags and never acts on
 * them.
 */
package org.lansaza.lib.editor.formula.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import resources.R

open class FormulaExampleListCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {
    var noMargin: Boolean
    var fullSpan: Boolean

    /**
     * Both flags default to false when the attribute is absent, and the typed array is recycled
     * only after both reads.
     */
    init {
        val a: TypedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.FormulaExampleListCard,
                defStyleAttr,
                0
            )
        noMargin =
            a.getBoolean(R.styleable.FormulaExampleListCard_exampleCardNoMargin, false)
        fullSpan =
            a.getBoolean(R.styleable.FormulaExampleListCard_exampleCardFullSpan, false)
        a.recycle()
    }

    /**
     * Hook for subclasses, does nothing by default.
     */
    open fun onRefresh() {}

    /**
     * Hook for subclasses, does nothing by default.
     */
    open fun onRecycle() {}
}
