/*
 * Commons Math statistic for running sums. Each increment adds a value to a stored total and bumps
 * a count, getResult reads the total, and clear sets both back to zero. evaluate sums an array
 * range in a local variable. dotProduct and dotProductRange sum value times weight over a range.
 * None of these three touches the stored state. copy and copyInto carry the total, the count and
 * the base data reference to another instance.
 */
package app.stats;

import java.io.Serializable;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math3.util.MathUtils;

public class Sum
        extends AbstractStorelessUnivariateStatistic implements Serializable {

    private static final long serialVersionUID = -8231831954703408316L;

    private long count = 0;

    /**
     * Starts at 0.0. For example, increments 1.5 and 2.5 give 4.0 with a count of 2.
     */
    private double sum = 0.0;

    public Sum() {
    }

    public Sum(Sum sum)
            throws NullArgumentException {
        copyInto(sum, this);
    }

    public static void copyInto(Sum source, Sum dest)
            throws NullArgumentException {
        MathUtils.checkNotNull(source);
        MathUtils.checkNotNull(dest);
        dest.setData(source.getDataRef());
        dest.count = source.count;
        dest.sum = source.sum;
    }

    @Override
    public Sum copy() {
        Sum result = new Sum();

        copyInto(this, result);

        return result;
    }

    @Override
    public double evaluate(double[] values, int begin, int length)
            throws MathIllegalArgumentException {
        // Local shadow of the field; the running total is not affected.
        double sum = Double.NaN;

        // With allowEmpty true, an empty range gives 0.0 rather than the NaN start value.
        if (test(values, begin, length, true)) {
            sum = 0.0;

            for (int i = begin; i < begin + length; i++) {
                sum += values[i];
            }
        }

        return sum;
    }

    /**
     * Sums values[i] * weights[i] over the range and checks both arrays through the weighted test.
     * For example, values {1, 2, 3} with weights {2, 0, 1} give 2 + 0 + 3 = 5. This class does not
     * implement WeightedEvaluation, so this method and dotProduct override nothing.
     */
    public double dotProductRange(double[] values, double[] weights, int begin, int length)
            throws MathIllegalArgumentException {
        double dotProductRange = Double.NaN;

        if (test(values, weights, begin, length, true)) {
            dotProductRange = 0.0;

            for (int i = begin; i < begin + length; i++) {
                dotProductRange += values[i] * weights[i];
            }
        }

        return dotProductRange;
    }

    @Override
    public void clear() {
        sum = 0.0;
        count = 0;
    }

    @Override
    public void increment(final double d) {
        sum += d;
        count++;
    }

    public double dotProduct(double[] values, double[] weights)
            throws MathIllegalArgumentException {
        // Uses values.length as the range, so the weights length is left to the weighted test.
        return dotProductRange(values, weights, 0, values.length);
    }

    @Override
    public double getResult() {
        return sum;
    }

    @Override
    public long getN() {
        return count;
    }

}
