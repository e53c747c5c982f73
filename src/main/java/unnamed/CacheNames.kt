package unnamed

import com.bumptech.glide.load.engine.cache.DiskCache

/** Names of the app's cache folders. */
object CacheNames {
    /** The folder, under the cache dir, of Glide's disk cache: Glide's own default name. */
    fun glideCacheName(): String = DiskCache.Factory.DEFAULT_DISK_CACHE_DIR
}
