/*
 * Implements binary <, returning Integer 1 when the first number is smaller and 0 otherwise;
 * non-numeric operands come back as text such as "a<b".
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class LessThanOperator extends BaseOperator {
    public LessThanOperator(int precedence) {
        super(true, "<", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return MathUtils.toDouble((Number) o1) < MathUtils.toDouble((Number) o2) ? 1 : 0;
    }
}
