package unnamed

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache

/** Sizes of the app's caches. */
object CacheSizes {
    /** Bytes Glide's disk cache may hold: Glide's own default, 250 MB. */
    fun diskCacheSize(context: Context): Long = DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE.toLong()
}
