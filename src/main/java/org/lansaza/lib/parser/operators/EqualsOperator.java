/*
 * Implements binary =, returning 1 or 0 from isEqual, which the != operator also uses.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class EqualsOperator extends BaseOperator {
    public EqualsOperator(int precedence) {
        super(false, "=", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return isEqual(o1, o2) ? 1 : 0;
    }

    /**
     * Two numbers compare as doubles, so 3 equals 3.0; otherwise both texts are trimmed and
     * compared ignoring case, so " Yes" equals "yes"; two nulls are equal, one null is not.
     */
    protected static boolean isEqual(Object o1, Object o2) {
        if (MathUtils.isNumber(o1) && MathUtils.isNumber(o2)) {
            return MathUtils.toDouble((Number) o1).equals(MathUtils.toDouble((Number) o2));
        } else if (o1 != null && o2 != null && o1.toString().trim().equalsIgnoreCase(o2.toString().trim())) {
            return true;
        }
        return o1 == null && o2 == null;
    }
}
