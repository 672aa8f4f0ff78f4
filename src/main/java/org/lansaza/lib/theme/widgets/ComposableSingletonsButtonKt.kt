package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.l
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme

/**
 * Each field holds one shared composable lambda, so every use reuses the same instance instead of
 * allocating a new one.
 */
internal object ComposableSingletonsButtonKt {
    /**
     * The numeric key identifies this lambda's composition group. All keys in this file differ,
     * and a new entry needs its own key.
     */
    var lambda_1 = composableLambdaInstance(-985531668, false) { _: RowScope, composer: Composer, _: Int ->
        Text(text = "Active Enabled", style = AppTheme.typography(composer, 0).body1)
    }

    var lambda_2 = composableLambdaInstance(-985530899, false) { _: RowScope, composer: Composer, _: Int ->
        Text(text = "Active Disabled", style = AppTheme.typography(composer, 0).body1)
    }

    var lambda_3 = composableLambdaInstance(-985531138, false) { _: RowScope, composer: Composer, _: Int ->
        Text(text = "Tinted Enabled", style = AppTheme.typography(composer, 0).body1)
    }

    var lambda_4 = composableLambdaInstance(-985530456, false) { _: RowScope, composer: Composer, _: Int ->
        Text(text = "Tinted Disabled", style = AppTheme.typography(composer, 0).body1)
    }

    /**
     * The four buttons cover enabled and disabled states for the default and tinted colors. They
     * are spaced 16 dp apart.
     */
    var lambda_5 = composableLambdaInstance(-985531486, false) { _: Composer, _: Int ->
        Column(modifier = Modifier.l(), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.u()) {
            AppButton(onClick = {}, label = lambda_1)
            // The label text has to match the enabled flag passed here, or the sample shows the
            // wrong state.
            AppButton(onClick = {}, enabled = false, label = lambda_2)
            AppButton(onClick = {}, colors = tintedButtonColors(), label = lambda_3)
            AppButton(onClick = {}, enabled = false, colors = tintedButtonColors(), label = lambda_4)
        }
    }

}
