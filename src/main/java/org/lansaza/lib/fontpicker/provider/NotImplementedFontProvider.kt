/*
 * Returns failed Results instead of throwing: loadTypeface and downloadFile always fail with
 * NotImplementedError, while preload keeps the interface's empty default.
 */
package org.lansaza.lib.fontpicker.provider

import android.graphics.Typeface

import java.io.File

class NotImplementedFontProvider : FontProvider {
    override suspend fun loadTypeface(uri: String): Result<Typeface> =
        Result.failure(NotImplementedError("Not implemented"))

    override suspend fun downloadFile(uri: String): Result<File> =
        Result.failure(NotImplementedError("Not implemented"))
}
