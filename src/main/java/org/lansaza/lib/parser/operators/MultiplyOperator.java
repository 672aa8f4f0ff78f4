/*
 * Implements binary * on doubles; whole products become Integer, so 2.5 * 2 gives 5, while
 * fractional products stay Float.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class MultiplyOperator extends BaseOperator {
    public MultiplyOperator(int precedence) {
        super(true, "*", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return simplifyNumber(MathUtils.toDouble((Number) o1) * MathUtils.toDouble((Number) o2));
    }
}
