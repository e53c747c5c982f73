/*
 * Exposes app colour resources as lazily resolved ints, each read once through the stored
 * Application on first access and cached from then on. init must run before any colour is read.
 */
package com.allafen.util.view

import android.app.Application
import com.allafen.R
import unnamed.getColorCompat

object Palette {
	@JvmStatic
	val black by lazy { context.resources.getColorCompat(R.color.black) }
	@JvmStatic
	val WHITISH by lazy { context.resources.getColorCompat(R.color.v2_off_white) }
	@JvmStatic
	val WHITE by lazy { context.resources.getColorCompat(R.color.white) }
	@JvmStatic
	val hintGrey by lazy { context.resources.getColorCompat(R.color.hint_grey) }
	private val TRANS_GREY by lazy { context.resources.getColorCompat(R.color.background_grey_bottom) }
	@JvmStatic
	val purple by lazy { context.resources.getColorCompat(R.color.purple) }
	@JvmStatic
	val V2_PURPLE by lazy { context.resources.getColorCompat(R.color.v2_purple) }
	@JvmStatic
	val errorRed by lazy { context.resources.getColorCompat(R.color.error_red) }

	/**
	 * Reading a colour before init throws UninitializedPropertyAccessException here.
	 */
	private lateinit var context: Application

	fun init(context: Application) {
		this.context = context
	}
}
