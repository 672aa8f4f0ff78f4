/*
 * Listener that receives a keyed map of lists, plus a separate integer index.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.h_2;

import java.util.List;
import java.util.Map;

public interface IndexedMapCallback {
    void onMapLoaded(Map<String, List<h_2>> map);
    void onIndex(int index);
}
