package com.ralmelin.tasks.data.model

/**
 * level orders the priorities: a larger level is more urgent. Room stores the name.
 */
enum class Priority(val level: Int) {
    LOW(1), NORMAL(2), HIGH(3);

    companion object {
        /** Unknown text reads back as NORMAL. */
        fun fromString(value: String): Priority = entries.firstOrNull { it.name == value } ?: NORMAL
    }
}
