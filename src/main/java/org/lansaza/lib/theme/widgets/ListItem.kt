/*
 * Compose list-row widgets styled from AppTheme colors, sizes and typography. IconListItem lays
 * out an optional icon, then a column holding the title, an optional secondary line and optional
 * extra content. A weighted spacer follows, and optional trailing content sits at the row's end.
 * ListDivider draws an inset separator line. RadioListItem pairs a radio button with a label, and
 * both call the same callback. The preview functions render IconListItem with and without an icon,
 * secondary text and trailing content.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.extensions.toDisplayText
import org.lansaza.lib.theme.AppTheme
import resources.R

@Preview(showBackground = false)
@Composable
fun IconListItemNoContentPreview() {
    IconListItem(text = "Das Item", secondaryText = "A long description that might span over different lines", icon = painterResource(id = R.drawable.ic_blur), onClick = {})
}

@Preview(showBackground = false)
@Composable
fun IconListItemNoIconNoContentPreview() {
    IconListItem(text = "A list item with no content", onClick = {})
}

@Preview(showBackground = false)
@Composable
fun IconListItemWithBoxedTextPreview() {
    IconListItem(
        text = "A content",
        icon = painterResource(id = R.drawable.ic_global),
        onClick = {},
        trailingContent = { Text(text = "Text") }
    )
}

/**
 * horizontalPadding is applied only as the row's minimum height, through defaultMinSize. maxLines
 * limits only the secondary text, and the title has no line limit.
 */
@Composable
fun IconListItem(
    text: String,
    modifier: Modifier = Modifier,
    secondaryText: String? = null,
    icon: Painter? = null,
    iconTint: Color = AppTheme.colors.textPrimary,
    iconModifier: Modifier = Modifier,
    maxLines: Int = 3,
    horizontalPadding: Dp = AppTheme.dims.listItemMinHeight,
    onClick: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable BoxScope.() -> Unit)? = null,
) {
    // The let call adds clickable only when onClick is non-null. Without onClick the row has no
    // click handling or click indication.
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = horizontalPadding)
            .let { if (onClick != null) it.clickable { onClick() } else it },
    ) {
        if (icon != null) {
            // With contentDescription set to null, accessibility services do not announce the
            // icon. Its width and height both use listItemIconSize, so it is drawn square.
            Icon(
                painter = icon,
                contentDescription = null,
                modifier = iconModifier
                    .width(AppTheme.dims.listItemIconSize)
                    .height(AppTheme.dims.listItemIconSize),
                tint = iconTint
            )
        }
        Column {
            Text(
                text = text,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.body,
            )
            // The secondary line shows only when secondaryText and its toDisplayText result are
            // both non-null. It is cut with an ellipsis after maxLines lines, which defaults to 3.
            secondaryText?.toDisplayText()?.let {
                Text(
                    text = it,
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.xsmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                )
            }
            // Extra content goes inside the same column, below the title and the secondary text.
            content?.invoke()
        }
        // Pushes the trailing content to the end of the row
        Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
        if (trailingContent != null) {
            // The Box supplies the BoxScope receiver, so trailingContent can use Box-only
            // modifiers such as align.
            Box {
                trailingContent(this)
            }
        }
    }
}

@Composable
fun ListDivider(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.divider,
    thickness: Dp = 1.dp,
) {
    Divider(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = color,
        thickness = thickness,
    )
}

@Composable
fun RadioListItem(
    text: String,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clickable { onClick() },
    ) {
        // The button calls the same onClick as the row, so a tap on either one triggers it once.
        // Neither toggles selected, so the caller must pass the new value.
        RadioButton(selected = selected, onClick = { onClick() })
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            style = AppTheme.typography.body,
        )
    }
}
