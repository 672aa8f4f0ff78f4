/*
 * Implements binary !=, returning 1 exactly when EqualsOperator.isEqual is false, so its trimmed,
 * case-insensitive text rules apply.
 */
package org.lansaza.lib.parser.operators;

public class NotEqualsOperator extends BaseOperator {
    public NotEqualsOperator(int precedence) {
        super(false, "!=", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return !EqualsOperator.isEqual(o1, o2) ? 1 : 0;
    }
}
