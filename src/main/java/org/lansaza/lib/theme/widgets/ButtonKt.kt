/*
 * Builds the app's themed button family on top of Material's Button. AppButton forwards every
 * argument to Material's Button and swaps in flat zero elevation and app colors as defaults.
 * LoginButton and AppBaseIconButton are built on the Material Button and on AppButton, and
 * AppIconButton and AppToolbarButton are thin sizing presets over AppBaseIconButton. The colour
 * factories turn AppTheme colours into ButtonColors for the enabled and disabled states. Because
 * icon tints read those same ButtonColors, a disabled icon dims along with the button.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.AppResources

/**
 * Passes each argument through unchanged. Only the defaults differ from Material's: elevation is
 * 0dp both at rest and when pressed, so the button never casts or changes a shadow, and colours
 * come from activeButtonColors. The default interaction source is remembered per call site, so it
 * survives recomposition.
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
    ),
    shape: Shape = MaterialTheme.shapes.small,
    border: BorderStroke? = null,
    colors: ButtonColors = activeButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    androidx.compose.material.Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
        content = content,
    )
}

/**
 * The enabled parameter only picks the default label: true gives settings_login and false gives
 * settings_logout. Whether the button can be clicked is set by iconEnabled, which defaults to
 * true.
 */
@Composable
fun LoginButton(
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    text: String = stringResource(
        id = if (enabled) AppResources.string.settings_login else AppResources.string.settings_logout
    ),
    icon: Painter = painterResource(id = AppResources.drawable.ic_login),
    iconEnabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
    ),
    shape: Shape = MaterialTheme.shapes.small,
    border: BorderStroke? = null,
    colors: ButtonColors = activeButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) {
    // Takes its enabled state from iconEnabled rather than enabled. With enabled = false and
    // iconEnabled left at true, the button shows the logout label and stays clickable.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = iconEnabled,
        interactionSource = interactionSource,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
        content = {
            Row(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            ) {
                // The tint is fixed to buttonContentEnabled, so the icon does not switch to the
                // disabled content colour even when iconEnabled is false.
                Icon(painter = icon, contentDescription = null, tint = AppTheme.colors.buttonContentEnabled)
                // weight(1f) gives the label all the row width left after the icon and the 8dp
                // gap, so long text wraps or clips instead of pushing the icon out.
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.buttonText,
                )
            }
        },
    )
}


/**
 * The disabled background is the same active background drawn at ContentAlpha.disabled opacity, so
 * a disabled button keeps its hue but looks faded. The defaults read AppTheme when called, so this
 * must run inside composition under AppTheme.
 */
@Composable
fun activeButtonColors(
    backgroundColor: Color = AppTheme.colors.buttonActiveContent,
    contentColor: Color = AppTheme.colors.buttonContentEnabled,
    disabledBackgroundColor: Color = AppTheme.colors.buttonActiveContent.copy(alpha = ContentAlpha.disabled),
    disabledContentColor: Color = AppTheme.colors.buttonContentDisabled,
): ButtonColors {
    return ButtonDefaults.buttonColors(
        contentColor = contentColor,
        disabledContentColor = disabledContentColor,
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor,
    )
}

/**
 * Matches activeButtonColors except for the enabled content colour, which is buttonErrorContent.
 * The background and both disabled colours are the same.
 */
@Composable
fun errorButtonColors(
    backgroundColor: Color = AppTheme.colors.buttonActiveContent,
    contentColor: Color = AppTheme.colors.buttonErrorContent,
    disabledBackgroundColor: Color = AppTheme.colors.buttonActiveContent.copy(alpha = ContentAlpha.disabled),
    disabledContentColor: Color = AppTheme.colors.buttonContentDisabled,
): ButtonColors {
    return ButtonDefaults.buttonColors(
        contentColor = contentColor,
        disabledContentColor = disabledContentColor,
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor,
    )
}

/**
 * Same pattern as activeButtonColors, built on buttonTintedContent. The disabled background is
 * that tint at ContentAlpha.disabled opacity.
 */
@Composable
fun tintedButtonColors(
    backgroundColor: Color = AppTheme.colors.buttonTintedContent,
    contentColor: Color = AppTheme.colors.buttonContentEnabled,
    disabledBackgroundColor: Color = AppTheme.colors.buttonTintedContent.copy(alpha = ContentAlpha.disabled),
    disabledContentColor: Color = AppTheme.colors.buttonContentDisabled,
): ButtonColors {
    return ButtonDefaults.buttonColors(
        contentColor = contentColor,
        disabledContentColor = disabledContentColor,
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor,
    )
}

