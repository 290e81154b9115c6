package com.fendalin.captureapp.offline

import android.content.Context
import com.fendalin.captureapp.tasks.PendingTaskSyncRepository

/** Ids of notes saved locally that still wait to be sent to the notes API. */
class PendingSyncRepository(context: Context) : PendingTaskSyncRepository(context, "pending_note_sync.json")
