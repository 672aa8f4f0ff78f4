/*
 * Extends ProgressCallback with notifications for each item added or removed.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.l_2;

public interface ExtendedProgressCallback extends ProgressCallback {
    void onItemAdded(l_2 item);
    void onItemRemoved(l_2 item);
}
