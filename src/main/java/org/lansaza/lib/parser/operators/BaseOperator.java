/*
 * Shared base for the expression operators, built on the Javaluator Operator type. evaluate reads
 * one or two operands, turns each into a number where it can, then either returns the expression
 * as text or passes the values to the subclass apply. simplifyNumber and formatNumber give
 * subclasses compact Integer, Float or string results from doubles.
 */
package org.lansaza.lib.parser.operators;

import java.util.Iterator;

import com.fathzer.soft.javaluator.Operator;

import org.joda.time.DateTime;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.utils.NumberParser;
import org.lansaza.lib.AppLog;

public abstract class BaseOperator extends Operator {
    private static final String TAG = AppLog.tagFor(BaseOperator.class);
    /**
     * When true, any non-number operand makes evaluate return the operand text joined by the
     * symbol instead of calling apply, so apply may cast straight to Number.
     */
    private boolean concatenateNonNumeric;

    public BaseOperator(boolean concatenateNonNumeric, String symbol, int arity, Associativity associativity, int precedence) {
        super(symbol, arity, associativity, precedence);
        this.concatenateNonNumeric = concatenateNonNumeric;
    }

    /**
     * Joda DateTime becomes seconds since the epoch as a double (1500 ms gives 1.5); other
     * non-numbers are parsed from their text when it looks numeric, else returned unchanged.
     */
    private static Object normalizeOperand(Object operand) {
        if (operand == null) {
            return null;
        } else if (operand instanceof DateTime) {
            return ((DateTime) operand).getMillis() / 1000.0;
        } else if (Number.class.isAssignableFrom(operand.getClass())) {
            return operand;
        }

        String stringOperand = operand.toString();

        if (MathUtils.isNumeric(stringOperand)) {
            try {
                return NumberParser.parse(stringOperand);
            } catch (NumberFormatException nfe) {
                // not parsable, keep the operand as it is
            }
        }

        return operand;
    }

    protected static Object simplifyNumber(Double o1) {
        // Whole doubles become Integer and fractional ones Float, so 7.0 gives 7 and 2.5 gives
        // 2.5f.
        if (o1 % 1 == 0) {
            return o1.intValue();
        } else {
            return o1.floatValue();
        }
    }

    protected static String formatNumber(Double o1) {
        Object simplifyNumber = simplifyNumber(o1);
        if (simplifyNumber instanceof Integer) {
            return String.valueOf(simplifyNumber);
        }
        return TemplateParser.formatNumber(simplifyNumber(o1));
    }

    public Object evaluate(Iterator<Object> iterator, Object original) {
        Object o1 = normalizeOperand(iterator.next());
        Object o2 = null;

        // The second operand is read only for binary operators, so a unary operator leaves o2
        // null.
        if (getOperandCount() > 1) {
            o2 = normalizeOperand(iterator.next());
        }

        // numeric-only operators on non numeric operands are returned as plain text
        if (concatenateNonNumeric) {
            if (!MathUtils.isNumber(o1) || (getOperandCount() > 1 && !MathUtils.isNumber(o2))) {
                return (o1 + getSymbol() + o2);
            }
        }
        return this.apply(o1, o2, original);
    }

    protected abstract Object apply(Object o1, Object o2, Object original);
}
