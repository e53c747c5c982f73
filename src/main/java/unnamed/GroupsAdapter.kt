package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.allafen.model.remote.GroupModel

/**
 * The groups offered by a group field (an AutoCompleteTextView), filtered by what is typed. Typing a
 * group's whole name selects it; text that no group's name holds is invalid; no text clears the choice.
 * The group with id 0 is shown as [allLabel].
 */
class GroupsAdapter(
    private val context: Context,
    private val groups: List<GroupModel>,
    private val allLabel: String,
    private var selectedId: Long,
    private val listener: Callbacks.Listener
) : BaseAdapter(), Filterable {

    object Callbacks {
        interface Listener {
            fun onGroupSelected(groupModel: GroupModel)
            fun onGroupCleared()
            fun onGroupInvalid()
        }
    }

    private var shown: List<GroupModel> = groups

    fun setSelectedGroupId(id: Long) {
        selectedId = id
    }

    private fun label(group: GroupModel) = if (group.id == 0L) allLabel else group.name

    override fun getCount() = shown.size

    override fun getItem(position: Int): GroupModel = shown[position]

    override fun getItemId(position: Int) = shown[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = label(shown[position])
        // A group picked from the list is selected, as its whole name typed is.
        view.setOnClickListener { listener.onGroupSelected(getItem(position)) }
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString()?.trim().orEmpty()
            val matches = groups.filter { label(it).contains(text, ignoreCase = true) }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            shown = results.values as List<GroupModel>
            notifyDataSetChanged()
            val text = constraint?.toString()?.trim().orEmpty()
            val exact = groups.firstOrNull { label(it).equals(text, ignoreCase = true) }
            when {
                text.isEmpty() -> listener.onGroupCleared()
                exact != null -> if (exact.id != selectedId) listener.onGroupSelected(exact)
                shown.isEmpty() -> listener.onGroupInvalid()
            }
        }

        override fun convertResultToString(resultValue: Any?): CharSequence = label(resultValue as GroupModel)
    }
}
