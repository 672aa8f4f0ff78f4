/*
 * Listener that receives a keyed map of lists, plus a separate count.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.g_2;

import java.util.List;
import java.util.Map;

public interface CountMapCallback {
    void onMapLoaded(Map<String, List<g_2>> map);
    void onCount(int count);
}
