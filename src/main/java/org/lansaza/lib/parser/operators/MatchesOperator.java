/*
 * Implements binary ~=, a regular-expression search over operand text returning 1 or 0.
 */
package org.lansaza.lib.parser.operators;

public class MatchesOperator extends BaseOperator {
    public MatchesOperator(int precedence) {
        super(false, "~=", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object o1, Object o2, Object original) {
        return matches2(o1, o2) ? 1 : 0;
    }

    protected static boolean matches2(Object o1, Object o2) {
        // The .* wrappers let String.matches, which needs a whole-string match, find the pattern
        // anywhere: "hello world" ~= "wor" gives 1; a malformed pattern throws
        // PatternSyntaxException.
        if (o1 != null && o2 != null && o1.toString().matches(".*" + o2.toString() + ".*")) {
            return true;
        }
        return o1 == null && o2 == null;
    }
}
