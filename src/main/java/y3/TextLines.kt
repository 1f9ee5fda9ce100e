package y3

/** The text's non-blank lines, trimmed. */
fun splitLines(text: String): List<String> = text.lines().map { it.trim() }.filter { it.isNotEmpty() }

/** The text cut to maxLength characters, with "…" marking a cut. */
fun truncate(maxLength: Int, text: String): String =
    if (text.length <= maxLength) text else text.take(maxLength) + "…"
