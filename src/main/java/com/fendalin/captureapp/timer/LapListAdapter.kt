/*
 * Binds a stopwatch page's laps to rows, showing a number, the elapsed time, an optional
 * description and an edited marker. The adapter keeps its own copy of the list, taken at
 * construction and again in updateLaps. Changes to the caller's list therefore show only after
 * updateLaps, which redraws every row.
 */
package com.fendalin.captureapp.timer

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemTimerLapBinding

/** The events (laps) of a stopwatch page, in the order they were taken. */
class LapListAdapter(laps: List<TimerLap>) : RecyclerView.Adapter<LapListAdapter.ViewHolder>() {

    /**
     * toList makes a separate list, so later changes to the caller's list cannot alter what the
     * RecyclerView is showing.
     */
    private var laps: List<TimerLap> = laps.toList()

    class ViewHolder(val binding: ItemTimerLapBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateLaps(newLaps: List<TimerLap>) {
        laps = newLaps.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = laps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemTimerLapBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val lap = laps[position]
            // The number comes from the row position, not from the lap, so the third row reads
            // "#3" followed by the formatted elapsed time.
            holder.binding.itemLapTime.text = "#${position + 1}  ${lap.formatElapsed()}"
            holder.binding.itemLapDesc.text = lap.description
            // A blank description hides its line, so the row keeps no empty gap.
            holder.binding.itemLapDesc.visibility = if (lap.description.isBlank()) View.GONE else View.VISIBLE
            holder.binding.itemLapEdited.visibility = if (lap.isEdited) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            // A row that fails to bind is logged and left as it was, so the other rows still bind.
            Log.e("LapListAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("LapListAdapter", "onBindViewHolder: ${e.message}")
        }
    }
}
