/*
 * Single file inside a pack folder, built with its relative path.
 */
package org.lansaza.lib.loader.data

import androidx.documentfile.provider.DocumentFile

class PackFileEntry(
    pack: PackFolderEntry,
    file: DocumentFile,
    path: String
) : PresetFile(pack, file, path)
