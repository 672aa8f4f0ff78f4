/*
 * Draws a full-width row with a text label at the start and a checkbox pushed to the end, styled
 * from AppTheme. TextCheckBox keeps no state of its own. The caller supplies checked and gets each
 * toggle through onCheckedChange, so the box changes only when the caller passes the new value
 * back in.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.theme.AppTheme

@Preview(name = "Param Checkbox", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
@ExperimentalMaterialApi
public fun PreviewTextCheckbox() {
    AppTheme {
        // The callback drops the new value, so tapping the preview does not toggle the box.
        TextCheckBox(
            text = "Checkbox",
            checked = true,
            onCheckedChange = {}
        )
    }
}

@Composable
public fun TextCheckBox(
    text: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = AppTheme.typography.checkBoxLabel,
    color: Color = AppTheme.colors.checkBoxLabel,
    onCheckedChange: (Boolean) -> Unit
) {
    // The caller's modifier comes first and fillMaxWidth is added after it, so the row always asks
    // for the full available width.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.rowSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = color,
            style = textStyle
        )
        // Pushes the checkbox to the end of the row
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )
        // The lambda forwards the new checked value unchanged. The enabled flag is fixed to true,
        // so callers cannot disable the box through this function.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(it) },
            enabled = true
        )
    }
}
