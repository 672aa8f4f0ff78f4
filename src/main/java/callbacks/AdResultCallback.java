/*
 * Reports success or failure, either for one integer id or for a keyed result map.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.g_2;

import java.util.List;
import java.util.Map;

public interface AdResultCallback {
    void onResult(int id, boolean success);
    void onResult(Map<String, List<g_2>> results, boolean success);
}
