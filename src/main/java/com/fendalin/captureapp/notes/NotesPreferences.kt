/*
 * Stores the app's note, Quick Note and agent settings in one private SharedPreferences file,
 * exposing each setting as a property whose getter reads a key with a fallback default and whose
 * setter writes it with apply(). Setters normalise what they store: strings for URLs and IDs are
 * trimmed, sizes are clamped to fixed ranges, and the save mode and input mode are mapped onto
 * their known constants. The save mode is derived from another setting, because its default and
 * saveRemote both depend on whether an API token is stored. Instances keep no values of their own,
 * so every read goes to the preferences.
 */
package com.fendalin.captureapp.notes

import android.content.Context
import android.content.SharedPreferences

/**
 * Every key below lives in this one file. Renaming a key string strands the value already stored
 * under the old name, and the getter then falls back to its default.
 */
private const val PREFS_NAME = "notes_prefs"
private const val KEY_API_TOKEN = "api_token"
private const val KEY_NOTES_BASE_URL = "notes_base_url"
private const val KEY_SAVE_MODE = "save_mode"

/**
 * These are the only values the saveMode setter writes. Any other string is stored as
 * SAVE_MODE_BOTH.
 */
const val SAVE_MODE_LOCAL_ONLY = "local_only"
const val SAVE_MODE_REMOTE_ONLY = "remote_only"
const val SAVE_MODE_BOTH = "both"
/**
 * These are the bounds for noteInputHeightDp, applied on both read and write. For example, 500
 * becomes 400 and 50 becomes 80. The default of 120 already lies inside the range.
 */
const val NOTE_INPUT_HEIGHT_DP_MIN = 80
const val NOTE_INPUT_HEIGHT_DP_MAX = 400
const val NOTE_INPUT_HEIGHT_DP_DEFAULT = 120
/**
 * The setter does not round heights to this step, so a value such as 130 is kept as 130.
 */
const val NOTE_INPUT_HEIGHT_DP_STEP = 24

/**
 * These are the Quick Note draft and layout keys. The draft keys are the ones cleared together by
 * clearQuickNoteDraft.
 */
private const val KEY_NOTE_INPUT_HEIGHT_DP = "note_input_height_dp"
private const val KEY_QUICK_NOTE_DRAFT_TITLE = "quick_note_draft_title"
private const val KEY_QUICK_NOTE_DRAFT_BODY = "quick_note_draft_body"
private const val KEY_QUICK_NOTE_DRAFT_TAGS = "quick_note_draft_tags"
private const val KEY_QUICK_NOTE_DRAFT_IS_ISSUE = "quick_note_draft_is_issue"
private const val KEY_QUICK_NOTE_CLEAR_ON_SAVE = "quick_note_clear_on_save"
private const val KEY_QUICK_NOTE_DRAFT_PERSISTENCE = "quick_note_draft_persistence"
private const val KEY_QUICK_NOTE_PADDING_DP = "quick_note_padding_dp"
private const val KEY_QUICK_NOTE_CLEAR_BUTTON_ENABLED = "quick_note_clear_button_enabled"

/**
 * These are the general Agent Coms destination keys. Quick Add and Quick Note each keep their own
 * project, parent task and subtask keys further down.
 */
private const val KEY_AGENT_COMS_URL = "agent_coms_url"
private const val KEY_AGENT_COMS_PROJECT_ID = "agent_coms_project_id"
private const val KEY_AGENT_COMS_AUTO_SEND = "agent_coms_auto_send"

/**
 * Among these flags, only the quick-add and quick-note options read as true when unset. The others
 * read as false.
 */
