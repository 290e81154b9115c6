package com.fendalin.captureapp.documents

/**
 * Changing these strings orphans values already stored under them.
 */
private const val PREFS_NAME = "documents_prefs"
private const val KEY_TREE_URIS = "documents_tree_uris"
private const val KEY_TREE_URI = "documents_tree_uri"
