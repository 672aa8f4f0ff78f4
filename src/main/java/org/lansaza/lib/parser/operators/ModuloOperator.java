/*
 * Implements binary % on doubles, where the result keeps the dividend's sign, so -7 % 3 gives
 * Integer -1 and 5.5 % 2 gives 1.5f.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class ModuloOperator extends BaseOperator {
    public ModuloOperator(int precedence) {
        super(true, "%", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return simplifyNumber(MathUtils.toDouble((Number) o1) % MathUtils.toDouble((Number) o2));
    }
}