private const val KEY_AGENT_COMS_ENABLED = "agent_coms_enabled"
private const val KEY_AGENT_COMS_IMAGES_ENABLED = "agent_coms_images_enabled"
private const val KEY_AGENT_COMS_PARENT_TASK_ID = "agent_coms_parent_task_id"
private const val KEY_AGENT_COMS_CREATE_AS_SUBTASK = "agent_coms_create_as_subtask"
private const val KEY_AGENT_TAB_ENABLED = "agent_tab_enabled"
private const val KEY_AGENT_COMS_ASK_DESTINATION = "agent_coms_ask_destination"
private const val KEY_AGENT_COMS_QUICK_ADD_ENABLED = "agent_coms_quick_add_enabled"
private const val KEY_AGENT_COMS_QUICK_NOTE_ENABLED = "agent_coms_quick_note_enabled"

/**
 * An unset ID reads as an empty string, and IDs are trimmed before they are stored.
 */
private const val KEY_AGENT_COMS_QUICK_ADD_PROJECT_ID = "agent_coms_quick_add_project_id"
private const val KEY_AGENT_COMS_QUICK_ADD_PARENT_TASK_ID = "agent_coms_quick_add_parent_task_id"
private const val KEY_AGENT_COMS_QUICK_ADD_CREATE_AS_SUBTASK = "agent_coms_quick_add_create_as_subtask"
private const val KEY_AGENT_COMS_QUICK_NOTE_PROJECT_ID = "agent_coms_quick_note_project_id"
private const val KEY_AGENT_COMS_QUICK_NOTE_PARENT_TASK_ID = "agent_coms_quick_note_parent_task_id"
private const val KEY_AGENT_COMS_QUICK_NOTE_CREATE_AS_SUBTASK = "agent_coms_quick_note_create_as_subtask"

private const val KEY_NOTES_CARDS_EXPAND_ALL = "notes_cards_expand_all"
private const val KEY_QUICK_NOTE_SELECT_ALL_ENABLED = "quick_note_select_all_enabled"
private const val KEY_QUICK_NOTE_COPY_ENABLED = "quick_note_copy_enabled"
private const val KEY_QUICK_NOTE_SAVE_NEW_ENABLED = "quick_note_save_new_enabled"

/**
 * The input mode is stored as one of the INPUT_MODE_* strings, and the speech-to-text options are
 * plain booleans.
 */
private const val KEY_QUICK_NOTE_DEFAULT_INPUT_MODE = "quick_note_default_input_mode"
private const val KEY_QUICK_NOTE_STT_TIMESTAMP = "quick_note_stt_timestamp"
private const val KEY_QUICK_NOTE_STT_CONTINUOUS = "quick_note_stt_continuous"

private const val KEY_QUICK_NOTE_STT_PTT = "quick_note_stt_ptt"
private const val KEY_QUICK_NOTE_SCROLLBAR_ENABLED = "quick_note_scrollbar_enabled"

/**
 * These are the values for quickNoteDefaultInputMode. The setter stores INPUT_MODE_TYPE for any
 * string other than INPUT_MODE_SPEECH.
 */
const val INPUT_MODE_TYPE = "type"
const val INPUT_MODE_SPEECH = "speech"

/**
 * The constructor only opens the preferences file, and every property below reads and writes it
 * directly.
 */
class NotesPreferences(context: Context) {
    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A stored value that is blank reads back as null, so "" and "   " both count as no token. The
     * setter trims, so " abc " is stored as "abc", and setting null clears the key.
     */
    var apiToken: String?
        get() = prefs.getString(KEY_API_TOKEN, null)?.takeIf { it.isNotBlank() }
        set(token) = prefs.edit().putString(KEY_API_TOKEN, token?.trim()).apply()

    /**
     * This follows the same rules as apiToken: blank reads as null and the value is trimmed on
     * write.
     */
    var notesBaseUrl: String?
        get() = prefs.getString(KEY_NOTES_BASE_URL, null)?.takeIf { it.isNotBlank() }
        set(url) = prefs.edit().putString(KEY_NOTES_BASE_URL, url?.trim()).apply()

