package org.lansaza.feature.auth

/**
 * A representation of a logged in user
 */
data class AuthUser(val userId: String, val displayName: String, val email: String)
