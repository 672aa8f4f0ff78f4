/*
 * Describes a named, versioned set of files, each with a size and a string attribute map. Name and
 * version are fixed at construction, while the file list starts empty and callers fill it
 * directly.
 */
package app.patch;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PatchManifest {

    public final List<PatchFile> files = new LinkedList<>();

    public final String name;
    public final String version;

    public PatchManifest(@NonNull String name, @NonNull String version) {
        this.name = name;
        this.version = version;
    }

    public static class PatchFile {
        public final String fileName;
        public final long fileSize;
        public final Map<String, String> attributes;

        public PatchFile(String fileName, long fileSize, Map<String, String> attributes) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            // Keeps the caller's map reference, so later changes to that map show here.
            this.attributes = attributes;
        }
    }
}
