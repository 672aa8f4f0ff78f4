/*
 * Implements binary / on doubles, so 6 / 3 gives Integer 2 and a zero divisor yields a Float
 * Infinity or NaN instead of throwing.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class DivideOperator extends BaseOperator {
    public DivideOperator(int precedence) {
        super(true, "/", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return simplifyNumber(MathUtils.toDouble((Number) o1) / MathUtils.toDouble((Number) o2));
    }
}
