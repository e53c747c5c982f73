/*
 * Colour lookup through ResourcesCompat, with no theme, on every API level.
 */
package unnamed

import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

fun Resources.getColorCompat(@ColorRes id: Int): Int = ResourcesCompat.getColor(this, id, null)
