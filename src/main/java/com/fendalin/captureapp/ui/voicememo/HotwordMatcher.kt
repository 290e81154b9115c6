package com.fendalin.captureapp.ui.voicememo

/**
 * Turns what the recognizer heard into voice memo commands. Saying the hotword arms it: text after
 * the hotword in the same utterance, or else the next utterance, is a transcription. The save
 * phrase asks to save the transcript and start a new one; the stop word ends listening. Matching
 * ignores case.
 */
class HotwordMatcher(
    hotword: String,
    saveHotword: String? = null,
    stopWord: String? = null
) {
    sealed class Event {
        data class Transcript(val text: String) : Event()
        object SaveAndNew : Event()
        object Stop : Event()
    }

    private val hotword = hotword.trim()
    private val saveHotword = saveHotword?.trim().orEmpty()
    private val stopWord = stopWord?.trim().orEmpty()

    /** True after the hotword was heard alone, until the next utterance is taken as a transcript. */
    var armed: Boolean = false
        private set

    fun onUtterance(heard: String): List<Event> {
        val text = heard.trim()
        if (text.isEmpty()) return emptyList()
        if (stopWord.isNotEmpty() && text.contains(stopWord, ignoreCase = true)) {
            armed = false
            return listOf(Event.Stop)
        }
        if (saveHotword.isNotEmpty()) {
            val i = text.indexOf(saveHotword, ignoreCase = true)
            if (i >= 0) {
                val before = afterHotword(text.substring(0, i)) ?: if (armed) clean(text.substring(0, i)) else ""
                armed = false
                return listOfNotNull(before.takeIf { it.isNotEmpty() }?.let { Event.Transcript(it) }, Event.SaveAndNew)
            }
        }
        afterHotword(text)?.let { rest ->
            if (rest.isEmpty()) {
                armed = true
                return emptyList()
            }
            armed = false
            return listOf(Event.Transcript(rest))
        }
        if (armed) {
            armed = false
            return listOf(Event.Transcript(text))
        }
        return emptyList()
    }

    /** The text following the hotword, cleaned, or null when the hotword is not in [text]. */
    private fun afterHotword(text: String): String? {
        if (hotword.isEmpty()) return null
        val i = text.indexOf(hotword, ignoreCase = true)
        if (i < 0) return null
        return clean(text.substring(i + hotword.length))
    }

    private fun clean(s: String): String = s.trim().trimStart(',', '.', ':', ';', '-', '!', '?').trim()
}
