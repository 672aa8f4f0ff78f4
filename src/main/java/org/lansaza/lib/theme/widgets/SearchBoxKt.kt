/*
 * Draws a single-line, 40dp-high search field in the app theme's input colours and shapes, with a
 * search icon at the start, a hint while the value is empty and a clear button once it is not. The
 * caller owns the text: edits and clearing are reported through onValueChange as plain strings,
 * and the field shows whatever value is passed back in.
 */
@file:JvmName("SearchBoxTextFieldValueKt")

package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import ic.R
import org.lansaza.lib.theme.AppTheme

/**
 * Compose Theme: Search Box
 */
@Composable
public fun SearchBox(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    hint: String? = null,
    onValueChange: (String) -> Unit,
) {
    // Uses the String overload, so only value.text reaches the field; the selection and
    // composition in value are not passed on, and each edit comes back as the new full string.
    BasicTextField(
        value = value.text,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(AppTheme.shapes.small)
            .background(AppTheme.colors.inputBackground, AppTheme.shapes.small)
            .border(1.dp, AppTheme.colors.inputBorder, AppTheme.shapes.small),
        textStyle = AppTheme.typography.xsmall,
        singleLine = true,
        maxLines = 1,
        cursorBrush = SolidColor(AppTheme.colors.inputBorderSelection),
        decorationBox = { innerTextField ->
            // places leading search icon, text field with hint placeholder, trailing clear button
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painterResource(R.drawable.ic_action_search),
                    stringResource(R.string.action_search),
                    Modifier
                        .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                        .size(24.dp),
                    AppTheme.colors.inputLabel
                )
                // Weight 1f gives the text area all the width left between the icon and the
                // optional clear button.
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // Compares the whole TextFieldValue with an empty one, so the hint shows only
                    // once the caller's value is empty, e.g. after it stores TextFieldValue("") in
                    // response to a clear.
                    if (value == TextFieldValue("")) {
                        Text(
                            hint ?: stringResource(R.string.action_search),
                            color = AppTheme.colors.inputHint,
                            style = AppTheme.typography.xsmall
                        )
                    }
                    // Drawn after the hint in the same Box, so the editable text and cursor sit
                    // over the placeholder at the start edge.
                    innerTextField()
                }
                if (value != TextFieldValue("")) {
                    // Clears by reporting an empty string; the hint and button switch only when
                    // the caller passes the new empty value back.
                    IconButton(onClick = { onValueChange("") }) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            }
        })
}

@Composable
fun SearchBoxPreview() {
    // Remembered so typed text survives recomposition; each change wraps the string in a fresh
    // TextFieldValue.
    val textState = remember { mutableStateOf(TextFieldValue("Input Text")) }

    SearchBox(
        value = textState.value,
        onValueChange = { text: String ->
            textState.value = TextFieldValue(text)
        }
    )
}

@Composable
fun SearchBoxPreviewNoInput() {
    // Its callback ignores input, so the value stays empty: the hint shows and the clear button
    // never appears.
    SearchBox(
        value = TextFieldValue(""),
        onValueChange = { text: String ->
        }
    )
}
