/*
 * Single-method predicate that tells whether a given item matches the filter.
 */
package callbacks;

import com.huawei.openalliance.ad.inter.data.l_2;

public interface FilterCallback {
    boolean matches(l_2 item);
}
