package com.fendalin.captureapp.data.local

import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrchestratorDaoTest {

    @Test
    fun observeRequestsWithNullProjectReturnsAllElseOnlyThatProject() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        try {
            val dao = db.orchestratorDao()
            dao.insertProjects(listOf(ProjectEntity("p1", "One"), ProjectEntity("p2", "Two")))
            dao.insertRequests(listOf(
                RequestEntity("r1", "p1", "a", "open", "note", "low", "2024-01-01"),
                RequestEntity("r2", "p2", "b", "open", "note", "low", "2024-01-02"),
                RequestEntity("r3", "p1", "c", "open", "note", "low", "2024-01-03"),
            ))
            assertEquals(listOf("r3", "r2", "r1"), dao.observeRequests(null).first().map { it.requestId })
            assertEquals(listOf("r3", "r1"), dao.observeRequests("p1").first().map { it.requestId })
        } finally {
            db.close()
        }
    }
}
