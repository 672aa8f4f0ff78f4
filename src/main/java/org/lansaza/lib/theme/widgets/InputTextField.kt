/*
 * Renders a themed text input with an optional label, a hint, and a shaded footer for supporting
 * text and errors, plus previews that exercise each of these states. The String overload keeps a
 * remembered TextFieldValue so the cursor and selection survive recomposition. It always
 * substitutes the caller's text into that value and reports only real text changes upward. The
 * TextFieldValue overload is fully controlled by the caller and lays out the BasicTextField, its
 * decoration and the footer inside a BoxedBox.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import highlight.ExpressionHighlighter
import org.lansaza.lib.parser.ParsedError
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.parser.ParsedTokenType
import org.lansaza.lib.theme.AppTheme

/**
 * Default state: monospace styling, a label, no footer; the empty callback means the shown text
 * never changes, because the caller's value always overrides edits.
 */
@Preview(showBackground = false)
@Composable
fun InputTextFieldPreview() {
    Box(Modifier.padding(16.dp)) {
        InputTextField(
            value = "A test text",
            label = "This is a label",
            onValueChange = {}
        )
    }
}

/**
 * Non-monospace styling; the supporting text is non-blank, so the shaded footer appears with one
 * line in it.
 */
@Preview(showBackground = false)
@Composable
fun InputTextFieldPreviewPreview() {
    Box(Modifier.padding(16.dp)) {
        InputTextField(
            value = "Test no monospace",
            monospace = false,
            label = "This is a label",
            supportingText = "This is a preview",
            onValueChange = {},
        )
    }
}

/**
 * The value is empty, so the hint is drawn over the empty field.
 */
@Preview(showBackground = false)
@Composable
fun InputTextFieldHintPreview() {
    Box(Modifier.padding(16.dp)) {
        InputTextField(
            value = "",
            label = "This is a label",
            hint = "This is an hint",
            onValueChange = {}
        )
    }
}

/**
 * Disabled and without a label, so no label row is drawn and the text uses the secondary color.
 */
@Preview(showBackground = false)
@Composable
fun InputTextFieldDisabledPreview() {
    Box(Modifier.padding(16.dp)) {
        InputTextField(
            value = "Test no monospace disabled",
            monospace = false,
            enabled = false,
            onValueChange = {},
        )
    }
}

/**
 * Only the error is set, so the footer holds just the error line.
 */
@Preview(showBackground = false)
@Composable
fun InputTextFieldErrorPreview() {
    Box(Modifier.padding(16.dp)) {
        InputTextField(
            value = "Normal text",
            label = "This is a label",
            error = "This is an error",
            onValueChange = {}
        )
    }
}

@Preview(showBackground = false)
@Composable
fun InputTextFieldAnnotatedPreview() {
    Box(Modifier.padding(16.dp)) {
        InputTextField(
            value = "Hello World",
            label = "This is a label",
            visualTransformation = VisualTransformation {
                // Builds a styled string with the same 11 characters as "Hello World", which is
                // what makes OffsetMapping.Identity below map cursor positions correctly.
                val annotatedString = buildAnnotatedString {
                    withStyle(
                        style = SpanStyle(color = Color.Red),
                        block = {
                            append("H")
                        }
                    )
                    append("ello ")
                    withStyle(
                        style = SpanStyle(color = Color.Blue, fontWeight = FontWeight.Bold),
                        block = {
                            append("W")
                        }
                    )
                    append("orld")
                }
                TransformedText(
                    annotatedString,
                    OffsetMapping.Identity
                )
            },
            onValueChange = {}
        )
    }
}

@Preview(showBackground = false)
@Composable
fun FormulaTextFieldPreview() {
    // Hand-built parse result: source expression, evaluated result, one error attributed to df,
    // and the tokens in source order.
    val parsedExpression =
        ParsedExpression
            .create(
                "date \$df(hh:mm, \"quoted\")\$",
                "date 01:03"
            )
            .addError(
                ParsedError(
                    function = "df",
                    throwable = RuntimeException("Ciao")
                )
            )
            .addToken(type = ParsedTokenType.PLAIN, literal = "date")
            .addToken(type = ParsedTokenType.DELIMITER_OPEN, literal = "$")
            .addToken(type = ParsedTokenType.FUNCTION, literal = "df")
            .addToken(type = ParsedTokenType.BRACKET_OPEN, literal = "(")
            .addToken(type = ParsedTokenType.LITERAL, literal = "hh:mm")
            .addToken(type = ParsedTokenType.PUNCTUATION, literal = ",")
            .addToken(type = ParsedTokenType.LITERAL, literal = "\"quoted\"")
            .addToken(type = ParsedTokenType.BRACKET_CLOSE, literal = ")")
            .addToken(type = ParsedTokenType.DELIMITER_CLOSE, literal = "$")
            .build()

    // Syntax colors are read here and captured by the transformation lambda below.
    val colors = AppTheme.colors
        .syntax
    Box(Modifier.padding(16.dp)) {
        // The label shows the evaluated result and the supporting text repeats the source, so both
        // footer lines and the label are visible.
        InputTextField(
            value = parsedExpression.expression,
            label = parsedExpression.result,
            hint = "The hint",
            error = "This is an error",
            supportingText = parsedExpression.expression,
            visualTransformation = VisualTransformation {
                // Identity mapping is correct only if the highlighted string keeps the
                // expression's exact length and character positions.
                TransformedText(
                    ExpressionHighlighter.highlight(
                        parsedExpression,
                        colors,
                    ),
                    OffsetMapping.Identity
                )
            },
            onValueChange = {}
        )
    }
}

