/*
 * Draws a themed single-line search field with a leading search icon, a placeholder while empty
 * and a clear button while not empty. The caller owns the value: the field shows only its text and
 * reports each edit as a plain String through onValueChange. Two previews show the filled and
 * empty states.
 */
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
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.AppResources

/**
 * Selection and composition in value are not passed to the field, so the caller must rebuild a
 * TextFieldValue from each String it receives, as the first preview does.
 */
@Composable
fun SearchBox(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    onValueChange: (String) -> Unit
) {
    // The caller's modifier comes first in the chain, and one searchBox shape is used to clip,
    // fill and outline, so the three edges line up.
    BasicTextField(
        value = value.text,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(AppTheme.shapes.searchBox)
            .background(
                color = AppTheme.colors.searchBackground,
                shape = AppTheme.shapes.searchBox
            )
            .border(
                width = 1.dp,
                color = AppTheme.colors.searchBorder,
                shape = AppTheme.shapes.searchBox
            ),
        textStyle = AppTheme.typography.body,
        singleLine = true,
        maxLines = 1,
        cursorBrush = SolidColor(AppTheme.colors.cursor),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The padding and size make the icon 12 + 24 + 12 = 48dp wide and 8 + 24 + 8 =
                // 40dp tall, which fills the 40dp field height.
                Icon(
                    painter = painterResource(AppResources.drawable.ic_action_search),
                    contentDescription = stringResource(AppResources.string.action_search),
                    modifier = Modifier
                        .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                        .size(24.dp),
                    tint = AppTheme.colors.iconTint
                )
                // Weight 1f gives this box all the width left by the icon and clear button;
                // stacking the placeholder and the text field in one box puts the hint in the same
                // spot as the typed text.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // Placeholder shown while the field is empty
                    if (value == TextFieldValue("")) {
                        // A given placeholder wins; with null, the same search string used as the
                        // icon's description is shown.
                        val text = placeholder
                            ?: stringResource(AppResources.string.action_search)
                        Text(
                            text = text,
                            color = AppTheme.colors.hint,
                            style = AppTheme.typography.body
                        )
                    }
                    // The inner field is drawn in every state; without this call nothing could be
                    // typed.
                    innerTextField()
                }
                // Clearing sends "" through the same callback, so the caller's state empties and
                // the placeholder returns.
                if (value != TextFieldValue("")) {
                    IconButton(
                        onClick = { onValueChange("") }
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Clear,
                            contentDescription = null
                        )
                    }
                }
            }
        }
    )
}

@Preview(showBackground = false)
@Composable
fun SearchBoxPreview() {
    // The preview holds its own state, so typing and clearing work in interactive preview.
    var value by remember { mutableStateOf(TextFieldValue("Input Text")) }
    SearchBox(
        value = value,
        onValueChange = { value = TextFieldValue(it) }
    )
}

@Preview(showBackground = false)
@Composable
fun SearchBoxPreviewNoInput() {
    // The empty value shows the fallback placeholder and hides the clear button.
    SearchBox(
        value = TextFieldValue(""),
        onValueChange = {}
    )
}
