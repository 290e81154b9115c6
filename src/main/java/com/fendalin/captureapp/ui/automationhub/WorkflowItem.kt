package com.fendalin.captureapp.ui.automationhub

/**
 * A workflow listed by the PHP back end. scope is the folder under workflows/ that runWorkflow
 * uses to build the workflow path.
 */
data class WorkflowItem(
    val filename: String,
    val name: String,
    val scope: String,
)
