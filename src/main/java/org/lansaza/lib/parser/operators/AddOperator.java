/*
 * Implements the binary + operator, which adds when both operands are numbers and otherwise joins
 * them as text after formatting any numeric side.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.MathUtils;

public class AddOperator extends BaseOperator {
    public AddOperator(int precedence) {
        super(false, "+", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        // Numeric strings were already parsed by the base class, so "3" + "4" gives Integer 7, not
        // "34".
        if (MathUtils.isNumber(o1) && MathUtils.isNumber(o2)) {
            return simplifyNumber(MathUtils.toDouble((Number) o1) + MathUtils.toDouble((Number) o2));
        }

        // A mixed pair such as 2 and "px" becomes "2px", and 1.5 is formatted through formatNumber
        // first.
        if (MathUtils.isNumber(o1)) {
            o1 = formatNumber(MathUtils.toDouble((Number) o1));
        }

        if (MathUtils.isNumber(o2)) {
            o2 = formatNumber(MathUtils.toDouble((Number) o2));
        }

        return String.valueOf(o1) + String.valueOf(o2);
    }

}
