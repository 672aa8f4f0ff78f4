/*
 * Listener that receives records grouped by string key, plus a separate count.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.i_2;

import java.util.List;
import java.util.Map;

public interface RecordCallback {
    void onRecords(Map<String, List<i_2>> records);
    void onCount(int count);
}
