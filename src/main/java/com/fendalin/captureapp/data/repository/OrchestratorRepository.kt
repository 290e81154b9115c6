/*
 * Sits between the local database and the orchestrator API client. Project and request lists are
 * read from the database as flows. The sync methods fetch from the API and overwrite the cached
 * rows, so observers see new data once a sync completes. Create, detail, approve and reject calls
 * go straight to the API and return its result for the caller to inspect.
 */
package com.fendalin.captureapp.data.repository

import com.fendalin.captureapp.data.local.AppDatabase
import com.fendalin.captureapp.data.local.OrchestratorDao
import com.fendalin.captureapp.data.local.ProjectEntity
import com.fendalin.captureapp.data.local.RequestEntity
import com.fendalin.captureapp.data.remote.OrchestratorApiClient
import com.fendalin.captureapp.data.remote.OrchestratorResult
import com.fendalin.captureapp.data.remote.RequestDetailDto
import kotlinx.coroutines.flow.Flow

class OrchestratorRepository(
    private val db: AppDatabase,
    private val api: OrchestratorApiClient
) {
    /**
     * The DAO is taken once from the database at construction and is shared by every read and
     * sync.
     */
    private val dao: OrchestratorDao = db.orchestratorDao()

    fun observeProjects(): Flow<List<ProjectEntity>> = dao.observeProjects()

    fun observeRequests(projectId: String?): Flow<List<RequestEntity>> = dao.observeRequests(projectId)

    suspend fun syncProjects() {
        // On success the cached projects are deleted and replaced by the fetched list mapped to
        // entities. On error a RuntimeException carrying the message and code is thrown before
        // anything is deleted, so the cache keeps its old rows.
        when (val result = api.getProjects()) {
            is OrchestratorResult.Success -> {
                dao.deleteAllProjects()
                val entities = result.data.map { p ->
                    ProjectEntity(
                        projectId = p.projectId,
                        displayName = p.displayName
                    )
                }
                dao.insertProjects(entities)
            }
            is OrchestratorResult.Error -> throw RuntimeException("${result.message} (${result.code})")
        }
    }

    suspend fun syncRequests(projectId: String?) {
        // The second argument is always null here. Errors are thrown the same way as in
        // syncProjects.
        when (val result = api.getRequests(projectId, null)) {
            is OrchestratorResult.Success -> {
                // Clears the whole request cache, whatever projectId was passed, and then inserts
                // the fetched rows.
                dao.deleteAllRequests()
                val entities = result.data.map { r ->
                    RequestEntity(
                        requestId = r.requestId,
                        projectId = r.projectId,
                        title = r.title,
                        status = r.status,
                        requestType = r.requestType,
                        priority = r.priority,
                        createdAt = r.createdAt
                    )
                }
                dao.insertRequests(entities)
            }
            is OrchestratorResult.Error -> throw RuntimeException("${result.message} (${result.code})")
        }
    }

    suspend fun createRequest(
        projectId: String?,
        title: String?,
        description: String?,
        requestType: String?,
        priority: String?
    ): OrchestratorResult<String> = api.createRequest(projectId, title, description, requestType, priority)

    suspend fun createProject(projectId: String?, displayName: String?): OrchestratorResult<String> =
        api.createProject(projectId, displayName)

    /**
     * A null id reaches the API as an empty string. The other calls pass their nullable values
     * through unchanged.
     */
    suspend fun getRequestDetail(requestId: String?): OrchestratorResult<RequestDetailDto> = api.getRequestDetail(requestId.orEmpty())

    suspend fun approveRequest(requestId: String?): OrchestratorResult<Unit> = api.approveRequest(requestId)

    suspend fun rejectRequest(requestId: String?, feedback: String?): OrchestratorResult<Unit> = api.rejectRequest(requestId, feedback)
}
