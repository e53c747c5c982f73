/*
 * Sets app-wide Glide options: default decode and disk-encode formats, disk cache location and
 * size, an OkHttp network loader with 15-second timeouts, and an SVG decode path. Glide calls
 * applyOptions while building its singleton, then registerComponents to install loaders and
 * decoders. Manifest parsing is off, so GlideModule entries declared in the manifest are not
 * loaded.
 */
package com.allafen.util.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import unnamed.CacheNames
import unnamed.CacheSizes
import unnamed.SvgDecoder
import unnamed.SvgDrawableTranscoder

class StoryboardGlideModule : AppGlideModule(), GlideModule {
	override fun applyOptions(context: Context, builder: GlideBuilder) {
		// One byte limit shared by both cache branches below.
		val defaultDiskCacheSizeBytes = CacheSizes.diskCacheSize(context)

		var options = RequestOptions()

		// ARGB_8888 uses 4 bytes per pixel with alpha, e.g. a 1000x1000 image takes about 4 MB in
		// memory.
		options = options.format(DecodeFormat.PREFER_ARGB_8888)

		// Bitmaps written to the disk cache are PNG, which is lossless and keeps transparency but
		// gives larger files than JPEG.
		options = options.encodeFormat(Bitmap.CompressFormat.PNG)

		// Hardware bitmaps (API 26+) cannot have their pixels read or be drawn to a software
		// Canvas, so software configs are forced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Disable hardware bitmaps
			options = options.disallowHardwareConfig()
		}

		// Below API 21 the cache uses internal storage only; from 21 on Glide prefers external
		// cache storage, falls back to internal when it is missing, and names the folder from
		// CacheNames.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setDiskCache(InternalCacheDiskCacheFactory(context, defaultDiskCacheSizeBytes))
				.setDefaultRequestOptions(options)
		} else {
			builder.setDiskCache(ExternalPreferredCacheDiskCacheFactory(context, CacheNames.glideCacheName(), defaultDiskCacheSizeBytes))
				.setDefaultRequestOptions(options)
		}
	}
	
	/**
	 * The SVG path chains two steps: SvgDecoder turns an InputStream into an SVG, then
	 * SvgDrawableTranscoder turns that SVG into a PictureDrawable, so requests for PictureDrawable
	 * can load SVG sources.
	 */
	override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
		// replace drops Glide's default GlideUrl-to-InputStream loaders, so every URL load goes
		// through this OkHttp client.
		registry.replace(
			GlideUrl::class.java,
			InputStream::class.java,
			OkHttpUrlLoader.Factory(
				OkHttpClient.Builder()
					.readTimeout(15, TimeUnit.SECONDS)
					.connectTimeout(15, TimeUnit.SECONDS)
					.build()
			)
		)

		// FOR SVGS
		registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
			.append(InputStream::class.java, SVG::class.java, SvgDecoder())
		super.registerComponents(context, glide, registry)
	}
	
	// Disables manifest parsing.
	override fun isManifestParsingEnabled(): Boolean {
		return false
	}
}
