package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.fathzer.soft.javaluator.Function;

import org.lansaza.config.AppSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.ExpressionEvaluator;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.AppLog;

public class ExpressionSample {

    private static final String TAG = AppLog.tagFor(ExpressionSample.class);
    private static final String BBCODE_AUTHORITY = "org.lansaza.bbcode";
    private static final String FAVES_AUTHORITY = "org.lansaza.faves";
    private static final String FUNCTION_AUTHORITY = "org.lansaza.function";
    private static final String PLUGIN_AUTHORITY = "org.lansaza.plugin";
    private static final String FAVES_FILE_NAME = "fave_formulas.json";

    /**
     * Gson fills both fields from the favourites JSON using these keys, and writes them back under
     * the same keys.
     */
    @SerializedName("description")
    private final String description;

    @SerializedName("expression")
    private final String expression;

    /**
     * Shared by all callers in the process. cacheTime holds the favourites file's modification
     * time when cache was built, and a newer file time forces a reload.
     */
    private static transient ExpressionSample[] cache = null;
    private static transient long cacheTime = 0;

    ExpressionSample(String expression, String description) {
        this.expression = expression;
        this.description = description;
    }

    private static ExpressionSample[] loadBBCodeSamples(Context context) {
        final List<ExpressionSample> samples = new ArrayList<>();
        for (BBCodeParser.BBCodeTag tag : BBCodeParser.getTags()) {
            // Each tag contributes its example as the expression and its localized name as the
            // description.
            samples.add(new ExpressionSample(tag.getExample(), context.getString(tag.getNameRes())));
        }

        return samples.toArray(new ExpressionSample[samples.size()]);

    }

    static Uri getBBCodeUri() {
        return Uri.parse(String.format("samples://%s", BBCODE_AUTHORITY));
    }

    /**
     * Favourites get their own empty-list message; every other authority gets the generic one.
     */
    static String getEmptyHint(Context ctx, Uri uri) {
        if (uri.getAuthority().equals(FAVES_AUTHORITY)) {
            return ctx.getString(AppResources.StringRes.editor_text_function_faves_empty);
        } else {
            return ctx.getString(AppResources.StringRes.list_empty_hint_generic);
        }
    }

    static ExpressionSample[] loadSamples(Context context, Uri uri) {
        if (uri.getAuthority().equals(BBCODE_AUTHORITY)) {
            return loadBBCodeSamples(context);
        } else if (uri.getAuthority().equals(FUNCTION_AUTHORITY)) {
            return loadFunctionSamples(context, uri.getLastPathSegment());
        } else if (uri.getAuthority().equals(FAVES_AUTHORITY)) {
            return loadFaves(context);
        } else if (uri.getAuthority().equals(PLUGIN_AUTHORITY)) {
            return loadPluginSamples(context, uri.getLastPathSegment());
        }
        throw new IllegalArgumentException("Uri not supported");
    }

    public static ExpressionSample[] loadFaves(Context context) {
        File favesFile = getFavesFile(context);
        // Reloads when nothing is cached yet or the file changed after the cache was built. A
        // missing file reports a modification time of 0, so once a cache exists it is kept until
        // the file is written.
        if (cache == null || favesFile.lastModified() > cacheTime) {
            // Keyed by description, so entries without one are dropped and samples sharing a
            // description collapse to a single entry.
            HashMap<String, ExpressionSample> samplesMap = new HashMap<>();

            boolean isLoaded = false;

            if (favesFile.exists() && favesFile.canRead()) {
                try (FileReader fileReader = new FileReader(favesFile)) {
                    ExpressionSample[] samples = AppContext.getGson().fromJson(fileReader, ExpressionSample[].class);
                    if (samples != null) {
                        for (ExpressionSample s : samples) {
                            if (s.description != null) {
                                // Within the file, a later entry with the same description
                                // replaces an earlier one.
                                samplesMap.put(s.description, s);
                            }
                        }
                        isLoaded = true;
                    }
                } catch (Exception e) {
                    AppLog.warnWithCause(TAG, "Unable to read faves", e);
                }
            }

            // The backup document only adds descriptions the private file lacks, so the private
            // file wins on conflicts.
            DocumentFile backupFile = AppSettings.Companion.getInstance(context).getDocumentFile(
                    "application/json", FAVES_FILE_NAME);

            if (backupFile != null) {
                Uri backupUri = backupFile.getUri();
                try (InputStreamReader inputReader = new InputStreamReader(context.getContentResolver().openInputStream(backupUri))) {
                    ExpressionSample[] samples = AppContext.getGson().fromJson(inputReader, ExpressionSample[].class);
                    for (ExpressionSample sample : samples) {
                        if (sample.description != null && !samplesMap.containsKey(sample.description)) {
                            samplesMap.put(sample.description, sample);
                        }
                    }
                    // Reading either source counts as loaded, even if it held no usable entries.
                    isLoaded = true;
                } catch (Exception e) {
                    AppLog.warnWithCause(TAG, "Unable to read faves backup", e);
                }
            }

            // If neither source could be read, an empty array is returned and the cache is left
            // untouched, so the next call tries again.
            if (!isLoaded) {
                return new ExpressionSample[0];
            }

            cacheTime = favesFile.lastModified();
            // The order follows HashMap iteration, not the order of entries in the file.
            cache = samplesMap.values().toArray(new ExpressionSample[0]);

        }
        return cache;
    }

