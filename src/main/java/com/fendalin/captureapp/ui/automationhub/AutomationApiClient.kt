package com.fendalin.captureapp.ui.automationhub

private const val TAG     = "AutomationApiClient"
private const val TIMEOUT = 15_000
