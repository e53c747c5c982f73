package unnamed

import android.app.Application
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads remote images into views through Glide. */
object ImageLoader {
    fun init(app: Application) {
        Glide.get(app)
    }

    fun load(context: Context, url: String?, view: ImageView) {
        Glide.with(context).load(url).into(view)
    }
}
