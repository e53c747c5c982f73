package unnamed

import android.app.Application
import android.content.Context
import android.widget.ImageView
import com.allafen.network.ServerAddress
import com.bumptech.glide.Glide

/** Loads remote images into views through Glide. */
object ImageLoader {
    fun init(app: Application) {
        Glide.get(app)
    }

    /** The backend gives pictures as host-relative addresses; they are read from the media host. */
    fun load(context: Context, url: String?, view: ImageView) {
        Glide.with(context).load(url?.let { ServerAddress.resolve("https://media-host.example$it") }).into(view)
    }
}
