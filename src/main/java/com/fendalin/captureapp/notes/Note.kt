/*
 * Holds one note as a mutable record and converts it to and from a string-keyed map, and the
 * companion also builds new notes from a template key. fromJsonMap is the lenient reader: it
 * rejects only a missing or blank id and fills every other field with a default. toJsonMap writes
 * every field back under the same keys, so its output reads back into an equal note except for
 * trimming and blank-to-null normalisation.
 */
package com.fendalin.captureapp.notes

/**
 * Only id and createdAt are fixed; every other property is a var, so editing a Note changes its
 * data-class equals and hashCode while it sits in a hash-based collection.
 */
data class Note(
    val id: String,
    var title: String,
    var body: String,
    var category: String,
    val createdAt: String,
    var updatedAt: String,
    var remoteId: String? = null,
    var typeId: String? = "note",
    var statusId: String? = "draft",
    var tags: List<String> = emptyList(),
    var pinned: Boolean = false,
    var template: String? = null,
    var color: String? = null,
    var isSynced: Boolean = false,
    var agentComsSent: Boolean = false,
    var agentComsItemId: String? = null,
    var agentComsSource: String? = null
) {
    /**
     * Reader and writer share these keys, so renaming one changes the stored format in both
     * directions.
     */
    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_BODY = "body"
        private const val KEY_CATEGORY = "category"
        private const val KEY_CREATED_AT = "createdAt"
        private const val KEY_UPDATED_AT = "updatedAt"
        private const val KEY_REMOTE_ID = "remoteId"
        private const val KEY_TYPE_ID = "typeId"
        private const val KEY_STATUS_ID = "statusId"
        private const val KEY_TAGS = "tags"
        private const val KEY_PINNED = "pinned"
        private const val KEY_TEMPLATE = "template"
        private const val KEY_COLOR = "color"
        private const val KEY_IS_SYNCED = "isSynced"
        private const val KEY_AGENT_COMS_SENT = "agentComsSent"
        private const val KEY_AGENT_COMS_ITEM_ID = "agentComsItemId"
        private const val KEY_AGENT_COMS_SOURCE = "agentComsSource"

        /**
         * Values of the wrong type count as absent because of as?; for example pinned given as the
         * string "true" reads as false. tags accept a list, from which non-strings are dropped, or
         * a comma string, so "a, ,b" becomes [a, b]. title and category are trimmed, but body is
         * not.
         */
        fun fromJsonMap(map: Map<String, Any?>): Note? {
            val id = map[KEY_ID] as? String ?: return null
            // A whitespace-only id returns null instead of producing a note keyed by blanks.
            if (id.isBlank()) return null
            return Note(
                id = id.trim(),
                title = (map[KEY_TITLE] as? String ?: "").trim(),
                body = map[KEY_BODY] as? String ?: "",
                category = (map[KEY_CATEGORY] as? String ?: "").trim(),
                createdAt = map[KEY_CREATED_AT] as? String ?: "",
                updatedAt = map[KEY_UPDATED_AT] as? String ?: "",
                remoteId = (map[KEY_REMOTE_ID] as? String)?.takeIf { it.isNotBlank() },
                typeId = (map[KEY_TYPE_ID] as? String)?.takeIf { it.isNotBlank() } ?: "note",
                statusId = (map[KEY_STATUS_ID] as? String)?.takeIf { it.isNotBlank() } ?: "draft",
                tags = (map[KEY_TAGS] as? List<*>)?.filterIsInstance<String>()
                    ?: (map[KEY_TAGS] as? String)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                    ?: emptyList(),
                pinned = map[KEY_PINNED] as? Boolean ?: false,
                template = (map[KEY_TEMPLATE] as? String)?.takeIf { it.isNotBlank() },
                color = (map[KEY_COLOR] as? String)?.takeIf { it.isNotBlank() },
                isSynced = map[KEY_IS_SYNCED] as? Boolean ?: false,
                agentComsSent = map[KEY_AGENT_COMS_SENT] as? Boolean ?: false,
                agentComsItemId = (map[KEY_AGENT_COMS_ITEM_ID] as? String)?.takeIf { it.isNotBlank() },
                agentComsSource = (map[KEY_AGENT_COMS_SOURCE] as? String)?.takeIf { it.isNotBlank() }
            )
        }

        /**
         * The category comes from the key: "site_visit" becomes "Site visit", and only the first
         * character is uppercased. An unknown key such as "foo" gives category "Foo" with an empty
         * title and body, and a null key gives "Uncategorized".
         */
        fun fromTemplate(templateKey: String?, now: String, id: String): Note {
            val (title, body) = when (templateKey) {
                "daily_log" -> Pair("Daily Work Log", "Start time:\nEnd time:\nTasks completed:\nIssues:\nNotes:")
                "site_visit" -> Pair("Site Visit Report", "Site:\nDate:\nIssues found:\nActions taken:\nNext steps:")
                "punch_list" -> Pair("Punch List", "Location:\n□ \n□ \n□ \n□ ")
                "quick_note" -> Pair("", "")
                else -> Pair("", "")
            }
            // createdAt and updatedAt share the same instant, and remoteId stays null with
            // isSynced false, so the new note counts as unsynced.
            return Note(
                id = id,
                title = title,
                body = body,
                category = templateKey?.replace("_", " ")?.replaceFirstChar { it.uppercase() } ?: "Uncategorized",
                createdAt = now,
                updatedAt = now,
                template = templateKey
            )
        }
    }

    /**
     * Null optionals are written as null values rather than omitted, and tags stay a List.
     */
    fun toJsonMap(): Map<String, Any?> = mapOf(
        KEY_ID to id,
        KEY_TITLE to title,
        KEY_BODY to body,
        KEY_CATEGORY to category,
        KEY_CREATED_AT to createdAt,
        KEY_UPDATED_AT to updatedAt,
        KEY_REMOTE_ID to remoteId,
        KEY_TYPE_ID to typeId,
        KEY_STATUS_ID to statusId,
        KEY_TAGS to tags,
        KEY_PINNED to pinned,
        KEY_TEMPLATE to template,
        KEY_COLOR to color,
        KEY_IS_SYNCED to isSynced,
        KEY_AGENT_COMS_SENT to agentComsSent,
        KEY_AGENT_COMS_ITEM_ID to agentComsItemId,
        KEY_AGENT_COMS_SOURCE to agentComsSource
    )
}
