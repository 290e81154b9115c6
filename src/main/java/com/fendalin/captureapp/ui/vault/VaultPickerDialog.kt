/*
 * Opens a searchable dialog of vault entries for another screen and hands the tapped entry back
 * through a callback. show first checks the lock: when a PIN is set and the vault is not unlocked,
 * opening the picker is deferred to the unlock sheet's success callback. Otherwise the picker
 * opens at once. showPicker reads all entries once, then every change to the search text reruns
 * filter over that fixed list, refills PickerAdapter and toggles the empty message. A tap closes
 * the dialog and then calls onSelected.
 */
package com.fendalin.captureapp.ui.vault

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.databinding.DialogVaultPickerBinding

/**
 * Private to this file, so it does not clash with the same-named TAG in VaultPinSheet's file.
 */
private const val TAG = "VaultPickerDialog"

/**
 * Lets another screen fill its fields from a vault entry: a searchable list of entries, and a
 * tap hands the chosen entry to the caller and closes the dialog. A locked vault asks for the PIN
 * first.
 */
object VaultPickerDialog {

    fun show(activity: Activity, onSelected: (VaultEntry) -> Unit) {
        try {
            // Same test as VaultActivity.isLocked: a set PIN plus the shared unlocked flag being
            // false.
            if (VaultPinManager.isPinSet(activity) && !VaultPinManager.isUnlocked) {
                VaultPinSheet.showUnlock(activity, "Unlock the vault to fill in credentials.") {
                    showPicker(activity, onSelected)
                }
                // Returning here means the picker opens only after a correct PIN. Closing the
                // unlock sheet opens nothing and never calls onSelected.
                return
            }
            showPicker(activity, onSelected)
        } catch (e: Exception) {
            Log.e(TAG, "show: ${e.message}", e)
            Toast.makeText(activity, "Vault unavailable: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Case-insensitive match of the query against label, category and credential type; a blank
     * query keeps every entry.
     */
    fun filter(entries: List<VaultEntry>, query: String): List<VaultEntry> {
        // Example: "  wifi " is trimmed to "wifi" and matches an entry in category "WiFi". Field
        // values and the PIN are never searched.
        val q = query.trim()
        if (q.isEmpty()) return entries
        return entries.filter {
            it.label.contains(q, ignoreCase = true) ||
                it.category.contains(q, ignoreCase = true) ||
                it.credentialType.contains(q, ignoreCase = true)
        }
    }

    private fun showPicker(activity: Activity, onSelected: (VaultEntry) -> Unit) {
        // Read once when the dialog opens; later vault changes do not appear until it is opened
        // again.
        val entries = VaultRepository(activity).getAll()
        val b = DialogVaultPickerBinding.inflate(LayoutInflater.from(activity))
        // Stays null until show() returns below; rows can only be tapped after that, so dismiss
        // finds the dialog.
        var dialog: AlertDialog? = null
        val adapter = PickerAdapter { entry ->
            dialog?.dismiss()
            onSelected(entry)
        }
        b.vaultPickerRecycler.layoutManager = LinearLayoutManager(activity)
        b.vaultPickerRecycler.adapter = adapter
        // The message is chosen once, since a vault that starts empty stays empty in this dialog.
        b.vaultPickerEmptyText.text = if (entries.isEmpty()) "The vault is empty." else "No matching entries."

        fun apply(query: String) {
            val shown = filter(entries, query)
            adapter.update(shown)
            b.vaultPickerEmptyText.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        }
        b.vaultPickerSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = apply(s?.toString().orEmpty())
        })
        // The first pass, with no query, fills the list with every entry and sets whether the
        // empty text shows.
        apply("")

        dialog = AlertDialog.Builder(activity)
            .setTitle("Pick from Vault")
            .setView(b.root)
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** One row per entry: label, then type and category. */
    private class PickerAdapter(
        private val onPick: (VaultEntry) -> Unit,
    ) : RecyclerView.Adapter<PickerAdapter.VH>() {

        private val items = mutableListOf<VaultEntry>()

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            // simple_list_item_2 supplies text1 and text2; the !! turns a missing view into an
            // immediate exception.
            val title: TextView = view.findViewById(android.R.id.text1)!!
            val subtitle: TextView = view.findViewById(android.R.id.text2)!!
        }

        fun update(list: List<VaultEntry>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val entry = items[position]
            holder.title.text = entry.label
            holder.subtitle.text = "${entry.credentialType} · ${entry.category}"
            // Rebound on every bind, so a recycled row picks the entry it now shows.
            holder.itemView.setOnClickListener { onPick(entry) }
        }

        override fun getItemCount(): Int = items.size
    }
}
