/*
 * Starts a Python stub server once per class on a free local port and points every repository
 * built here at it through two system properties. The stub stays up for all tests. Each test
 * builds a fresh repository over empty in-memory storage, so only the stub's data carries over
 * between tests. Background sends are checked by polling the stub's task list over HTTP and
 * decoding it as portal DTOs.
 */
package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.data.storage.InMemoryStorage
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.User
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URL

/**
 * Runs the repository against stubs/school_servers.py, the stand-in for the portal and helpdesk servers.
 */
class MockTaskRepositoryServerTest {

    companion object {
        private lateinit var stub: Process
        private var port = 0
        private val stubUrl get() = "http://127.0.0.1:$port"

        /**
         * Binds port zero so the system picks a free port, then closes the socket and returns that
         * number.
         */
        private fun freePort() = ServerSocket(0).use { it.localPort }

        @JvmStatic
        @BeforeClass
        fun startStub() {
            port = freePort()
            stub = ProcessBuilder("python3", "stubs/school_servers.py", port.toString())
                .directory(File(System.getProperty("user.dir")))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            // Wait until the stub accepts connections.
            val deadline = System.currentTimeMillis() + 10_000
            // Each pass opens and closes a connection. A failure means the stub isn't listening
            // yet, so it retries every 100 ms for up to ten seconds before the check throws.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline) { "stub did not start on port $port" }
                Thread.sleep(100)
            }
        }

        @JvmStatic
        @AfterClass
        fun stopStub() {
            stub.destroy()
            stub.waitFor()
            // The settings stay on the stopped stub, so a late background sync fails fast instead of
            // reaching the school's hosts.
        }
    }

    /**
     * Ignores unknown keys, so stub fields that the DTO lacks don't fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Both settings must point away from the school's hosts before the repository's startup sync.
    private fun repositoryAt(baseUrl: String): MockTaskRepository {
        // These properties are process-wide, so each test's call overrides the previous one.
        System.setProperty("taskflow.portal.url", baseUrl)
        System.setProperty("taskflow.helpdesk.url", baseUrl)
        return MockTaskRepository(InMemoryStorage())
    }

    // The repository sends creates and updates in the background, so poll the stub's list briefly.
    private fun awaitStubTask(predicate: (SchoolApiTaskDto) -> Boolean): SchoolApiTaskDto? {
        // Fifty tries 100 ms apart give about five seconds. After that it returns null, which
        // makes the caller's asserts fail.
        repeat(50) {
            val tasks = json.decodeFromString<List<SchoolApiTaskDto>>(URL("$stubUrl/api/tasks").readText())
            tasks.firstOrNull(predicate)?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun staffDirectoryComesFromHelpdeskAndNamesSignedInUser() = runBlocking<Unit> {
        val repository = repositoryAt(stubUrl)
        val staff = repository.refreshStaffDirectory()
        // The helpdesk directory holds six staff, and the signed-in user's display name is taken
        // from it.
        assertEquals(6, staff.size)
        assertTrue(staff.any { it.email == "michal.dror@school.example" && it.role == "teacher" })
        assertEquals("איתי כהן", repository.getCurrentUser().name)
    }

    @Test
    fun refreshMergesOnlyUsersPortalTasksWithLocalOnes() = runBlocking<Unit> {
        val ids = repositoryAt(stubUrl).refreshTasksFromServer().map { it.id }
        // Portal tasks 101 to 103 belong to the user and are merged with the local seeded tasks.
        // Tasks 104 and 105 belong to others and are left out.
        assertTrue(ids.containsAll(listOf("101", "102", "103", "task_1", "task_5")))
        assertFalse("104" in ids || "105" in ids)
    }

    @Test
    fun withoutServerLocalSeedStays() = runBlocking<Unit> {
        // Nothing listens on a freshly freed port, so the sync fails and the five seeded tasks
        // remain in order.
        val tasks = repositoryAt("http://127.0.0.1:${freePort()}").refreshTasksFromServer()
        assertEquals(listOf("task_1", "task_2", "task_3", "task_4", "task_5"), tasks.map { it.id })
    }

    @Test
    fun createdTaskIsPostedToPortal() = runBlocking<Unit> {
        val repository = repositoryAt(stubUrl)
        val me = repository.getCurrentUser()
        val title = "הכנת דף עבודה לשכבה ח'"
        repository.createTask(Task(id = "task_new", title = title, createdByEmail = me.email, createdByName = me.name, assignees = listOf(me)))
        val posted = awaitStubTask { it.title == title }
        assertNotNull(posted?.id)
        assertEquals(me.email, posted?.created_by_email)
    }

    @Test
    fun titleEditOfPortalTaskSendsOnlyTitle() = runBlocking<Unit> {
        val repository = repositoryAt(stubUrl)
        repository.refreshTasksFromServer()
        val previous = repository.getTaskById("102")!!
        val renamed = previous.copy(title = "מערכת שעות מעודכנת")
        // The update payload holds only the changed field.
        assertEquals("""{"title":"מערכת שעות מעודכנת"}""", buildTaskUpdatePayload(previous, renamed))
        repository.updateTask(renamed)
        val updated = awaitStubTask { it.id == 102L && it.title == renamed.title }
        // The stub still shows the original assignee, so the title-only update left the other
        // fields as they were.
        assertEquals("gil.barak@school.example", updated?.assigned_to_email)
    }

    @Test
    fun userPhoneComesFromProfileThenDirectoryByEmailThenByName() = runBlocking<Unit> {
        val repository = repositoryAt(stubUrl)
        repository.refreshStaffDirectory()
        // A phone on the user's profile wins and is normalised: the leading zero and the dash are
        // dropped and the country prefix is added.
        assertEquals("972501112233", repository.resolveUserPhone(User("itai@school.example", "איתי", phone = "050-1112233")))
        assertEquals("972543456789", repository.resolveUserPhone(User("gil.barak@school.example", "גיל")))
        // An email the directory doesn't know falls back to matching by name.
        assertEquals("972506789012", repository.resolveUserPhone(User("m.dror@home.example", "מיכל דרור")))
    }
}
