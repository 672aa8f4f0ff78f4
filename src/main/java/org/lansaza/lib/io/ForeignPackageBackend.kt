/*
 * Reads and lists files that belong to another installed package, identified through the KFile's
 * authority. Each operation first tries that package's AssetManager through a restricted package
 * context. It falls back to the package's ContentProvider through ContentResolver when the package
 * name is unknown, the context cannot be created or asset access fails. The fallback is also used
 * when the debug flag forcing the provider is set in debug or staging builds. Archive entries are
 * handled through ArchiveUtils on both paths, and the modification time is the package's last
 * update time.
 */
package org.lansaza.lib.io

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import org.lansaza.api.Provider
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugFlags
import org.lansaza.lib.AppLog
import org.lansaza.lib.KFile
import org.lansaza.lib.StreamData
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.ArchiveUtils
import org.lansaza.lib.utils.DebugInfoCollector
import org.lansaza.lib.utils.getPackageNameForAuthority
import org.lansaza.lib.utils.getPackageSize
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

internal class ForeignPackageBackend(kFile: KFile) : FileBackend(kFile) {
    override fun getLastModified(context: Context): Long {
        val packageName = context.getPackageNameForAuthority(kFile.authority)
        if (packageName != null) {
            try {
                // lastUpdateTime is in milliseconds since the epoch.
                return context.packageManager.getPackageInfo(packageName, 0).lastUpdateTime
            } catch (ignored: Exception) {
                AppLog.warn(logTag, "Unable to get package last modification for "
                        + packageName)
            }

        }
        // Zero means no known time: the authority maps to no package, or the package lookup
        // failed.
        return 0
    }

    @Throws(IOException::class)
    override fun openFile(context: Context): StreamData {
        var packageName = context.getPackageNameForAuthority(kFile.authority)
        // The flag is consulted only in debug or staging builds; elsewhere alwaysProvider is false
        // and assets are tried first.
        val alwaysProvider = BuildEnv.isDebugOrStaging() &&
                DebugFlags.getInstance(context).isAlwaysContentProvider
        if (alwaysProvider) {
            AppLog.info(logTag, "Skipping assets for $kFile")
        }

        // Try to open read-only using Assets container and context
        if (packageName != null && !packageName.isEmpty() && !alwaysProvider) {
            try {
                val assets = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED).assets
                val `is`: InputStream
                // An empty path returns the whole archive asset; otherwise only the entry at
                // kFile.path inside it.
                if (kFile.path.isEmpty()) {
                    `is` = assets.open(kFile.archive)
                } else {
                    `is` = ArchiveUtils.openEntry(assets.open(kFile.archive), kFile.path)
                }

                return StreamData.Builder(kFile, `is`)
                        .setLength(context.getPackageSize(packageName))
                        .setDisplayName(packageName)
                        .build()
            } catch (ignored: PackageManager.NameNotFoundException) {
            } catch (e: Exception) {
                AppLog.warnWithCause(KFile.tag, "Unable to load assets from pkg context: "
                        + packageName, e)
            }

        }

        // Try with ContentResolver
        if (KFile.isSdcardAuthority(kFile.authority)) {
            // Sdcard files arrive here through CompositeBackend after document access failed; this
            // ends the chain without querying a provider.
            throw FileNotFoundException("Cant read from SD: " + this)
        }

        val uri: Uri
        // With a path, the URI names only the archive, and the entry is extracted locally below.
        // Without one, archive and name both go into the URI and the provider's stream is used as
        // is.
        if (kFile.path.length > 0) {
            // Open a zip file
            uri = Provider.buildFileUri(kFile.authority, null, kFile.archive)
        } else {
            // Open a provider resource
            uri = Provider.buildFileUri(kFile.authority, kFile.archive, kFile.name)
        }

        val inStream: InputStream = context.contentResolver.openInputStream(uri)
                ?: throw FileNotFoundException("Cant read from provider: " + this)

        // For size and display name, falls back to this app's own package when the authority maps
        // to no package.
        if (packageName == null) {
            packageName = context.packageName
        }
        return StreamData.Builder(kFile,
                if (kFile.path.length > 0) ArchiveUtils.openEntry(inStream, kFile.path) else inStream)
                .setLength(context.getPackageSize(packageName))
                .setDisplayName(packageName)
                .build()
    }

    override fun listFiles2(context: Context, filter: KFile.NameFilter): Array<KFile> {
        val files = ArrayList<KFile>()
        val packageName = context.getPackageNameForAuthority(kFile.authority)
        val alwaysProvider = BuildEnv.isDebugOrStaging() &&
                DebugFlags.getInstance(context).isAlwaysContentProvider

        if (alwaysProvider) {
            AppLog.info(logTag, "Skipping assets for $kFile")
        }
        var skip = false
        if (packageName != null && !packageName.isEmpty() && !alwaysProvider) {
            try {
                val assets = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED).assets
                listAssets(assets, filter, files)
                // Set only when listAssets finishes without throwing; otherwise the provider is
                // queried.
                skip = true
            } catch (ignored: PackageManager.NameNotFoundException) {
            } catch (e: Exception) {
                AppLog.warnWithCause(logTag, "Unable to load assets from pkg: " + packageName, e)
                DebugInfoCollector.reportException(context, e)
            }

        }
        if (!skip) {
            // Lists through the provider's "list" action for the archive and path, taking the
            // first column of each row as a file name.
            val uri = Provider.buildActionUri(kFile.authority, "list",
                    kFile.archive, kFile.path)
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()
                val count = cursor.count
                // The loop runs count times from the first row and advances after each one, so
                // each row is read once.
                for (i in 0 until count) {
                    val fname = cursor.getString(0)
                    if (filter.accept(fname)) {
                        files.add(KFile.Builder(kFile).appendPath(fname).build())
                    }
                    cursor.moveToNext()
                }
                // A null cursor leaves the list empty.
                cursor.close()
            }
        }
        return files.toTypedArray()
    }
}
