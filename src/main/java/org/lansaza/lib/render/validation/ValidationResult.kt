package org.lansaza.lib.render.validation

import android.content.Intent
import org.lansaza.lib.permission.Permission

/**
 * The outcome of resolving one validation check: fine, a plain error, or what the user must do.
 */
sealed class ValidationResult {

    /** Nothing to do. */
    object Ok : ValidationResult()

    /** The check failed and the user cannot fix it from here; [message] says why. */
    data class Error(val message: String) : ValidationResult()

    /** The user must act through [intent] (e.g. grant in settings, update a client); [message] says what. */
    data class ActionRequired(val message: String, val intent: Intent) : ValidationResult()

    /** [permission] must be requested from the user. */
    data class PermissionRequired(val permission: Permission) : ValidationResult()

    /** [intent] must be started to resolve the check (e.g. a client's resolution intent). */
    data class IntentRequired(val intent: Intent) : ValidationResult()
}
