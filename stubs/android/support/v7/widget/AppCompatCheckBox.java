// Stand-in for the old support library's AppCompatCheckBox, which material-dialogs 0.9.x's
// multiple choice rows name in their layout: androidx.appcompat's view under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatCheckBox extends androidx.appcompat.widget.AppCompatCheckBox {

    /**
     * Lacks the support class's one- and three-argument constructors.
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
