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
import com.caverock.androidsvg.SVG
import java.io.InputStream
import java.util.concurrent.TimeUnit
import unnamed.AppGlideModule
import unnamed.CacheNames
import unnamed.CacheSizes
import unnamed.GlideUrl
import unnamed.HttpClients
import unnamed.RequestOptions
import unnamed.SvgDecoder
import unnamed.SvgDrawableTranscoder
import unnamed.l30
import unnamed.wu0

class StoryboardGlideModule : AppGlideModule() {
	/**
	 * These options become the defaults for every Glide request in the app.
	 */
	override fun applyOptions(context: Context, builder: GlideBuilder) {
		val defaultDiskCacheSizeBytes = CacheSizes.diskCacheSize(context)

		var options = RequestOptions()

		options = options.format(DecodeFormat.PREFER_ARGB_8888)

		options = options.encodeFormat(Bitmap.CompressFormat.PNG)

		// Hardware bitmaps exist only from API 26, so the opt-out is limited to that range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Disable hardware bitmaps
			options = options.disallowHardwareConfig()
		}

		// Below Lollipop the cache is built without a name; both branches use the same size from
		// CacheSizes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setDiskCache(wu0(context, defaultDiskCacheSizeBytes))
				.setDefaultRequestOptions(options)
		} else {
			builder.setDiskCache(l30(context, CacheNames.glideCacheName(), defaultDiskCacheSizeBytes))
				.setDefaultRequestOptions(options)
		}
	}
	
	override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
		// Remote GlideUrl loads go through an OkHttp client with two 15-second timeouts.
		registry.r(
			GlideUrl::class.java,
			InputStream::class.java,
			OkHttpUrlLoader.Factory(
				HttpClients.newBuilder()
					.H(15, TimeUnit.SECONDS)
					.c(15, TimeUnit.SECONDS)
					.b()
			)
		)

		// FOR SVGS
		registry.q(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
			.d(InputStream::class.java, SVG::class.java, SvgDecoder())
		super.registerComponents(context, glide, registry)
	}
	
	// Disables manifest parsing.
	override fun isManifestParsingEnabled(): Boolean {
		return false
	}
}
