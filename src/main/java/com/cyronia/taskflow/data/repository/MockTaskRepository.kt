/*
 * Holds tasks, projects, comments, the staff list and the signed-in user in state flows. Each flow
 * is loaded from a key-value cache, or from built-in sample data when the cache is unusable. Local
 * changes replace the whole collection in its flow and then write it back to the cache, so stream
 * collectors see each new snapshot. Portal sync runs in a background coroutine scope: creating a
 * task posts it, updating a numeric-id task sends a diff, and startup launches a staff refresh and
 * a task pull whose failures are swallowed. The top-level helpers decide task ownership by email,
 * merge a directory entry into the signed-in user and find a user's phone.
 */
package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.data.storage.KeyValueStorage
import com.cyronia.taskflow.data.storage.StorageRegistry
import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskComment
import com.cyronia.taskflow.domain.models.TaskStatus
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.ProjectRepository
import com.cyronia.taskflow.domain.repository.TaskRepository
import com.cyronia.taskflow.domain.repository.UserRepository
import com.cyronia.taskflow.util.normalizeIsraeliPhoneNumber
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.random.Random

// Server base addresses are read on every call: system property, then environment, then the school's host.
private val SCHOOL_API_BASE: String
    get() = System.getProperty("taskflow.portal.url") ?: System.getenv("TASKFLOW_PORTAL_URL") ?: "https://portal.school.example"
/**
 * Used only by refreshStaffDirectory, and resolved in the same property, then environment, then
 * default order as the portal base.
 */
private val SCHOOL_HELPDESK_BASE: String
    get() = System.getProperty("taskflow.helpdesk.url") ?: System.getenv("TASKFLOW_HELPDESK_URL") ?: "https://helpdesk.school.example"

/**
 * Matching trims and lowercases both sides and checks the assigned-to email, the creator email and
 * each assignee, so a target of " A@B " matches an assigned_to_email of "a@b".
 */
fun SchoolApiTaskDto.belongsToUser(email: String): Boolean {
    val target = email.trim().lowercase()
    // Without this guard, a blank target would match DTOs whose email fields are also blank after
    // trimming.
    if (target.isEmpty()) return false
    if (assigned_to_email?.trim()?.lowercase() == target) return true
    if (created_by_email?.trim()?.lowercase() == target) return true
    return assignees.any { user ->
        user.email?.trim()?.lowercase() == target
    }
}

/**
 * Merges the directory entry whose email matches the current user's, ignoring case; with no match
 * the user comes back unchanged.
 */
fun resolveSignedInUser(current: User, directory: List<User>): User {
    val match = directory.firstOrNull { it.email.equals(current.email, ignoreCase = true) } ?: return current
    val localPart = current.email.substringBefore("@")
    // A directory name equal to the email's local part counts as a placeholder: for user@host with
    // directory name "USER" the current name is kept, while a real display name replaces it.
    val name = match.name.takeIf { it.isNotBlank() && !it.equals(localPart, ignoreCase = true) } ?: current.name
    // Role falls back when blank, phone when null or blank, and avatar only when null; email and
    // all other fields keep the current values.
    return current.copy(
        name = name,
        role = match.role.ifBlank { current.role },
        phone = match.phone?.ifBlank { null } ?: current.phone,
        avatarUrl = match.avatarUrl ?: current.avatarUrl,
    )
}

/** Returns the user's normalized profile phone, falling back to the staff phone lookup. */
suspend fun UserRepository.resolveUserPhone(user: User?): String? {
    if (user == null) return null
    // A profile phone that normalizes wins; when it is absent or does not normalize, the staff
    // directory is searched by email and then by name.
    normalizeIsraeliPhoneNumber(user.phone)?.let { return it }
    return resolveStaffPhone(email = user.email, name = user.name)
}

/**
 * Task, project and user repository backed by a local key-value cache, with
 * best-effort sync against the school portal's REST API.
 */