    /**
     * With a token the default is to save both locally and remotely. Without one it is local only.
     */
    fun getDefaultSaveMode(hasToken: Boolean): String =
        if (hasToken) SAVE_MODE_BOTH else SAVE_MODE_LOCAL_ONLY

    /**
     * A stored mode is returned as it is, whatever the token state. Until a mode is first written,
     * the default is recomputed on every read, so storing a token switches an unset mode from
     * local_only to both.
     */
    var saveMode: String
        get() {
            val stored = prefs.getString(KEY_SAVE_MODE, null)
            // This uses the apiToken getter, so a blank stored token counts as missing here.
            return stored ?: getDefaultSaveMode(apiToken != null)
        }
        set(mode) {
            // Unknown strings are coerced rather than rejected. For example, "remote" is saved as
            // "both".
            val valid = when (mode) {
                SAVE_MODE_LOCAL_ONLY, SAVE_MODE_REMOTE_ONLY, SAVE_MODE_BOTH -> mode
                else -> SAVE_MODE_BOTH
            }
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so an immediate read sees the new mode.
            prefs.edit().putString(KEY_SAVE_MODE, valid).apply()
        }

    /**
     * This is true for local_only and both, and false for remote_only.
     */
    fun saveLocal(): Boolean {
        val mode = saveMode
        return mode == SAVE_MODE_LOCAL_ONLY || mode == SAVE_MODE_BOTH
    }

    /**
     * Remote saving needs both a mode that includes remote and a stored token.
     */
    fun saveRemote(): Boolean {
        val mode = saveMode
        val wantsRemote = mode == SAVE_MODE_REMOTE_ONLY || mode == SAVE_MODE_BOTH
        // For example, with mode both and no token, saveLocal is true and saveRemote is false, so
        // a note is kept only on the device.
        return wantsRemote && !apiToken.isNullOrBlank()
    }

    /** Note input box height in dp, clamped to NOTE_INPUT_HEIGHT_DP_MIN..NOTE_INPUT_HEIGHT_DP_MAX. */
    var noteInputHeightDp: Int
        get() = prefs.getInt(KEY_NOTE_INPUT_HEIGHT_DP, NOTE_INPUT_HEIGHT_DP_DEFAULT).coerceIn(NOTE_INPUT_HEIGHT_DP_MIN, NOTE_INPUT_HEIGHT_DP_MAX)
        set(dp) = prefs.edit().putInt(KEY_NOTE_INPUT_HEIGHT_DP, dp.coerceIn(NOTE_INPUT_HEIGHT_DP_MIN, NOTE_INPUT_HEIGHT_DP_MAX)).apply()

    /** Persisted draft for Quick Note. */
    var quickNoteDraftTitle: String
        get() = prefs.getString(KEY_QUICK_NOTE_DRAFT_TITLE, "") ?: ""
        set(v) = prefs.edit().putString(KEY_QUICK_NOTE_DRAFT_TITLE, v).apply()

    /**
     * Draft strings are stored without trimming, so leading and trailing whitespace the user typed
     * survives.
     */
    var quickNoteDraftBody: String
        get() = prefs.getString(KEY_QUICK_NOTE_DRAFT_BODY, "") ?: ""
        set(v) = prefs.edit().putString(KEY_QUICK_NOTE_DRAFT_BODY, v).apply()

    /**
     * Tags are held as one raw string, exactly as given, with no parsing here.
     */
    var quickNoteDraftTags: String
        get() = prefs.getString(KEY_QUICK_NOTE_DRAFT_TAGS, "") ?: ""
        set(v) = prefs.edit().putString(KEY_QUICK_NOTE_DRAFT_TAGS, v).apply()

