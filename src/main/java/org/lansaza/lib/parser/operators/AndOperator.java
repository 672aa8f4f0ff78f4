/*
 * Implements binary &, returning Integer 1 only when both numbers equal exactly 1, so 2 & 1 gives
 * 0; non-numeric operands come back as text.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class AndOperator extends BaseOperator {
    public AndOperator(int precedence) {
        super(true, "&", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return (MathUtils.toDouble((Number) o1) == 1 && MathUtils.toDouble((Number) o2) == 1) ? 1 : 0;
    }
}