class MockTaskRepository(
    private val storage: KeyValueStorage = StorageRegistry.defaultStorage
) : TaskRepository, ProjectRepository, UserRepository {

    /**
     * Shared by the cache and the HTTP client: unknown keys are ignored, loose JSON is accepted,
     * defaults are written out, and coerceInputValues turns nulls or unknown enum values into the
     * property default where one exists.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = false
        encodeDefaults = true
        coerceInputValues = true
    }

    /**
     * Decodes response bodies with the same Json settings, so portal DTOs tolerate extra fields.
     */
    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }
    }

    /**
     * Background sync jobs run here; callers that trigger them get their result before the request
     * finishes and never see its failures.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Email of the signed-in account; used as a fallback identity when no
     * cached user is available.
     */
    private val signedInEmail = "itai@school.example"

    /**
     * Reads the live holder on each access, so it reflects refinements from refreshStaffDirectory;
     * the default lists that read it are declared after the holder so it is initialized by then.
     */
    val currentUser: User get() = _currentUserFlow.value

    // Live holder of the signed-in user, refreshed when the staff directory resolves it.
    private val _currentUserFlow = MutableStateFlow(loadCurrentUser())
    fun getCurrentUserFlow(): Flow<User> = _currentUserFlow.asStateFlow()

    /**
     * Captures the current user as it stood at construction, followed by fixed sample staff; the
     * sample tasks index into this list, so reordering it changes their assignees.
     */
    private val defaultTeamMembers = listOf(
        currentUser,
        User("itai@school.example", "איתי (מנהל)", "admin", "050-0000001"),
        User("ruth.shamir@school.example", "רות שמיר (רכזת שכבה)", "coordinator", "050-0000002"),
        User("gil.barak@school.example", "גיל ברק (מורה למתמטיקה)", "teacher", "050-0000003"),
        User("noa.tal@school.example", "נועה טל (רכזת פדגוגית)", "coordinator", "050-0000004"),
        User("ido.it@school.example", "עידו (מחשוב ותקשוב)", "technician", "050-0000005")
    )

    private val defaultProjects = listOf(
        Project(
            id = "proj_1",
            name = "יום פתוח והיערכות מגמות",
            description = "אירוע הצגת מגמות הלימוד להורי התלמידים",
            color = "#006194",
            icon = "school"
        ),
        Project(
            id = "proj_2",
            name = "טקס פתיחת שנת לימודים",
            description = "הפקת הטקס המרכזי וחלוקת תפקידים",
            color = "#D97706",
            icon = "campaign"
        ),
        Project(
            id = "proj_3",
            name = "מסע ישראלי שכבת י\"א",
            description = "אישורי יציאה, הסעות ותיאום אתרים",
            color = "#16A34A",
            icon = "explore"
        )
    )

    /**
     * Seeded only when the task cache is blank, undecodable or empty; the tasks reuse project ids,
     * colours and team members from the lists above.
     */
    private val defaultTasks = listOf(
        Task(
            id = "task_1",
            projectId = "proj_1",
            projectName = "יום פתוח והיערכות מגמות",
            projectColor = "#006194",
            title = "הכנת מצגות מגמה לערב פתוח",
            description = "לרכז מכל המורים את קובצי המצגת של כל מגמה, לעדכן עיצוב אחיד ולהעלות למסכי בית הספר.",
            createdByEmail = "itai@school.example",
            createdByName = "איתי (מנהל)",
            assignees = listOf(currentUser, defaultTeamMembers[3]),
            status = TaskStatus.IN_PROGRESS,
            priority = Priority.URGENT,
            dueDateIso = "2026-10-15T18:00:00",
            subtasks = listOf(
                SubTask("st_1", "איסוף מצגת מדעי המחשב ורובוטיקה", isCompleted = true, assignee = defaultTeamMembers[1], dueDateIso = "2026-10-10T14:00:00"),
                SubTask("st_2", "איסוף מצגת ביולוגיה ורפואה", isCompleted = true, assignee = currentUser, dueDateIso = "2026-10-11T12:00:00"),
                SubTask("st_3", "איסוף מצגת תיאטרון ואמנות", isCompleted = false, assignee = defaultTeamMembers[2], dueDateIso = "2026-10-12T16:00:00"),
                SubTask("st_4", "בדיקת תצוגה במסכי הפורטל הבית-ספרי", isCompleted = false, assignee = defaultTeamMembers[3], dueDateIso = "2026-10-14T10:00:00")
            ),
            commentCount = 2,
            linkedGoogleDocUrl = "https://docs.google.com/document/d/1BxiMVs0XRA5nFMdKvBdBZjgmUUqptlbs74OgvE2upms/edit",
        ),
        Task(
            id = "task_2",
            projectId = "proj_1",
            projectName = "יום פתוח והיערכות מגמות",
            projectColor = "#006194",
            title = "תיאום כיבוד קל ושולחנות קבלה",
            description = "הזמנת מגשי אירוח וסידור 4 עמדות קבלה בכניסה לחטיבה העליונה.",
            createdByEmail = "ruth.shamir@school.example",
            createdByName = "רות שמיר",
            assignees = listOf(defaultTeamMembers[2]),
            status = TaskStatus.TODO,
            priority = Priority.NORMAL,
            dueDateIso = "2026-10-16T16:00:00",
            subtasks = listOf(
                SubTask("st_21", "בדיקת תקציב מול מזכירות", isCompleted = true, assignee = defaultTeamMembers[2], dueDateIso = "2026-10-12T10:00:00"),
                SubTask("st_22", "תיאום עם אב הבית לסידור שולחנות", isCompleted = false, assignee = defaultTeamMembers[5], dueDateIso = "2026-10-15T12:00:00")
            )
        ),
        Task(
            id = "task_3",
            projectId = "proj_3",
            projectName = "מסע ישראלי שכבת י\"א",
            projectColor = "#16A34A",
            title = "איסוף אישורי יציאה רפואיים",
            description = "לבדוק בטופס הדיגיטלי בפורטל שלכל תלמידי השכבה יש אישור הורים חתום.",
            createdByEmail = "noa.tal@school.example",
            createdByName = "נועה טל",
            assignees = listOf(currentUser),
            status = TaskStatus.TODO,
            priority = Priority.URGENT,
            dueDateIso = "2026-10-08T12:00:00",
            subtasks = listOf(
                SubTask("st_31", "שליחת תזכורת WhatsApp להורים שטרם חתמו", isCompleted = false, assignee = currentUser, dueDateIso = "2026-10-06T18:00:00"),
                SubTask("st_32", "העברת רשימה סופית לאחות בית הספר", isCompleted = false, assignee = defaultTeamMembers[4], dueDateIso = "2026-10-08T10:00:00")
            ),
            linkedGoogleDocUrl = "https://docs.google.com/spreadsheets/d/EXAMPLE_SPREADSHEET_ID/edit"
        ),
        Task(
            id = "task_4",
            projectId = null,
            title = "להכין דף הנחיות למבחן מפמ\"ר במתמטיקה",
            description = "משימה אישית: לחבר 4 שאלות לדוגמה ולהדפיס 30 עותקים.",
            createdByEmail = currentUser.email,
            createdByName = currentUser.name,
            assignees = listOf(currentUser),
            status = TaskStatus.TODO,
            priority = Priority.NORMAL,
            dueDateIso = "2026-10-05T09:00:00"
        ),
        Task(
            id = "task_5",
            projectId = "proj_2",
            projectName = "טקס פתיחת שנת לימודים",
            projectColor = "#D97706",
            title = "בדיקת מערכת הגברה ומיקרופונים ברחבה",
            description = "לוודא שהרמקולים החיצוניים עובדים תקין לקראת הטקס.",
            createdByEmail = "itai@school.example",
            createdByName = "איתי (מנהל)",
            assignees = listOf(defaultTeamMembers[5]),
            status = TaskStatus.DONE,
            priority = Priority.LOW,
            completedAt = "2026-09-29"
        )
    )

    /**
     * Sample comments keyed by task id; the two entries match the comment count given on the first
     * sample task.
     */
    private val defaultComments = mapOf(
        "task_1" to listOf(
            TaskComment("c_1", "task_1", "itai@school.example", "איתי (מנהל)", "נא לוודא שכל המצגות עולות למסך הראשי עד יום חמישי", "10:30"),
            TaskComment("c_2", "task_1", "teacher@school.example", "מורה בית ספר", "מצוין, סיימתי 3 מתוך 4 מצגות. אעלה קישור לדרייב לכאן", "11:15")
        )
    )

    /**
     * Declared after all default data because each loader falls back to it, and before the init
     * block so the launched refreshes find the flows initialized.
     */
    private val projectsFlow = MutableStateFlow(loadProjects())
    private val tasksFlow = MutableStateFlow(loadTasks())
    private val commentsFlow = MutableStateFlow(loadComments())
    private val teamMembersFlow = MutableStateFlow(loadStaff())

    /**
     * The two refreshes run concurrently in no fixed order, so the task pull may read the
     * signed-in email before or after the staff directory refines the current user.
     */
    init {
        // Auto-sync staff directory and live tasks on initialize
        coroutineScope.launch {
            try {
                refreshStaffDirectory()
            } catch (_: Exception) {
                // Silently continue on startup failure
            }
        }
        coroutineScope.launch {
            try {
                refreshTasksFromServer()
            } catch (_: Exception) {
                // Silently continue on startup failure
            }
        }
    }

    /**
     * A cached user counts only if it decodes and has a non-blank email and name; otherwise a
     * fallback is built from signedInEmail with the local part as name, role admin and no phone,
     * and that fallback is not cached.
     */
    private fun loadCurrentUser(): User {
        val cached = storage.getString("cached_current_user")
        if (!cached.isNullOrBlank()) {
            try {
                val user = json.decodeFromString<User>(cached)
                if (user.email.isNotBlank() && user.name.isNotBlank()) {
                    return user
                }
            } catch (_: Exception) {}
        }
        return User(
            email = signedInEmail,
            name = signedInEmail.substringBefore("@"),
            role = "admin",
            phone = null
        )
    }

    /**
     * Single writer for the live current-user holder. Skips redundant writes
     * and caches the new user in storage.
     */
    private fun updateCurrentUser(user: User) {
        // The flow is set before the cache write, so a failed write still leaves the new user live
        // for this run.
        if (_currentUserFlow.value == user) return
        _currentUserFlow.value = user
        try {
            storage.setString("cached_current_user", json.encodeToString(User.serializer(), user))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each loader follows the same rule: a blank, undecodable or empty cached value is replaced by
     * the defaults, which are also written back.
     */
    private fun loadProjects(): List<Project> {
        val cached = storage.getString("cached_projects")
        if (!cached.isNullOrBlank()) {
            try {
                val list = json.decodeFromString<List<Project>>(cached)
                if (list.isNotEmpty()) return list
            } catch (_: Exception) {}
        }
        persistProjects(defaultProjects)
        return defaultProjects
    }

    /**
     * Because an empty list counts as unusable, deleting every task and restarting restores the
     * sample tasks.
     */
    private fun loadTasks(): List<Task> {
        val cached = storage.getString("cached_tasks")
        if (!cached.isNullOrBlank()) {
            try {
                val list = json.decodeFromString<List<Task>>(cached)
                if (list.isNotEmpty()) return list
            } catch (_: Exception) {}
        }
        persistTasks(defaultTasks)
        return defaultTasks
    }

    private fun loadComments(): Map<String, List<TaskComment>> {
        val cached = storage.getString("cached_comments")
        if (!cached.isNullOrBlank()) {
            try {
                val map = json.decodeFromString<Map<String, List<TaskComment>>>(cached)
                if (map.isNotEmpty()) return map
            } catch (_: Exception) {}
        }
        persistComments(defaultComments)
        return defaultComments
    }

    /**
     * Also called from refreshStaffDirectory and resolveStaffPhone, so a missing staff cache there
     * writes the default staff as a side effect.
     */
    private fun loadStaff(): List<User> {
        val cached = storage.getString("cached_staff")
        if (!cached.isNullOrBlank()) {
            try {
                val list = json.decodeFromString<List<User>>(cached)
                if (list.isNotEmpty()) return list
            } catch (_: Exception) {}
        }
        persistStaff(defaultTeamMembers)
        return defaultTeamMembers
    }

    /**
     * The persist helpers serialize the full collection and overwrite its key; encode or storage
     * errors are printed and dropped, leaving the in-memory flow ahead of the cache.
     */
    private fun persistProjects(projects: List<Project>) {
        try {
            storage.setString("cached_projects", json.encodeToString(projects))
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun persistTasks(tasks: List<Task>) {
        try {
            storage.setString("cached_tasks", json.encodeToString(tasks))
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun persistComments(comments: Map<String, List<TaskComment>>) {
        try {
            storage.setString("cached_comments", json.encodeToString(comments))
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun persistStaff(staff: List<User>) {
        try {
            storage.setString("cached_staff", json.encodeToString(staff))
        } catch (e: Exception) { e.printStackTrace() }
    }

    // ---------- Tasks (TaskRepository) ----------

    override fun getTasksStream(): Flow<List<Task>> = tasksFlow.asStateFlow()

    /**
     * Returns the current snapshot without waiting for any pending server refresh.
     */
    override suspend fun getTasks(): List<Task> = tasksFlow.value

    override suspend fun getTaskById(taskId: String): Task? = tasksFlow.value.find { it.id == taskId }

    /**
     * The task is inserted locally at the front first, so callers see it at once; the returned
     * task is the input, with no portal id attached.
     */
    override suspend fun createTask(task: Task): Task {
        val current = tasksFlow.value.toMutableList()
        current.add(0, task)
        tasksFlow.value = current
        persistTasks(current)

        // Publish the newly created task to the portal in the background
        coroutineScope.launch {
            try {
                val portalUrl = "$SCHOOL_API_BASE/api/tasks"
                val statusStr = if (task.isCompleted) "done" else "todo"
                // URGENT and LOW map by name, and every other priority is sent as normal.
                val priorityStr = when (task.priority) {
                    Priority.URGENT -> "urgent"
                    Priority.LOW -> "low"
                    else -> "normal"
                }

                httpClient.request(portalUrl) {
                    method = HttpMethod.Post
                    contentType(ContentType.Application.Json)
                    headers.append("X-User-Email", currentUser.email)
                    headers.append("X-User-Role", "admin")
                    // The creator fields carry the first assignee, or null when there are none;
                    // the body is serialized by the json plugin installed on the client.
                    setBody(
                        SchoolApiTaskDto(
                            title = task.title,
                            description = task.description,
                            status = statusStr,
                            priority = priorityStr,
                            due_date = task.dueDateIso,
                            created_by_email = task.assignees.firstOrNull()?.email,
                            created_by_name = task.assignees.firstOrNull()?.name,
                            google_doc_url = task.linkedGoogleDocUrl
                        )
                    )
                }
            } catch (e: Exception) {
                // Silent fallback
            }
        }

        return task
    }

    /**
     * Pulls the portal's task list, keeps the tasks that belong to the
     * signed-in user and merges them with the local-only tasks.
     *
     * Any network / parse error leaves the existing flow untouched.
     */
    suspend fun refreshTasksFromServer(): List<Task> {
        return try {
            val portalUrl = "$SCHOOL_API_BASE/api/tasks"

            val response: HttpResponse = httpClient.request(portalUrl) {
                method = HttpMethod.Get
                headers.append("X-User-Email", currentUser.email)
                headers.append("X-User-Role", "admin")
            }
            val myEmail = currentUser.email

            // Only DTOs that belongsToUser accepts for the current email are kept; an empty result
            // leaves the local list and cache untouched.
            val serverList: List<SchoolApiTaskDto> = response.body<List<SchoolApiTaskDto>>()
                .filter { it.belongsToUser(myEmail) }
            if (serverList.isEmpty()) return tasksFlow.value

            // DTOs without an id or with a blank title are dropped.
            val serverTasks = serverList.mapNotNull { dto ->
                val id = dto.id ?: return@mapNotNull null
                if (dto.title.isNullOrBlank()) return@mapNotNull null
                val uiStatus = when (dto.status?.lowercase()) {
                    "done" -> TaskStatus.DONE
                    "in_progress" -> TaskStatus.IN_PROGRESS
                    else -> TaskStatus.TODO
                }
                val uiPriority = when (dto.priority?.lowercase()) {
                    "urgent" -> Priority.URGENT
                    "low" -> Priority.LOW
                    else -> Priority.NORMAL
                }
                // Missing creator fields fall back to the signed-in user, and a project id of 7
                // becomes "proj_7".
                Task(
                    // The numeric portal id doubles as the local id, so updates can be pushed back.
                    id = id.toString(),
                    projectId = dto.project_id?.let { "proj_$it" },
                    title = dto.title,
                    description = dto.description ?: "",
                    createdByEmail = dto.created_by_email ?: currentUser.email,
                    createdByName = dto.created_by_name ?: currentUser.name,
                    // The portal's assignee comes along, so editing the task keeps it as the first assignee.
                    assignees = listOfNotNull(dto.assigned_to_email?.let { User(it, dto.assigned_to_name ?: it.substringBefore("@")) }),
                    status = uiStatus,
                    priority = uiPriority,
                    dueDateIso = dto.due_date,
                    linkedGoogleDocUrl = dto.google_doc_url,
                    completedAt = dto.completed_at
                )
            }
            // If every DTO was dropped, no merge happens, just as with an empty server list.
            if (serverTasks.isEmpty()) return tasksFlow.value

            // Keep local tasks that the server doesn't know about.
            val serverIds = serverTasks.map { it.id }.toSet()
            // A server task replaces the local task with the same id, so unpushed local edits to
            // that task are overwritten.
            val localOnly = tasksFlow.value.filter { it.id !in serverIds }
            // Ids compare as strings in descending order: "12" comes before "100", and any "task_"
            // id comes before numeric ones because 't' sorts after the digits.
            val merged = (serverTasks + localOnly).sortedByDescending { it.id }
            tasksFlow.value = merged
            persistTasks(merged)
            merged
        } catch (e: Exception) {
            // Offline / transport: keep the existing local flow untouched.
            tasksFlow.value
        }
    }

    /**
     * An unknown id changes nothing locally and is not pushed, yet the given task is still
     * returned.
     */
    override suspend fun updateTask(task: Task): Task {
        val current = tasksFlow.value.toMutableList()
        val index = current.indexOfFirst { it.id == task.id }
        val previous = if (index != -1) current[index] else null
        if (index != -1) {
            current[index] = task
            tasksFlow.value = current
            persistTasks(current)
        }
        // Tasks with a numeric id exist on the portal; push the diff against the previous state.
        val portalId = task.id.toLongOrNull()
        if (previous != null && portalId != null) {
            // The diff is taken against the stored version captured before replacement, because
            // the flow already holds the new task.
            val payload = buildTaskUpdatePayload(previous, task)
            if (payload != "{}") {
                // Only push when something actually changed
                coroutineScope.launch { pushTaskUpdate(portalId, payload) }
            }
        }

        return task
    }

    /**
     * Sends a JSON update for a portal task. Returns true on a 2xx response,
     * false on any other status or error.
     */
    suspend fun pushTaskUpdate(serverTaskId: Long, payloadJson: String): Boolean {
        // The payload string is sent as is, and a non-2xx status returns false without throwing;
        // updateTask neither waits for nor uses the result.
        return try {
            val portalUrl = "$SCHOOL_API_BASE/api/tasks/$serverTaskId"

            val response: HttpResponse = httpClient.request(portalUrl) {
                method = HttpMethod.Put
                contentType(ContentType.Application.Json)
                headers.append("X-User-Email", currentUser.email)
                headers.append("X-User-Role", "admin")
                setBody(payloadJson)
            }
            response.status.value in 200..299
        } catch (e: Exception) {
            println("TaskFlow: failed to sync task $serverTaskId -> ${e.message}")
            false
        }
    }

    /**
     * Removes every task with this id; the flow and cache change only when something was removed,
     * and nothing is sent to the portal.
     */
    override suspend fun deleteTask(taskId: String): Boolean {
        val current = tasksFlow.value.toMutableList()
        val removed = current.removeAll { it.id == taskId }
        if (removed) {
            tasksFlow.value = current
            persistTasks(current)
        }
        return removed
    }

    override suspend fun toggleTaskCompletion(taskId: String): Task {
        val task = getTaskById(taskId) ?: throw IllegalArgumentException("Task not found: $taskId")
        val toggled = task.copy(
            status = if (task.isCompleted) TaskStatus.TODO else TaskStatus.DONE,
            completedAt = if (!task.isCompleted) "עכשיו" else null
        )
        return updateTask(toggled)
    }

    override fun getCommentsStream(taskId: String): Flow<List<TaskComment>> {
        // Re-emits whenever any task's comments change, not only this task's, and gives an empty
        // list for tasks with none.
        return commentsFlow.map { map -> map[taskId] ?: emptyList() }
    }

    /**
     * The id comes from the current time in milliseconds, and the timestamp is a fixed literal.
     */
    override suspend fun addComment(taskId: String, content: String, author: User): TaskComment {
        val newComment = TaskComment(
            id = "c_${System.currentTimeMillis()}",
            taskId = taskId,
            authorEmail = author.email,
            authorName = author.name,
            content = content,
            timestamp = "עכשיו"
        )
        val currentMap = commentsFlow.value.toMutableMap()
        val taskComments = (currentMap[taskId] ?: emptyList()).toMutableList()
        taskComments.add(newComment)
        currentMap[taskId] = taskComments
        commentsFlow.value = currentMap
        persistComments(currentMap)

        // Keep the task's comment count in sync
        val task = getTaskById(taskId)
        // The count becomes the local list size after the add, for example 3 after adding to two
        // comments; when the task is unknown, the comment is still stored.
        if (task != null) {
            updateTask(task.copy(commentCount = taskComments.size))
        }
        return newComment
    }

    /**
     * A subtask id that matches nothing leaves the list unchanged, but updateTask still runs.
     */
    override suspend fun toggleSubtask(taskId: String, subtaskId: String): Task {
        val task = getTaskById(taskId) ?: throw IllegalArgumentException("Task not found: $taskId")
        val updatedSubtasks = task.subtasks.map {
            if (it.id == subtaskId) it.copy(isCompleted = !it.isCompleted) else it
        }
        return updateTask(task.copy(subtasks = updatedSubtasks))
    }

    /**
     * Appends to the end without checking for an existing subtask with the same id.
     */
    override suspend fun addSubtask(taskId: String, subtask: SubTask): Task {
        val task = getTaskById(taskId) ?: throw IllegalArgumentException("Task not found: $taskId")
        return updateTask(task.copy(subtasks = task.subtasks + subtask))
    }

    /**
     * The id joins the time in milliseconds with a random number from 100 to 999, so ids made in
     * the same millisecond differ unless the random parts coincide.
     */
    override suspend fun addSubtask(taskId: String, title: String): Task {
        val newSubtask = SubTask(
            id = "st_${System.currentTimeMillis()}_${Random.nextInt(100, 1000)}",
            title = title
        )
        return addSubtask(taskId, newSubtask)
    }

    /**
     * Replaces by id only; a subtask whose id is not already present is not added.
     */
    override suspend fun updateSubtask(taskId: String, subtask: SubTask): Task {
        val task = getTaskById(taskId) ?: throw IllegalArgumentException("Task not found: $taskId")
        val updatedSubtasks = task.subtasks.map { if (it.id == subtask.id) subtask else it }
        return updateTask(task.copy(subtasks = updatedSubtasks))
    }

    override suspend fun deleteSubtask(taskId: String, subtaskId: String): Task {
        val task = getTaskById(taskId) ?: throw IllegalArgumentException("Task not found: $taskId")
        return updateTask(task.copy(subtasks = task.subtasks.filter { it.id != subtaskId }))
    }

    /**
     * Overwrites any earlier link and stores the URL as given.
     */
    override suspend fun linkGoogleDoc(taskId: String, docUrl: String): Task {
        val task = getTaskById(taskId) ?: throw IllegalArgumentException("Task not found: $taskId")
        return updateTask(task.copy(linkedGoogleDocUrl = docUrl))
    }

    // ---------- Projects (ProjectRepository) ----------

    override fun getProjectsStream(): Flow<List<Project>> = projectsFlow.asStateFlow()

    override suspend fun getProjects(): List<Project> = projectsFlow.value

    /**
     * Projects are appended at the end and stay local; nothing is sent to the portal.
     */
    override suspend fun createProject(project: Project): Project {
        val current = projectsFlow.value.toMutableList()
        current.add(project)
        projectsFlow.value = current
        persistProjects(current)
        return project
    }

    // ---------- Users (UserRepository) ----------

    override suspend fun getCurrentUser(): User = currentUser

    /**
     * Returns the current snapshot, which refreshStaffDirectory replaces as a whole.
     */
    override suspend fun getTeamMembers(): List<User> = teamMembersFlow.value

    val teamMembersStream: Flow<List<User>> get() = teamMembersFlow.asStateFlow()

    /**
     * Loads the staff directory from the first endpoint that returns usable
     * staff, resolves the signed-in user against it and caches the result.
     * Falls back to the cached directory when no endpoint succeeds.
     */
    override suspend fun refreshStaffDirectory(): List<User> {
        // Tried in order; the first endpoint that yields at least one staff entry with an email
        // wins, and the rest are skipped.
        val endpoints = listOf(
            "$SCHOOL_HELPDESK_BASE/api/staff",
            "$SCHOOL_HELPDESK_BASE/api/staff/teachers"
        )

        for (endpoint in endpoints) {
            try {
                val response: HttpResponse = httpClient.request(endpoint) {
                    method = HttpMethod.Get
                }
                val dto: SchoolStaffResponse = response.body()
                if (dto.staff.isEmpty()) continue

                // Entries without an email are dropped; a blank name becomes the email's local
                // part, a blank role becomes teacher and a blank phone becomes null.
                val apiStaff = dto.staff.mapNotNull { item ->
                    val email = item.email?.trim()
                    if (email.isNullOrBlank()) return@mapNotNull null
                    User(
                        email = email,
                        name = item.name?.takeIf { it.isNotBlank() } ?: email.substringBefore("@"),
                        role = item.role?.takeIf { it.isNotBlank() } ?: "teacher",
                        phone = item.phone?.takeIf { it.isNotBlank() },
                        avatarUrl = item.avatarUrl
                    )
                }
                if (apiStaff.isEmpty()) continue

                // The signed-in user is refined first, so the merged list below starts with the
                // updated value.
                updateCurrentUser(resolveSignedInUser(currentUser, apiStaff))
                // The current user leads, and entries whose email is already present, in any case,
                // are skipped: with current x@h, the staff list [X@h, y@h, Y@h] yields [current,
                // y@h].
                val merged = mutableListOf(currentUser)
                for (staff in apiStaff) {
                    val exists = merged.any { it.email.equals(staff.email, ignoreCase = true) }
                    if (!exists) merged.add(staff)
                }
                teamMembersFlow.value = merged
                persistStaff(merged)
                return merged
            } catch (e: Exception) {
                continue
            }
        }

        // When every endpoint fails, the cached list is reloaded, and the defaults are seeded if
        // the cache is unusable.
        val cached = loadStaff()
        teamMembersFlow.value = cached
        return cached
    }

    /**
     * Lookup order is exact email ignoring case, then exact name ignoring case, then containment;
     * the first match in directory order wins. For example, a query of "Math" matches an entry
     * named "Math Teacher" only at the containment step.
     */
    override suspend fun resolveStaffPhone(email: String?, name: String?): String? {
        if (email.isNullOrBlank() && name.isNullOrBlank()) return null
        // The live list is preferred, and loadStaff is used only when it is empty.
        val directory = if (teamMembersFlow.value.isNotEmpty()) teamMembersFlow.value else loadStaff()

        var found = if (!email.isNullOrBlank()) {
            directory.find { it.email.equals(email.trim(), ignoreCase = true) }
        } else null

        if (found == null && !name.isNullOrBlank()) {
            found = directory.find { it.name.equals(name.trim(), ignoreCase = true) }
            if (found == null) {
                // Containment runs both ways, so a longer query such as "Math Teacher A" also
                // matches an entry named "Math Teacher".
                found = directory.find {
                    it.name.contains(name.trim(), ignoreCase = true) ||
                    name.trim().contains(it.name, ignoreCase = true)
                }
            }
        }

        // A found entry without a phone, or whose phone does not normalize, gives null; otherwise
        // the normalized form is returned.
        return found?.phone?.takeIf { it.isNotBlank() }?.let { normalizeIsraeliPhoneNumber(it) }
    }
}
