/*
 * Wraps a DocumentFile and its path in a DocumentPack as a PresetFile, adding nothing further.
 */
package org.lansaza.lib.loader.data

import androidx.documentfile.provider.DocumentFile

class DocumentFileSource(
    pack: DocumentPack,
    file: DocumentFile,
    path: String
) : PresetFile(pack, file, path)
