package org.lansaza.lib.content.source

import android.content.Context
import android.graphics.drawable.Drawable
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.lib.KContext

/**
 * The empty source of image requests: its content is the drawable of an icon, shown in place of
 * a missing image.
 */
class IconSource(private val kContext: KContext?, private val icon: IIcon) :
    EmptySource<Drawable>("empty://icon/${icon.name}") {

    override val type: Class<Drawable>
        get() = Drawable::class.java

    override fun fetch(context: Context, options: LoadOptions): Drawable = IconicsDrawable(context, icon)
}
