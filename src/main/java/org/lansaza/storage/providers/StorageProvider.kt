package org.lansaza.storage.providers

/**
 * The providers [org.lansaza.storage.DataSource] opens uris with are the stream providers of
 * [org.lansaza.storage.CacheEntry], under the names DataSource uses.
 */
typealias StorageProvider = BaseStreamProvider

/** Base of the providers written for DataSource. */
typealias DataSourceProvider = BaseStreamProvider

/** content: uris, through the content resolver. */
typealias ContentUriProvider = ContentProvider2

/** file: uris. */
typealias FileSystemProvider = FileProvider2

/** space: uris, files stored in a space's own folder. */
typealias MediaStoreProvider = SpaceUriProvider

/** archive: uris, entries of a zip file. */
typealias ResourceProvider = ArchiveProvider

/** ext: uris, files in the storage folder the user picked. */
typealias ExternalStorageProvider = ExtUriProvider
