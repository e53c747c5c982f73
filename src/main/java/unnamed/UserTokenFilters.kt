package unnamed

import android.text.Html
import com.allafen.model.remote.UserSearchModel
import com.teamwork.autocomplete.filter.HandleTokenFilter

/** Users whose e-mail holds what follows the handle; a chosen one becomes the handle and the e-mail, in colour. */
abstract class UserTokenFilter(private val handleChar: Char) : HandleTokenFilter<UserSearchModel>(handleChar) {

    override fun matchesConstraint(item: UserSearchModel, keyword: CharSequence): Boolean =
        item.email.orEmpty().lowercase().contains(keyword.toString().lowercase())

    override fun toTokenString(item: UserSearchModel): CharSequence =
        Html.fromHtml("<font color='#F4B87D'>$handleChar" + item.email.orEmpty().trim() + "</font>")
}

class UserTokenFilterAt : UserTokenFilter('@')

class UserTokenFilterPlus : UserTokenFilter('+')