    @NonNull
    private static File getFavesFile(Context context) {
        return new File(context.getDir("editor", Context.MODE_PRIVATE), FAVES_FILE_NAME);
    }

    static Uri getFavesUri() {
        return Uri.parse(String.format("samples://%s", FAVES_AUTHORITY));
    }

    /**
     * Returns an empty array when the name is absent from the function table or names a function
     * without documentation.
     */
    private static ExpressionSample[] loadFunctionSamples(@NonNull Context context, @NonNull String function) {
        final List<ExpressionSample> samples = new ArrayList<>();
        Map<String, Function> symbolTable = ExpressionEvaluator.getFunctionTable();
        if (symbolTable.get(function) instanceof DocumentedFunction) {
            for (DocumentedFunction.Example example : ((DocumentedFunction) symbolTable.get(function)).getExamples()) {
                samples.add(new ExpressionSample(example.getText(), example.getFullDescription(context)));
            }
        }

        return samples.toArray(new ExpressionSample[samples.size()]);
    }

    static Uri getFunctionUri(@NonNull String function) {
        return Uri.parse(String.format("samples://%s/%s", FUNCTION_AUTHORITY, function));
    }

    @Nullable
    static Permission getPermission(@NonNull Context context, @NonNull Uri uri) {
        if (!uri.getAuthority().equals(FUNCTION_AUTHORITY)) {
            return null;
        }
        Function symbol = ExpressionEvaluator.getFunctionTable().get(uri.getLastPathSegment());
        if (symbol instanceof DocumentedFunction) {
            return ((DocumentedFunction) symbol).getPermission();
        }
        return null;
    }

    private static ExpressionSample[] loadPluginSamples(@NonNull Context context, @NonNull String pluginPkg) {
        final List<ExpressionSample> samples = new ArrayList<>();
        // PackageSample builds its Uri from the provider authority, so that authority arrives here
        // and is queried at its /all path. Column 0 is read as the expression and column 1 as the
        // description.
        Uri uri = Uri.parse(String.format("content://%s/all", pluginPkg));
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    samples.add(new ExpressionSample(cursor.getString(0), cursor.getString(1)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // On a failure the rows read before it are kept, so the result may be partial or
            // empty.
            AppLog.warnWithCause(TAG, "Unable to load samples from plugin", e);
        }
        return samples.toArray(new ExpressionSample[samples.size()]);
    }

    static Uri getPluginUri(String pluginPkg) {
        return Uri.parse(String.format("samples://%s/%s", PLUGIN_AUTHORITY, pluginPkg));
    }

    /**
     * Faves and BBCode Uris map to fixed names. Any other Uri becomes "Function" plus its last
     * path segment, e.g. a function Uri ending in NAME gives FunctionNAME.
     */
    public static String getSampleType(Uri uri) {
        if (uri.equals(ExpressionSample.getBBCodeUri())) {
            return "FunctionBBCode";
        } else if (uri.equals(ExpressionSample.getFavesUri())) {
            return "FunctionFaves";
        } else {
            return "Function" + uri.getLastPathSegment();
        }
    }

    public String getDescription() {
        return description;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Saves the list of samples back to the uri
     *
     * @param uri     Uri
     * @param samples Sample list to save
     */
    static void saveSamples(Context context, Uri uri, ExpressionSample[] samples) throws IOException {
        // Only the favourites list is writable; the other sources are read-only.
        if (!uri.getAuthority().equals(FAVES_AUTHORITY)) {
            throw new IllegalArgumentException("Save not supported on this uri");
        }
        writeFaves(context, samples);
    }

    public static void addFave(Context context, String expression, String description) throws IOException {
        // Starts from the current favourites, cached or reloaded, and puts the new sample first.
        // Duplicate descriptions are not filtered here; on the next load the entry later in the
        // file wins.
        ExpressionSample[] currentSamples = loadFaves(context);
        LinkedList<ExpressionSample> samples = new LinkedList<>(Arrays.asList(currentSamples));
        samples.addFirst(new ExpressionSample(expression, description));
        writeFaves(context, samples.toArray(new ExpressionSample[samples.size()]));
    }

    private static void writeFaves(Context context, ExpressionSample[] samples) throws IOException {
        File favesFile = getFavesFile(context);
        Writer writer;
        // Overwrites rather than appends. A failure here propagates as IOException before the
        // backup is touched.
        writer = new FileWriter(favesFile, false);
        AppContext.getGsonWriter().toJson(samples, writer);
        writer.close();

        // The backup copy is best effort: a failure is logged and does not undo the private file
        // write.
        DocumentFile backupFile = AppSettings.Companion.getInstance(context).getDocumentFile(
                "application/json", FAVES_FILE_NAME);

        if (backupFile != null) {
            Uri backupUri = backupFile.getUri();
            try (OutputStreamWriter outputStream = new OutputStreamWriter(context.getContentResolver().openOutputStream(backupUri))) {
                AppContext.getGsonWriter().toJson(samples, outputStream);
                writer.close();
            } catch (Exception e) {
                AppLog.warnWithCause(TAG, "Unable to save backup json", e);
            }
        }
    }

    static boolean isFavesUri(Uri samplesUri) {
        return samplesUri.getAuthority().equals(FAVES_AUTHORITY);
    }
}
