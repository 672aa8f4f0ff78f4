/*
 * Supplies Glide with an InputStream for a KFile by asking KFileCache for a local file and opening
 * it. KustomUriLoader creates one fetcher per load. loadData opens the stream and hands it to the
 * callback, and cleanup closes it after Glide is done with it. The data is reported as coming from
 * local storage.
 */
package org.lansaza.lib.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.KFile;
import org.lansaza.lib.caching.KFileCache;

public class KustomUriFetcher implements DataFetcher<InputStream> {
    private final static String TAG = AppLog.tagFor(KustomUriFetcher.class);
    private final Context context;

    private final KFile uri;
    private InputStream stream;

    public KustomUriFetcher(@NonNull Context context, @NonNull KFile uri) {

        this.context = context;
        this.uri = uri;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Errors while closing are ignored; Glide calls this once its decoder has finished with the
     * stream.
     */
    @Override
    public void cleanup() {
        if (stream!=null) {
            try {
                stream.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.LOCAL;
    }

    /**
     * Any failure, such as a null file from the cache or an exception while getting or opening it,
     * is logged together with the KFile and passed to onLoadFailed. The stream is kept in the
     * field so that cleanup can close it.
     */
    @Override
    public void loadData(@NonNull com.bumptech.glide.Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            File cacheFile = KFileCache.get(context).getFile(context, uri, true);
            if (cacheFile == null) {
                throw new FileNotFoundException("File is null: " + uri);
            }
            stream = new FileInputStream(cacheFile);
            callback.onDataReady(stream);
        } catch (Exception e) {
            AppLog.warn(TAG, "Unable to fetch " + uri + ": " + e.getMessage());
            callback.onLoadFailed(e);
        }
    }
}
