package unnamed

/** The mentions in a comment: words that start with @ or +. */
object MentionParser {
    private val mention = Regex("(?<=^|\\s)[@+](\\S+)")

    /** The text and the e-mails that it mentions, in order. */
    fun parse(text: String): Pair<String, List<String>> =
        text to mention.findAll(text).map { it.groupValues[1] }.toList()
}