/**
 * String-based overload: the caller owns the text and local state owns only selection and
 * composition; the callback fires solely when the text differs from the caller's last value.
 */
@Composable
fun InputTextField(
    value: String,
    modifier: Modifier = Modifier,
    monospace: Boolean = true,
    label: String? = null,
    hint: String? = null,
    error: String? = null,
    supportingText: String? = null,
    enabled: Boolean = true,
    maxLines: Int = 1,
    minLines: Int = 3,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValueChange: (String) -> Unit,
) {
    // Remembered without a key, so selection and composition persist across changes to value; only
    // its text is replaced on each recomposition.
    var textFieldValueState by remember {
        mutableStateOf(TextFieldValue(text = value))
    }
    // Keyed on value, so it resets to the caller's latest text whenever that changes, giving the
    // comparison below the right baseline.
    var textState by remember(value) {
        mutableStateOf(value)
    }

    // The caller's value always wins for the text. Example: value "ab", the user types "x" → "abx"
    // differs from textState "ab", so it is forwarded. Moving the cursor keeps "ab", which updates
    // only the local selection and does not call onValueChange. If the caller keeps value "ab",
    // the field keeps showing "ab".
    InputTextField(
        value = textFieldValueState.copy(text = value),
        modifier = modifier,
        monospace = monospace,
        label = label,
        hint = hint,
        error = error,
        supportingText = supportingText,
        enabled = enabled,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        onValueChange = {
            // Update value
            textFieldValueState = it
            // Update text
            val updateText = it.text != textState
            textState = it.text
            if (updateText) {
                // Reached only on a text change, so cursor moves and IME composition updates that
                // leave the text unchanged are not reported.
                onValueChange.invoke(it.text)
            }
        }
    )
}

/**
 * Controlled overload: the caller must store each TextFieldValue it receives and pass it back, or
 * edits and cursor moves are lost.
 */
@Composable
fun InputTextField(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    monospace: Boolean = true,
    label: String? = null,
    hint: String? = null,
    error: String? = null,
    supportingText: String? = null,
    enabled: Boolean = true,
    maxLines: Int = 1,
    minLines: Int = 3,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValueChange: (TextFieldValue) -> Unit,
) {

    // Single-line mode applies only when maxLines is exactly 1. minLines is not passed to
    // BasicTextField; it only limits how many lines the footer texts may use.
    val singleLine = maxLines == 1
    // The monospace flag selects both the body style here and the caption style used for the label
    // and footer.
    val textStyle = if (monospace) {
        AppTheme.typography.bodyMonospace
    } else {
        AppTheme.typography.body
    }
    // Disabled text uses the secondary color; the color is applied later through textStyle.copy,
    // which overrides any color the typography style sets.
    val textColor = if (enabled) {
        AppTheme.colors.textPrimary
    } else {
        AppTheme.colors.textSecondary
    }
    val labelStyle = if (monospace) {
        AppTheme.typography.captionMonospace
    } else {
        AppTheme.typography.caption
    }
    // The box's own padding is zero, and padding is applied separately to the field and to the
    // footer so the footer background spans the full width.
    BoxedBox(
        modifier = modifier.fillMaxWidth(),
        horizontalPadding = 0.dp,
        verticalPadding = 0.dp,
    ) {
        Column {
            // Changes are passed straight through; this overload keeps no state.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppTheme.dims.paddingHorizontal, vertical = 12.dp),
                enabled = enabled,
                textStyle = textStyle.copy(color = textColor),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrect = false,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Default
                ),
                singleLine = singleLine,
                maxLines = maxLines,
                visualTransformation = visualTransformation,
                cursorBrush = SolidColor(AppTheme.colors.accent),
                decorationBox = { innerTextField ->
                    Column {
                        // A null or blank label draws no label row at all, so no empty space is
                        // left for it.
                        if (label?.isNotBlank() == true) {
                            Text(
                                text = label,
                                color = AppTheme.colors.textSecondary,
                                style = labelStyle
                            )
                        }
                        // The hint is drawn over the empty text field
                        Box {
                            // The inner field is drawn first, so the hint, when shown, sits on top
                            // of it in the same Box.
                            innerTextField()
                            // The check runs on the raw value, not the transformed text, so a
                            // whitespace-only value still shows the hint over it. A null hint
                            // draws an empty Text.
                            if (value.text.isBlank()) {
                                Text(
                                    text = hint ?: "",
                                    color = AppTheme.colors.textHint,
                                    style = textStyle
                                )
                            }
                        }
                    }
                },
            )
            // The footer is composed only when at least one of supporting text or error is
            // non-blank.
            if (!supportingText.isNullOrBlank() || !error.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.surfaceVariant)
                        .padding(
                            horizontal = AppTheme.dims.paddingHorizontal,
                            vertical = AppTheme.dims.paddingVertical
                        ),
                ) {
                    // When both lines are present they are 4dp apart, with the supporting text
                    // above the error.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Limited to minLines lines (3 by default) and ellipsized after that.
                        if (!supportingText.isNullOrBlank()) {
                            Text(
                                text = supportingText,
                                color = AppTheme.colors.textSecondary,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = minLines,
                                style = labelStyle
                            )
                        }
                        // Drawn in the error color with the same line limit and ellipsis as the
                        // supporting text.
                        if (!error.isNullOrBlank()) {
                            Text(
                                text = error,
                                color = AppTheme.colors.error,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = minLines,
                                style = labelStyle
                            )
                        }
                    }
                }
            }
        }
    }
}
