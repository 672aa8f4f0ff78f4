// Stand-in for the old support library's AppCompatRadioButton, which material-dialogs 0.9.x's
// single choice rows name in their layout: androidx.appcompat's view under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {

    /**
     * Lacks the support class's one- and three-argument constructors.
     */
    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
