/*
 * Commons Math statistic that accumulates natural logarithms. Each increment adds the log of a
 * value and bumps a count, getResult returns the sum, and clear resets both. evaluate computes the
 * same sum over an array range without changing that state. copy and copyInto carry the sum, the
 * count and the base data reference to another instance. exp of the result equals the product of
 * the incremented values, up to rounding.
 */
package app.stats;

import java.io.Serializable;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.MathUtils;

/**
 * Running total of FastMath.log applied to each value passed to increment, with a count kept
 * alongside.
 */
public class SumOfLogs
        extends AbstractStorelessUnivariateStatistic implements Serializable {

    private static final long serialVersionUID = -370076995648386763L;

    /**
     * For example, increments of e and e*e give 1 + 2 = 3.
     */
    private double sumOfLogs = 0.0;

    /**
     * Held as an int, although getN returns it as a long.
     */
    private int count = 0;

    public SumOfLogs() {
    }

    public SumOfLogs(SumOfLogs sumOfLogs)
            throws NullArgumentException {
        copyInto(sumOfLogs, this);
    }

    public static void copyInto(SumOfLogs source, SumOfLogs dest)
            throws NullArgumentException {
        MathUtils.checkNotNull(source);
        MathUtils.checkNotNull(dest);
        dest.setData(source.getDataRef());
        dest.count = source.count;
        dest.sumOfLogs = source.sumOfLogs;
    }

    @Override
    public SumOfLogs copy() {
        SumOfLogs result = new SumOfLogs();

        copyInto(this, result);

        return result;
    }

    @Override
    public double evaluate(double[] values, int begin, int length)
            throws MathIllegalArgumentException {
        double sumLog = Double.NaN;

        // An empty range passes test because allowEmpty is true, and the sum is 0.0.
        if (test(values, begin, length, true)) {
            sumLog = 0.0;

            for (int i = begin; i < begin + length; i++) {
                // FastMath.log gives -Infinity for 0 and NaN for a negative value, and either one
                // carries through the rest of the sum.
                sumLog += FastMath.log(values[i]);
            }
        }

        return sumLog;
    }

    @Override
    public void clear() {
        sumOfLogs = 0.0;
        count = 0;
    }

    @Override
    public void increment(final double d) {
        // Unlike Sum, each value goes through FastMath.log before it is added.
        sumOfLogs += FastMath.log(d);
        // The count goes up even when the log is NaN or infinite.
        count++;
    }

    @Override
    public double getResult() {
        return sumOfLogs;
    }

    @Override
    public long getN() {
        return count;
    }

}
