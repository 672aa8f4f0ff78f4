/*
 * Commons Math statistic for the sum of squares. Each increment adds d * d and bumps a count,
 * getResult reads the sum, and clear zeroes both. evaluate squares and sums an array range in a
 * local variable, leaving the stored state alone. copy and copyInto carry the sum, the count and
 * the base data reference across.
 */
package app.stats;

import java.io.Serializable;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math3.util.MathUtils;

public class SumOfSquares extends AbstractStorelessUnivariateStatistic implements Serializable {

    private static final long serialVersionUID = 1460986908574398008L;

    private long count = 0;

    /**
     * For example, increments 3 and 4 give 9 + 16 = 25 with a count of 2.
     */
    private double sumOfSquares = 0.0;

    public SumOfSquares() {
    }

    public SumOfSquares(SumOfSquares sumOfSquares)
            throws NullArgumentException {
        copyInto(sumOfSquares, this);
    }

    public static void copyInto(SumOfSquares source, SumOfSquares dest)
            throws NullArgumentException {
        MathUtils.checkNotNull(source);
        MathUtils.checkNotNull(dest);
        dest.setData(source.getDataRef());
        dest.count = source.count;
        dest.sumOfSquares = source.sumOfSquares;
    }

    @Override
    public SumOfSquares copy() {
        SumOfSquares result = new SumOfSquares();

        copyInto(this, result);

        return result;
    }

    @Override
    public double evaluate(double[] values, int begin, int length)
            throws MathIllegalArgumentException {
        double sumSq = Double.NaN;

        // allowEmpty true makes an empty range return 0.0; invalid ranges make test throw.
        if (test(values, begin, length, true)) {
            sumSq = 0.0;

            for (int i = begin; i < begin + length; i++) {
                sumSq += values[i] * values[i];
            }
        }

        return sumSq;
    }

    @Override
    public void clear() {
        sumOfSquares = 0.0;
        count = 0;
    }

    @Override
    public void increment(final double d) {
        // Negative inputs add the same amount as their positive counterparts, so -3 also adds 9.
        sumOfSquares += d * d;
        count++;
    }

    @Override
    public double getResult() {
        return sumOfSquares;
    }

    @Override
    public long getN() {
        return count;
    }

}
