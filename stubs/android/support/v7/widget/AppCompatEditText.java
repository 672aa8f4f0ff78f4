// Stand-in for the old support library's AppCompatEditText (material-dialogs 0.9.x tints it):
// androidx.appcompat's view under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    /**
     * Lacks the support class's one- and three-argument constructors.
     */
    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
