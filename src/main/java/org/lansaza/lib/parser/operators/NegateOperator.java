/*
 * Implements right-associative unary minus, returning the negated value as a Double without
 * simplifying, so 3 gives -3.0.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class NegateOperator extends BaseOperator {
    public NegateOperator(int precedence) {
        super(true, "-", 1, Associativity.RIGHT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return -MathUtils.toDouble((Number) o1);
    }
}
