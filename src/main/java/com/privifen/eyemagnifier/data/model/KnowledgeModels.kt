/*
 * Plain data for the knowledge guide: each category holds an ordered list of titled text items.
 */
package com.privifen.eyemagnifier.data.model

/** A topic of the knowledge guide and its points. */
data class KnowledgeCategory(val title: String, val items: List<KnowledgeItem>)

data class KnowledgeItem(val title: String, val content: String)
