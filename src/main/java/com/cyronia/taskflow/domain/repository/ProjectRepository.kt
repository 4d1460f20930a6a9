/*
 * Projects as a live Flow or a one-shot list, plus creation that returns a Project.
 */
package com.cyronia.taskflow.domain.repository

import com.cyronia.taskflow.domain.models.Project
import kotlinx.coroutines.flow.Flow

interface ProjectRepository {
    fun getProjectsStream(): Flow<List<Project>>
    suspend fun getProjects(): List<Project>
    suspend fun createProject(project: Project): Project
}