    /**
     * This defaults to false, the same value clearQuickNoteDraft writes.
     */
    var quickNoteDraftIsIssue: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_DRAFT_IS_ISSUE, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_DRAFT_IS_ISSUE, v).apply()

    /**
     * This removes the three draft strings so they read back as empty, and writes false for the
     * issue flag, which reads the same as an absent key.
     */
    fun clearQuickNoteDraft() {
        // All four changes go into one editor, so they are committed together by a single apply.
        prefs.edit()
            .remove(KEY_QUICK_NOTE_DRAFT_TITLE)
            .remove(KEY_QUICK_NOTE_DRAFT_BODY)
            .remove(KEY_QUICK_NOTE_DRAFT_TAGS)
            .putBoolean(KEY_QUICK_NOTE_DRAFT_IS_ISSUE, false)
            .apply()
    }

    /** Whether to clear the Quick Note draft after saving a note (default true = clear). */
    var quickNoteClearOnSave: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_CLEAR_ON_SAVE, true)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_CLEAR_ON_SAVE, v).apply()

    /** Whether Quick Note persists the typed draft (default true). */
    var quickNoteDraftPersistence: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_DRAFT_PERSISTENCE, true)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_DRAFT_PERSISTENCE, v).apply()

    /** Internal padding for Quick Note (0–32 dp). */
    var quickNotePaddingDp: Int
        get() = prefs.getInt(KEY_QUICK_NOTE_PADDING_DP, 0).coerceIn(0, 32)
        set(dp) = prefs.edit().putInt(KEY_QUICK_NOTE_PADDING_DP, dp.coerceIn(0, 32)).apply()

    /** Whether to show the clear-draft button in Quick Note (default false). */
    var quickNoteClearButtonEnabled: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_CLEAR_BUTTON_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_CLEAR_BUTTON_ENABLED, v).apply()

    /** Agent Coms: agent API URL. */
    var agentComsUrl: String
        get() = prefs.getString(KEY_AGENT_COMS_URL, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_URL, v.trim()).apply()

    /** Agent Coms: project ID. */
    var agentComsProjectId: String
        get() = prefs.getString(KEY_AGENT_COMS_PROJECT_ID, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_PROJECT_ID, v.trim()).apply()

    /** Agent Coms: automatically send content (default false). */
    var agentComsAutoSend: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_AUTO_SEND, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_AUTO_SEND, v).apply()

    /** Whether the Agent Coms feature is enabled (default false). */
    var agentComsEnabled: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_ENABLED, v).apply()

    /** Whether images are sent to the Agent Coms API (default false). */
    var agentComsImagesEnabled: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_IMAGES_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_IMAGES_ENABLED, v).apply()

    /** Agent Coms: parent task ID for subtasks. */
    var agentComsParentTaskId: String
        get() = prefs.getString(KEY_AGENT_COMS_PARENT_TASK_ID, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_PARENT_TASK_ID, v.trim()).apply()

    /** Agent Coms: Create as subtask (uses parent task). */
    var agentComsCreateAsSubtask: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_CREATE_AS_SUBTASK, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_CREATE_AS_SUBTASK, v).apply()

    /** Whether the Agent tab is enabled (default false). */
    var agentTabEnabled: Boolean
        get() = prefs.getBoolean(KEY_AGENT_TAB_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_TAB_ENABLED, v).apply()

    /** Whether to ask for the task creation destination (default false). */
    var agentComsAskDestination: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_ASK_DESTINATION, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_ASK_DESTINATION, v).apply()

    /** Whether the Agent Coms quick-add option is enabled (default true). */
    var agentComsQuickAddEnabled: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_QUICK_ADD_ENABLED, true)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_QUICK_ADD_ENABLED, v).apply()

    /** Whether the Agent Coms quick-note option is enabled (default true). */
    var agentComsQuickNoteEnabled: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_QUICK_NOTE_ENABLED, true)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_QUICK_NOTE_ENABLED, v).apply()

    /** Quick Add: saved project ID. */
    var agentComsQuickAddProjectId: String
        get() = prefs.getString(KEY_AGENT_COMS_QUICK_ADD_PROJECT_ID, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_QUICK_ADD_PROJECT_ID, v.trim()).apply()

    /** Quick Add: saved parent task ID. */
    var agentComsQuickAddParentTaskId: String
        get() = prefs.getString(KEY_AGENT_COMS_QUICK_ADD_PARENT_TASK_ID, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_QUICK_ADD_PARENT_TASK_ID, v.trim()).apply()

    /** Quick Add: Create as subtask toggle. */
    var agentComsQuickAddCreateAsSubtask: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_QUICK_ADD_CREATE_AS_SUBTASK, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_QUICK_ADD_CREATE_AS_SUBTASK, v).apply()

    /** Quick Note: saved project ID. */
    var agentComsQuickNoteProjectId: String
        get() = prefs.getString(KEY_AGENT_COMS_QUICK_NOTE_PROJECT_ID, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_QUICK_NOTE_PROJECT_ID, v.trim()).apply()

    /** Quick Note: saved parent task ID. */
    var agentComsQuickNoteParentTaskId: String
        get() = prefs.getString(KEY_AGENT_COMS_QUICK_NOTE_PARENT_TASK_ID, "") ?: ""
        set(v) = prefs.edit().putString(KEY_AGENT_COMS_QUICK_NOTE_PARENT_TASK_ID, v.trim()).apply()

    /** Quick Note: Create as subtask toggle. */
    var agentComsQuickNoteCreateAsSubtask: Boolean
        get() = prefs.getBoolean(KEY_AGENT_COMS_QUICK_NOTE_CREATE_AS_SUBTASK, false)
        set(v) = prefs.edit().putBoolean(KEY_AGENT_COMS_QUICK_NOTE_CREATE_AS_SUBTASK, v).apply()

    /** Whether Notes cards are expanded by default. */
    var notesCardsExpandAll: Boolean
        get() = prefs.getBoolean(KEY_NOTES_CARDS_EXPAND_ALL, false)
        set(v) = prefs.edit().putBoolean(KEY_NOTES_CARDS_EXPAND_ALL, v).apply()

    /** Whether quick note has select all enabled */
    var quickNoteSelectAllEnabled: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_SELECT_ALL_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_SELECT_ALL_ENABLED, v).apply()

    /** Whether quick note has copy enabled */
    var quickNoteCopyEnabled: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_COPY_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_COPY_ENABLED, v).apply()

    /** Whether quick note has save-new enabled */
    var quickNoteSaveNewEnabled: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_SAVE_NEW_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_SAVE_NEW_ENABLED, v).apply()

    /** Default input mode for quick note: INPUT_MODE_TYPE or INPUT_MODE_SPEECH (default: type). */
    var quickNoteDefaultInputMode: String
        get() = prefs.getString(KEY_QUICK_NOTE_DEFAULT_INPUT_MODE, INPUT_MODE_TYPE) ?: INPUT_MODE_TYPE
        set(mode) = prefs.edit().putString(
            KEY_QUICK_NOTE_DEFAULT_INPUT_MODE,
            if (mode == INPUT_MODE_SPEECH) INPUT_MODE_SPEECH else INPUT_MODE_TYPE
        ).apply()

    /** Whether speech-to-text adds timestamps (default false). */
    var quickNoteSttTimestamp: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_STT_TIMESTAMP, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_STT_TIMESTAMP, v).apply()

    /** Whether speech-to-text records continuously (default false). */
    var quickNoteSttContinuous: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_STT_CONTINUOUS, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_STT_CONTINUOUS, v).apply()

    /** Whether speech-to-text uses push-to-talk (default false). */
    var quickNoteSttPtt: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_STT_PTT, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_STT_PTT, v).apply()

    /** Whether quick note shows the text scrollbar (default false). */
    var quickNoteScrollbarEnabled: Boolean
        get() = prefs.getBoolean(KEY_QUICK_NOTE_SCROLLBAR_ENABLED, false)
        set(v) = prefs.edit().putBoolean(KEY_QUICK_NOTE_SCROLLBAR_ENABLED, v).apply()
}
