package com.fendalin.captureapp.ui.workercontrol

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.data.remote.WorkerDto
import com.fendalin.captureapp.databinding.ItemWorkerControlBinding

/**
 * One card per worker with its command buttons. A button hands the worker and its action to
 * onAction; the step id is always null here, since go_to_step asks for it in a dialog.
 */
class WorkerControlAdapter(
    workers: List<WorkerDto>,
    private val onAction: (WorkerDto, String, String?) -> Unit,
) : RecyclerView.Adapter<WorkerControlAdapter.VH>() {

    private val items = workers.toMutableList()

    inner class VH(val binding: ItemWorkerControlBinding) : RecyclerView.ViewHolder(binding.root)

    /** Replaces every row with the given workers. */
    fun update(list: List<WorkerDto>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemWorkerControlBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val w = items[position]
            val b = holder.binding
            b.workerIdText.text = w.workerId
            b.workerStatusText.text = w.status
            b.workerExtraText.text = w.extra.orEmpty()
            b.workerExtraText.visibility = if (w.extra.isNullOrBlank()) View.GONE else View.VISIBLE
            // Listeners are set on every bind so a recycled card acts on the worker it now shows.
            val buttons = listOf(
                b.workerBtnStart to ACTION_START,
                b.workerBtnStop to ACTION_STOP,
                b.workerBtnPause to ACTION_PAUSE,
                b.workerBtnResume to ACTION_RESUME,
                b.workerBtnRestart to ACTION_RESTART,
                b.workerBtnKill to ACTION_KILL,
                b.workerBtnGoStep to ACTION_GO_TO_STEP,
                b.workerBtnRotate to ACTION_ROTATE_TOKEN,
                b.workerBtnStartMouse to ACTION_START_MOUSE,
                b.workerBtnStopMouse to ACTION_STOP_MOUSE,
            )
            buttons.forEach { (button, action) -> button.setOnClickListener { onAction(w, action, null) } }
        } catch (e: Exception) {
            Log.e("WorkerControlAdapter", "bind: ${e.message}", e)
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        const val ACTION_START = "start"
        const val ACTION_STOP = "stop"
        const val ACTION_PAUSE = "pause"
        const val ACTION_RESUME = "resume"
        const val ACTION_RESTART = "restart"
        const val ACTION_KILL = "kill"
        const val ACTION_GO_TO_STEP = "go_to_step"
        const val ACTION_ROTATE_TOKEN = "rotate_token"
        const val ACTION_START_MOUSE = "start_mouse"
        const val ACTION_STOP_MOUSE = "stop_mouse"
    }
}
