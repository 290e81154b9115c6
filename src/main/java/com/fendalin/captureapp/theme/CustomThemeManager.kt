package com.fendalin.captureapp.theme

import android.content.Context
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * This internal constant is visible to every file in this package.
 */
internal const val TAG = "CustomThemeManager"

internal const val CUSTOM_THEMES_INDEX = "custom_themes_index.json"

/**
 * Relative to filesDir.
 */
internal const val CUSTOM_THEMES_DIR = "themes/custom"

/**
 * Обёртка для хранения и загрузки пользовательских тем.
 *
 * Список тем хранится в JSON-файле внутри getFilesDir() – одним файлом-индексом.
 *
 * Файл индекса: filesDir/custom_themes_index.json
 *   Массив JSON-объектов, каждый – одна пользовательская тема.
 *
 * Потокобезопасность: вызывай из фонового потока (например Dispatchers.IO) -
 * операции синхронны и могут блокировать.
 */
class CustomThemeManager(private val context: Context) {

    /**
     * Each access creates this directory if it is missing. The index file itself sits directly in
     * filesDir, not under this directory.
     */
    private val customDir: File
        get() = File(context.filesDir, CUSTOM_THEMES_DIR).also { it.mkdirs() }

    private val indexFile: File
        get() = File(context.filesDir, CUSTOM_THEMES_INDEX)

    // ── Чтение ────────────────────────────────────────────────────────────────

    /**
     * Возвращает все сохранённые пользовательские темы. Пустой список при любой ошибке или
     * отсутствии файла – никогда не бросает исключений.
     */
    fun getAllCustomThemes(): List<CustomTheme> {
        return try {
            readIndex()
        } catch (e: Exception) {
            // A malformed index is reported here and then read as empty.
            android.util.Log.e(TAG, "getAllCustomThemes failed: ${e.message}", e)
            AppLogger.error(TAG, "getAllCustomThemes: ${e.message}")
            emptyList()
        }
    }

    // ── Запись ────────────────────────────────────────────────────────────────

    /**
     * Сохраняет [theme] в индекс (вставка или замена по ID). Возвращает true при успехе.
     */
    fun saveCustomTheme(theme: CustomTheme): Boolean {
        return try {
            // This reads the whole list and writes it back. If the index could not be read,
            // nothing is written and false is returned.
            val current = readIndex().toMutableList()
            val index   = current.indexOfFirst { it.id == theme.id }
            // A replaced theme keeps its position. A new theme goes to the end.
            if (index >= 0) current[index] = theme else current.add(theme)
            persistIndex(current)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "saveCustomTheme failed: ${e.message}", e)
            AppLogger.error(TAG, "saveCustomTheme: ${e.message}")
            false
        }
    }

    /**
     * Удаляет пользовательскую тему по [id]. Возвращает true, если индекс без этой темы
     * удалось записать.
     */
    fun deleteCustomTheme(id: String): Boolean {
        return try {
            // An unknown id still rewrites the file and returns true.
            val remaining = readIndex().filter { it.id != id }
            persistIndex(remaining)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "deleteCustomTheme failed: ${e.message}", e)
            AppLogger.error(TAG, "deleteCustomTheme: ${e.message}")
            false
        }
    }

    // ── Генерация цветовой карты ─────────────────────────────────────────────

    /**
     * Генерирует ARGB-карту color_role → Int для [theme]. Роли, выведенные из четырёх цветов:
     *
     *   "bg", "refresh"        ← primaryColor
     *   "surface"              ← surfaceColor
     *   "text", "text_muted"   ← onSurfaceColor
     *   "accent"               ← accentColor
     *
     * Цвета, которые не удалось разобрать, в карту не попадают.
     */
    fun toColorMap(theme: CustomTheme): Map<String, Int> {
        val colorMap = mutableMapOf<String, Int>()

        fun put(hex: String, vararg roles: String) {
            // An unparsable colour skips all of its roles, so callers must handle missing keys.
            val color = parseHex(hex) ?: return
            roles.forEach { colorMap[it] = color }
        }

        put(theme.primaryColor,   "bg", "refresh")
        put(theme.surfaceColor,   "surface")
        put(theme.onSurfaceColor, "text", "text_muted")
        put(theme.accentColor,    "accent")

        return colorMap
    }

    /**
     * Генерирует уникальный ID (UUID v4, лишён дефисов, нижний регистр).
     * Пример: "550e8400e29b41d4a716446655440000"
     */
    fun generateId(): String =
        UUID.randomUUID().toString().replace("-", "")

    // ── Приватные помощники ──────────────────────────────────────────────────

    private fun readIndex(): List<CustomTheme> {
        // This return leaves the whole function.
        if (!indexFile.exists()) return emptyList()
        val raw = indexFile.readText(Charsets.UTF_8).trim()
        if (raw.isEmpty()) return emptyList()

        val array = JSONArray(raw)
        return (0 until array.length()).mapNotNull { i ->
            val obj = array.optJSONObject(i) ?: return@mapNotNull null
            // Entries without an id are dropped. Missing colour or name fields get the
            // defaults in themeFromJson.
            themeFromJson(obj)
        }
    }

    private fun persistIndex(themes: List<CustomTheme>): Boolean {
        return try {
            val array = JSONArray()
            themes.forEach { theme ->
                array.put(JSONObject().apply {
                    put("id",             theme.id)
                    put("name",           theme.name)
                    put("primaryColor",   theme.primaryColor)
                    put("surfaceColor",   theme.surfaceColor)
                    put("onSurfaceColor", theme.onSurfaceColor)
                    put("accentColor",    theme.accentColor)
                })
            }
            // This overwrites the entire file with the full list. persistIndex catches its own
            // errors and returns false.
            indexFile.writeText(array.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            android.util.Log.e(TAG, "persistIndex failed: ${e.message}", e)
            false
        }
    }

    private fun themeFromJson(obj: JSONObject): CustomTheme? {
        val id = obj.optString("id", "").trim()
        // A blank id makes the entry unaddressable by save or delete, so it is skipped.
        if (id.isEmpty()) return null
        return CustomTheme(
            id             = id,
            name           = obj.optString("name", "Unnamed Theme"),
            primaryColor   = obj.optString("primaryColor",   "#1A73E8"),
            surfaceColor   = obj.optString("surfaceColor",   "#1E1E1E"),
            onSurfaceColor = obj.optString("onSurfaceColor", "#FFFFFF"),
            accentColor    = obj.optString("accentColor",    "#FF6D00")
        )
    }

    companion object {
        /**
         * Парсит HTML-цвет вида "#RRGGBB" или "RRGGBB" в ARGB-Int. Возвращает null, если
         * формат неверен.
         */
        fun parseHex(hex: String): Int? {
            // A "#" is added only when absent. For example, "1A73E8" becomes "#1A73E8" and parses
            // to 0xFF1A73E8, with full alpha for six digits.
            val clean = hex.trim().let { if (it.startsWith("#")) it else "#$it" }
            return try {
                android.graphics.Color.parseColor(clean)
            } catch (_: Exception) {
                // Any parse failure becomes null instead of an exception.
                null
            }
        }
    }
}
