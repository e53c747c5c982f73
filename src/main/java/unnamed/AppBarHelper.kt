package unnamed

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout

/** Gives a screen's own app bar the up arrow that its toolbar's navigation click answers. */
class AppBarHelper(activity: Activity, appBarRoot: AppBarLayout, toolbar: Toolbar) {
    init {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
    }
}
