package tools

/** A toolbox entry: its icon, name, the action key its click passes on, and a line about it. */
data class ToolItem(val iconRes: Int, val title: String, val action: String, val description: String)
