/*
 * Defines three shared error messages, each built from only a title string resource.
 */
package flow.editor

import errors.ErrorMessage
import te.R

val duplicateError = ErrorMessage(
    titleResId = R.string.flow_edit_error_duplicate,
)

val invalidError = ErrorMessage(
    titleResId = R.string.flow_edit_error_invalid,
)

val noGlobalError = ErrorMessage(
    titleResId = R.string.flow_edit_error_no_global,
)
