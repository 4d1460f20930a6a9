/*
 * Checks two pure helpers without a server: which portal tasks count as the user's, and how a
 * directory entry merges into the signed-in user.
 */
package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.domain.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Rules the portal sync and the staff directory rest on.
 */
class RepositoryRulesTest {

    @Test
    fun portalTaskBelongsThroughAssigneesButNeverToBlankEmail() {
        val task = SchoolApiTaskDto(id = 1, assignees = listOf(SchoolApiAssigneeDto(email = " Itai@School.example ")))
        // Emails are compared trimmed and case-insensitively, and a blank user email matches
        // nothing, even against blank task emails.
        assertTrue(task.belongsToUser("itai@school.example"))
        assertFalse(SchoolApiTaskDto(id = 2, assigned_to_email = "", created_by_email = "").belongsToUser(" "))
    }

    @Test
    fun directoryNameRepeatingEmailLocalPartKeepsCurrentName() {
        val current = User("itai@school.example", "איתי כהן", role = "admin")
        val entry = User("ITAI@school.example", "itai", role = "", phone = "050-1234567")
        // An entry name equal to the email's local part and an empty role don't replace the
        // current values, but the phone is still taken.
        val resolved = resolveSignedInUser(current, listOf(entry))
        assertEquals("איתי כהן", resolved.name)
        assertEquals("admin", resolved.role)
        assertEquals("050-1234567", resolved.phone)
    }
}
