/*
 * A stateless integer stepper row whose current value lives with the caller, and every edit is
 * reported through onValueChanged for the caller to store and pass back. From left to right it
 * shows a large decrement, a single-step decrement, an editable text field, a single-step
 * increment and a large increment. The preview supplies the remembered state that closes this
 * loop.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.AppResources

/**
 * Each click computes from the value passed in, so with defaults and value 15 the buttons report
 * 5, 14, 16 and 25. No bounds are applied, so a caller that needs a range must clamp inside
 * onValueChanged.
 */
@Composable
fun NumberOption(
    value: Int,
    onValueChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
    bigStep: Int = 10,
    step: Int = 1
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The outer buttons exist only when bigStep is positive, so passing 0 or a negative number
        // leaves only the single-step controls.
        if (bigStep > 0) {
            // The forward icon rotated 180 degrees serves as the backward arrow for the large
            // decrement.
            AppIconButton(
                painter = painterResource(AppResources.drawable.ic_forward),
                contentDescription = "--",
                onClick = { onValueChanged(value - bigStep) },
                colors = activeButtonColors(),
                modifier = Modifier.rotate(180f),
                width = 40.dp,
                height = 40.dp
            )
        }
        AppIconButton(
            painter = painterResource(AppResources.drawable.ic_remove),
            contentDescription = "-",
            onClick = { onValueChanged(value - step) },
            colors = activeButtonColors(),
            modifier = Modifier.rotate(180f),
            width = 40.dp,
            height = 40.dp
        )
        // Text that is not a valid Int, such as an empty field or a lone "-", reports 0, so
        // clearing the field resets the value to 0. weight(1f) gives the field the row's leftover
        // width.
        InputTextField(
            value = value.toString(),
            onValueChange = { onValueChanged(it.toIntOrNull() ?: 0) },
            modifier = Modifier.width(40.dp).fillMaxWidth().weight(1f)
        )
        AppIconButton(
            painter = painterResource(AppResources.drawable.ic_add),
            contentDescription = "+",
            onClick = { onValueChanged(value + step) },
            colors = activeButtonColors(),
            modifier = Modifier.rotate(180f),
            width = 40.dp,
            height = 40.dp
        )
        if (bigStep > 0) {
            AppIconButton(
                painter = painterResource(AppResources.drawable.ic_forward),
                contentDescription = "++",
                onClick = { onValueChanged(value + bigStep) },
                colors = activeButtonColors(),
                width = 40.dp,
                height = 40.dp
            )
        }
    }
}

@Preview
@Composable
fun NumberOptionPreview() {
    // Writing each callback result back into this state is what makes clicks change the shown
    // number.
    val number = remember { mutableStateOf(10) }
    AppTheme {
        Surface(
            color = MaterialTheme.colors.surface
        ) {
            Box(
                modifier = Modifier.padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                NumberOption(
                    value = number.value,
                    onValueChanged = { number.value = it },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
