/*
 * Binds user suggestions for the autocomplete list, using the simple item layout.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.view.View
import com.allafen.R
import com.allafen.model.remote.UserSearchModel
import com.teamwork.autocomplete.util.SpannableUtils
import com.teamwork.autocomplete.view.AutoCompleteViewBinder
import com.teamwork.autocomplete.view.AutoCompleteViewHolder
import com.teamwork.autocomplete.view.SimpleItemViewBinder

/** A suggested user in a mention's list: the e-mail, the typed part in bold. */
class UserViewBinder : AutoCompleteViewBinder<UserSearchModel> {

    /**
     * The id comes from the e-mail's hash, so users with the same e-mail get the same id, and all
     * users without an e-mail share one id.
     */
    override fun getItemId(item: UserSearchModel): Long = item.email.orEmpty().hashCode().toLong()

    override fun getViewHolder(view: View): AutoCompleteViewHolder = SimpleItemViewBinder.SimpleItemViewHolder(view)

    override fun bindData(holder: AutoCompleteViewHolder, data: UserSearchModel, keyword: CharSequence?) {
        val email = data.email.orEmpty()
        // With a keyword, SpannableUtils bolds the typed part inside the e-mail; without one, the
        // plain e-mail is shown.
        val name = if (keyword == null) email else SpannableStringBuilder().append(SpannableUtils.setBoldSubText(email, keyword))
        (holder as SimpleItemViewBinder.SimpleItemViewHolder).textView.text = name
    }

    /**
     * The layout must hold the view that SimpleItemViewHolder expects, since bindData casts to
     * that holder.
     */
    override fun getItemLayoutId(): Int = R.layout.simple_item
}
