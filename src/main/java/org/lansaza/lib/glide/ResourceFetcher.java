package org.lansaza.lib.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

public class ResourceFetcher implements DataFetcher<InputStream> {
    private final Context context;
    private final String resourcePath;
    private InputStream stream;

    public ResourceFetcher(Context context, String resourcePath) {
        this.context = context;
        this.resourcePath = resourcePath;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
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

    @Override
    public void loadData(@NonNull com.bumptech.glide.Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            String path = resourcePath.replace("res://", "");
            String[] parts = path.split("/");
            String pkgName = parts[0];
            int resId = Integer.parseInt(parts[1]);
            PackageManager pm = context.getPackageManager();
            // A resource id of 0 stands for the application's icon
            if (resId == 0) {
                ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                resId = ai.icon;
            }
            // Resources come from the target package, so the id is looked up in that package's
            // resource table, not this app's.
            Resources res = pm.getResourcesForApplication(pkgName);
            stream = res.openRawResource(resId);
            callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }
}
