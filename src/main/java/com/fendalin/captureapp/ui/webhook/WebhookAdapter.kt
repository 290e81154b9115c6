/*
 * A RecyclerView adapter that shows captured requests, one row per entry. Each row holds the
 * method coloured by verb, the path with its query, the time and the client IP, and tapping it
 * passes that entry to onClick. Rows are appended one at a time by addEntry, which caps the list
 * at 100 like the server, or replaced wholesale by update. The adapter keeps its own list, apart
 * from the server's store.
 */
package com.fendalin.captureapp.ui.webhook

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R

private const val TAG  = "WebhookAdapter"
private const val MAX  = 100

class WebhookAdapter(
    private val onClick: (WebhookEntry) -> Unit
) : RecyclerView.Adapter<WebhookAdapter.VH>() {

    /**
     * Kotlin's ArrayDeque, not java.util's, so onBindViewHolder can read rows by index.
     */
    private val items = ArrayDeque<WebhookEntry>(MAX)

    fun addEntry(e: WebhookEntry) {
        // The oldest row is removed and reported before the insert, so reported positions stay
        // consistent: at 100 rows the list drops to 99 and the new row lands at index 99.
        if (items.size >= MAX) { items.removeFirst(); notifyItemRemoved(0) }
        items.addLast(e)
        notifyItemInserted(items.size - 1)
    }

    fun clear() { items.clear(); notifyDataSetChanged() }
    fun update(list: List<WebhookEntry>) { items.clear(); items.addAll(list); notifyDataSetChanged() }

    /**
     * Inflation errors are logged and rethrown, because the method must return a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = try {
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_webhook_entry, parent, false))
    } catch (e: Exception) { Log.e(TAG, "create: ${e.message}", e); throw e }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val e = items[position]
            holder.method.text = e.method
            // Each colour comes from a theme attribute, with the fixed ARGB value used when the
            // attribute does not resolve. Upper-casing lets "post" match POST, and PUT and PATCH
            // share one colour.
            holder.method.setTextColor(
                when (e.method.uppercase()) {
                    "POST"   -> MaterialColors.getColor(holder.itemView, R.attr.fttColorSuccess, 0xFF4CAF50.toInt())
                    "PUT"    -> MaterialColors.getColor(holder.itemView, com.google.android.material.R.attr.colorSecondary, 0xFFFF9800.toInt())
                    "PATCH"  -> MaterialColors.getColor(holder.itemView, com.google.android.material.R.attr.colorSecondary, 0xFFFF9800.toInt())
                    "DELETE" -> MaterialColors.getColor(holder.itemView, com.google.android.material.R.attr.colorError, 0xFFF44336.toInt())
                    else     -> MaterialColors.getColor(holder.itemView, com.google.android.material.R.attr.colorOnSurface, 0xFFFFFFFF.toInt())
                }
            )
            // For example, path "/hook" with query "a=1" shows "/hook?a=1".
            holder.path.text  = if (e.queryString.isNotEmpty()) "${e.path}?${e.queryString}" else e.path
            holder.time.text  = e.timestamp
            holder.ip.text    = e.remoteIp
            // The listener holds the entry bound here, and rebinding the holder replaces it.
            holder.itemView.setOnClickListener { onClick(e) }
        } catch (e: Exception) { Log.e(TAG, "bind: ${e.message}", e) }
    }

    override fun getItemCount() = items.size

    /**
     * Looks up the four text views once per holder, so binding does not search the layout again.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val method: TextView = view.findViewById(R.id.webhookItemMethod)
        val path:   TextView = view.findViewById(R.id.webhookItemPath)
        val time:   TextView = view.findViewById(R.id.webhookItemTime)
        val ip:     TextView = view.findViewById(R.id.webhookItemIp)
    }
}
