/*
 * Implements binary |, returning 1 when either number equals exactly 1, so 0 | 2 gives 0;
 * non-numeric operands come back as text.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class OrOperator extends BaseOperator {
    public OrOperator(int precedence) {
        super(true, "|", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return (MathUtils.toDouble((Number) o1) == 1 || MathUtils.toDouble((Number) o2) == 1) ? 1 : 0;
    }
}