/**
 * The background stays transparent in both states. disabledContentColor defaults to the
 * contentColor argument at reduced alpha, so passing a custom contentColor also changes the
 * disabled tint unless that is overridden too.
 */
@Composable
fun transparentButtonColors(
    backgroundColor: Color = Color.Transparent,
    contentColor: Color = AppTheme.colors.buttonContentEnabled,
    disabledBackgroundColor: Color = Color.Transparent,
    disabledContentColor: Color = contentColor.copy(alpha = ContentAlpha.disabled),
): ButtonColors {
    return ButtonDefaults.buttonColors(
        contentColor = contentColor,
        disabledContentColor = disabledContentColor,
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor,
    )
}

/**
 * Shared body for the icon-only presets. It renders one Icon inside AppButton and tints it with
 * colors.contentColor(enabled), so the icon follows the same enabled and disabled colours as the
 * button.
 */
@Composable
fun AppBaseIconButton(
    painter: Painter,
    contentDescription: String?,
    contentPadding: PaddingValues,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = AppTheme.shapes.small,
    colors: ButtonColors = transparentButtonColors(),
    enabled: Boolean = true,
){
    // The 28dp height comes after the caller's modifier. In Compose the outer size constraint
    // wins, so a caller height takes precedence. For example, AppToolbarButton passes 44dp and
    // ends up 44dp tall, and 28dp applies only when the caller sets no height.
    val buttonModifier = modifier
        .height(28.dp)
    AppButton(
        onClick = { onClick() },
        modifier = buttonModifier,
        contentPadding = contentPadding,
        shape = shape,
        colors = colors,
        enabled = enabled,

        content = {
            Icon(
                modifier = Modifier,
                painter = painter,
                contentDescription = contentDescription,
                tint = colors.contentColor(enabled).value
            )
        }
    )
}

/**
 * Square 28x28dp preset that takes its padding from theme dims and uses the iconButton shape. The
 * width and height are applied before the base 28dp height, so a custom height here takes effect.
 */
@Composable
fun AppIconButton(
    painter: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = transparentButtonColors(),
    enabled: Boolean = true,
    width: Dp = 28.dp,
    height: Dp = 28.dp,
) {
    AppBaseIconButton(
        painter = painter,
        contentDescription = contentDescription,
        contentPadding = PaddingValues(
            horizontal = AppTheme.dims.appButtonHorizontalPadding,
            vertical = AppTheme.dims.appButtonVerticalPadding,
        ),
        onClick = { onClick() },
        modifier = modifier
            .width(width)
            .height(height),
        shape = AppTheme.shapes.iconButton,
        colors = colors,
        enabled = enabled,
    )
}

/**
 * Taller 28x44dp preset with toolbar-specific horizontal padding. It passes no shape, so it gets
 * the base default AppTheme.shapes.small.
 */
@Composable
fun AppToolbarButton(
    painter: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = transparentButtonColors(),
    enabled: Boolean = true,
    width: Dp = 28.dp,
    height: Dp = 44.dp,
) {
    AppBaseIconButton(
        painter = painter,
        contentDescription = contentDescription,
        contentPadding = PaddingValues(
            horizontal = AppTheme.dims.appToolbarButtonHorizontalPadding,
            vertical = AppTheme.dims.appButtonVerticalPadding,
        ),
        onClick = { onClick() },
        modifier = modifier
            .size(
                width = width,
                height = height,
            ),
        colors = colors,
        enabled = enabled,
    )
}
/**
 * The light preview draws a background. The dark variant below does not set showBackground.
 */
@Preview(
    name = "Light",
    showBackground = true,
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO
)
@Preview(
    name = "Dark",
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES
)
@Composable
fun AppButtonPreview() {
    // Wrapping in AppTheme is required because the colour defaults read AppTheme values.
    AppTheme {
        Column(
            verticalArrangement = spacedBy(8.dp),
        ) {
            // Shows the active colours when enabled.
            AppButton(
                onClick = { },
                enabled = true,
            ) {
                Text("Enabled")
            }
            // Shows the faded background and disabled content colour from activeButtonColors.
            AppButton(
                onClick = { },
                enabled = false,
            ) {
                Text("Disabled")
            }
        }
    }
}
