/*
 * Stores tasks through the given DAO or, when none is passed, in an in-memory map keyed by id, and
 * each method picks its branch by checking dao. The extension functions at the end convert between
 * Task and TaskEntity for the DAO path.
 */
package com.fendalin.taskmanager.data

class TaskRepository(
    private val dao: TaskDao? = null
) {
    private val tasks = mutableMapOf<String, Task>()

    fun list(): List<Task> = dao?.getAll()?.map { it.toDomain() } ?: tasks.values.sortedBy { it.createdAt }
    fun get(id: String): Task? = dao?.getById(id)?.toDomain() ?: tasks[id]
    fun create(task: Task): Task {
        if (dao != null) { dao.insert(task.toEntity()) } else { tasks[task.id] = task }
        return task
    }
    fun update(task: Task): Task? {
        if (dao != null) {
            val stored = dao.getById(task.id)
            // An existing row keeps its priority, project, creation time and order index, and
            // updatedAt is set to now; an unknown id gets the toEntity defaults.
            val entity = if (stored == null) task.toEntity() else TaskEntity(task.id, task.title, task.description, task.status.name, priority = stored.priority, projectId = stored.projectId, dueDate = task.dueDate, createdAt = stored.createdAt, updatedAt = System.currentTimeMillis(), orderIndex = stored.orderIndex)
            dao.update(entity); return dao.getById(task.id)?.toDomain()
        }
        // An unknown id returns null here rather than being inserted.
        val existing = tasks[task.id] ?: return null
        existing.title = task.title
        existing.description = task.description
        existing.status = task.status
        existing.dueDate = task.dueDate
        return existing
    }
    fun delete(id: String): Boolean {
        return if (dao != null) { dao.deleteById(id); true } else { tasks.remove(id) != null }
    }
    fun clear() { if (dao == null) tasks.clear() }
}

// Entity mapping
fun TaskEntity.toDomain() = Task(id, title, description, Task.Status.valueOf(status), dueDate, createdAt)
fun Task.toEntity() = TaskEntity(id, title, description, status.name, priority = 0, projectId = null, dueDate = dueDate, createdAt = createdAt, updatedAt = createdAt, orderIndex = 0)
