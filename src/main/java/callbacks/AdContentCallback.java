/*
 * Callback that delivers ad content grouped by string key, or an integer error code.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.AdContentData;

import java.util.List;
import java.util.Map;

public interface AdContentCallback {
    void onSuccess(Map<String, List<AdContentData>> adContent);
    void onError(int errorCode);
}
