/*
 * Holds the loader screen's list style, preview background style and background drawable as
 * LiveData, each null until a value arrives. observeStyles collects the repository's style flow
 * and, for each emission, publishes both styles and starts loadBackgroundDrawable.
 * loadBackgroundDrawable builds a checkerboard or wallpaper drawable off the main thread and posts
 * it on Main. The save methods write a style's string form to the repository under its key.
 */
package org.lansaza.lib.loader.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.app.WallpaperManager
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.hasPermission
import org.lansaza.lib.extensions.resolveThemeColor
import org.lansaza.lib.loader.LoaderRepository
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.widget.CheckerboardDrawable
import resources.R

class LoaderViewModel(application: Application) : AndroidViewModel(application) {

    val repository: LoaderRepository by lazy {
        LoaderRepository.getInstance(application)
    }

    val backgroundStyle = MutableLiveData<PreviewBGStyle?>(null)
    val backgroundDrawable = MutableLiveData<Drawable?>(null)
    val listViewStyle = MutableLiveData<LoaderListViewStyle?>(null)

    fun observeStyles() = viewModelScope.launch(Dispatchers.Default) {
        repository.styles().collect { styles ->
            viewModelScope.launch(Dispatchers.Main) {
                listViewStyle.value = styles.listViewStyle
                backgroundStyle.value = styles.backgroundStyle
                loadBackgroundDrawable(styles.backgroundStyle)
            }
        }
    }

    fun clearBackgroundDrawable() {
        backgroundDrawable.value = null
    }

    @SuppressLint("MissingPermission")
    fun loadBackgroundDrawable(bgStyle: PreviewBGStyle) = viewModelScope.launch(Dispatchers.Default) {
        val context = getApplication<Application>()
        val drawable = CheckerboardDrawable().apply {
            setBackgroundColor(context.resolveThemeColor(android.R.attr.windowBackground))
            setCellSize(10.dpToPx().toInt())
            setLightColor(ContextCompat.getColor(context, R.color.k_white_a1))
            setDarkColor(ContextCompat.getColor(context, R.color.k_black_a1))
            // The bounds are a square two cells wide, so a 30 px cell gives bounds from 0,0 to
            // 60,60.
            setBounds(0, 0, getCellSize() * 2, getCellSize() * 2)
        }
        var resultDrawable: Drawable? = drawable

        when (bgStyle) {
            PreviewBGStyle.SYSTEM_BACKGROUND -> {
                // A null result clears the background, and it is used on the watch variant or when
                // storage read permission is not granted.
                if (BuildEnv.isWatchVariant() || !context.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    resultDrawable = null
                } else {
                    // Any exception while reading the wallpaper also yields null rather than
                    // falling back to the checkerboard.
                    try {
                        resultDrawable = WallpaperManager.getInstance(context).fastDrawable
                    } catch (e: Exception) {
                        resultDrawable = null
                    }
                }
            }
            PreviewBGStyle.LIGHT_ALPHA_PATTERN -> {
                drawable.setBackgroundColor(ContextCompat.getColor(context, R.color.k_light_grey_900))
            }
            PreviewBGStyle.DARK_ALPHA_PATTERN -> {
                drawable.setBackgroundColor(ContextCompat.getColor(context, R.color.k_dark_grey_900))
            }
            else -> {/* Nothing*/
            }
        }
        viewModelScope.launch(Dispatchers.Main) {
            backgroundDrawable.value = resultDrawable
        }
    }

    /**
     * Stores the style as its toString text under the list view style key, and saveBackgroundStyle
     * does the same under the background key.
     */
    fun saveListViewStyle(viewStyle: LoaderListViewStyle) = viewModelScope.launch(Dispatchers.Default) {
        repository.set(LoaderRepository.listViewStyleKey(), viewStyle.toString())
    }

    fun saveBackgroundStyle(bgStyle: PreviewBGStyle) = viewModelScope.launch(Dispatchers.Default) {
        repository.set(LoaderRepository.backgroundStyleKey(), bgStyle.toString())
    }

}
