package org.lansaza.lib.icons;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.KFile;
import org.lansaza.lib.utils.StringUtils;

/**
 * Icon font plus icons keyed by name, in the order they appear in the metadata file.
 */
public class IconSet {
    private static final String TAG = AppLog.tagFor(IconData.class);

    /**
     * Shared fallback set; getDefaultIcon of an empty set delegates to it.
     */
    public static final IconSet DEFAULT_SET = new DefaultIconSet();

    private final String name;
    private final Typeface typeface;
    private final LinkedHashMap<String, IconData> iconsByName = new LinkedHashMap<>();


    protected IconSet(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }


    private void addIcon(IconData data) {
        // A duplicate name replaces the earlier icon but keeps the first one's position in the
        // map.
        iconsByName.put(data.getName(), data);
    }

    /**
     * Loads an icon set from its definition / data files
     *
     * @param metadataFile metadata file
     * @param fontFile     font file
     * @return a loaded icon set
     */
    public static IconSet load(String setName, File metadataFile, File fontFile) throws IOException {
        System.currentTimeMillis();
        Typeface typeface = Typeface.createFromFile(fontFile);
        IconSet set = new IconSet(setName, typeface);

        BufferedInputStream in = new BufferedInputStream(new FileInputStream(metadataFile));
        JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(in)));
        // Lenient parsing accepts relaxed JSON such as unquoted names or trailing separators.
        reader.setLenient(true);

        // Expects an object with an "icons" array whose entries hold a "properties" object with
        // "name" and "code". All other keys are skipped.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("icons".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    IconData data = new IconData();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if ("properties".equals(name)) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                name = reader.nextName();
                                if ("name".equals(name)) {
                                    data.setName(reader.nextString());
                                } else if ("code"
                                        .equals(name)) {
                                    data.setCode(reader.nextInt());
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // An entry without properties is still added, with code 0 and no name.
                    set.addIcon(data);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The reader is not closed if parsing throws partway through.
        reader.close();

        set.getName();
        System.currentTimeMillis();

        return set;
    }


    /**
     * Returns the metadata file name given a font asset path
     *
     * @param assetPathName font name
     * @return the icon set metadata file
     */
    public static KFile getIconMetadata(String assetPathName) {
        if (assetPathName != null) {
            // Swaps the last extension for ".json", e.g. "fonts/set.ttf" becomes "fonts/set.json".
            // A path with no dot is returned unchanged.
            return new KFile.Builder(assetPathName.replaceAll("\\.[^\\.]*$", ".json")).build();
        } else {
            return null;
        }
    }

    /**
     * @return the number of icons in this set
     */
    public int size() {
        return iconsByName.size();
    }

    /**
     * Returns the default icon for this icon set
     *
     * @return icon data
     */
    public IconData getDefaultIcon() {
        if (iconsByName.size() > 0) {
            // The first icon in file order.
            return getIcons().iterator().next();
        } else {
            return DEFAULT_SET.getDefaultIcon();
        }
    }

    /**
     * Returns the descriptor of an icon by its resource name
     *
     * @param name icon resource name
     * @return icon data
     */
    public IconData getIcon(String name) {
        IconData iconData = null;
        // Exact lookup on the stored name. Stored names are lower-case, so a mixed-case name
        // misses and falls back to the default icon.
        if (!TextUtils.isEmpty(name) && iconsByName.containsKey(name)) {
            iconData = iconsByName.get(name);
        }
        if (iconData == null) iconData = getDefaultIcon();
        return iconData;
    }

    /**
     * @return an unmodifiable collection of all the icons in this set
     */
    public Collection<IconData> getIcons() {
        return Collections.unmodifiableCollection(iconsByName.values());
    }

    /**
     * Returns the label for this set
     *
     * @return icons set label
     */
    public String getLabel() {
        return StringUtils.capitalizeFirst(name);
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }
}
