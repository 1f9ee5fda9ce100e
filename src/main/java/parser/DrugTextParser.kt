/*
 * For "Aspirin, 1 tab" the name is Aspirin. Lines without a comma give empty text and are skipped,
 * and with no such line the name is null.
 */
package parser

/**
 * Reads a drug list as the reader expects it: each drug line is "name, item, item", so the name
 * is the text before the first ASCII comma of the first line that has one.
 */
object DrugTextParser {
    class ParsedDrug(val name: String?)

    fun parse(text: String): ParsedDrug =
        ParsedDrug(text.lines().map { it.substringBefore(',', "").trim() }.firstOrNull { it.isNotEmpty() })
}
