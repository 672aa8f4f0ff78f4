/*
 * Implements ^ with Math.pow; being left-associative, 2^3^2 evaluates as (2^3)^2, giving 64, and
 * 2^0.5 gives a Float.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class PowerOperator extends BaseOperator {
    public PowerOperator(int precedence) {
        super(true, "^", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return simplifyNumber(Math.pow(MathUtils.toDouble((Number) o1), MathUtils.toDouble((Number) o2)));
    }
}
