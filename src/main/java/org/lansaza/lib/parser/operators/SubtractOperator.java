/*
 * Implements binary minus on doubles, so 5 - 2.5 gives 2.5f and 5 - 2 gives Integer 3; it shares
 * the - symbol with NegateOperator.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class SubtractOperator extends BaseOperator {
    public SubtractOperator(int precedence) {
        super(true, "-", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return simplifyNumber(MathUtils.toDouble((Number) o1) - MathUtils.toDouble((Number) o2));
    }
}
