/*
 * Commons Math statistic for the product of values. Each increment multiplies a value into a
 * stored total and bumps a count, getResult reads the total, and clear resets it to the empty
 * product 1.0 with a count of zero. The evaluate overloads work on an array range in local
 * variables and leave the stored total and count untouched. copy and copyInto carry the total, the
 * count and the base class's data reference over to another instance.
 */
package app.stats;

import java.io.Serializable;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math3.stat.descriptive.WeightedEvaluation;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.MathUtils;

public class Product
        extends AbstractStorelessUnivariateStatistic
        implements Serializable, WeightedEvaluation {

    private static final long serialVersionUID = 2824226005990582538L;

    /**
     * Number of increment calls since construction or the last clear.
     */
    private long count = 0;

    /**
     * Starts at 1.0, the empty product. For example, increments 2, 3 and 4 give 24.
     */
    private double product = 1.0;

    public Product() {
    }

    public Product(Product product)
            throws NullArgumentException {
        copyInto(product, this);
    }

    /**
     * Both arguments are checked first, so a null throws NullArgumentException before anything is
     * written.
     */
    public static void copyInto(Product source, Product dest)
            throws NullArgumentException {
        MathUtils.checkNotNull(source);
        MathUtils.checkNotNull(dest);
        dest.setData(source.getDataRef());
        dest.count = source.count;
        dest.product = source.product;
    }

    @Override
    public Product copy() {
        Product result = new Product();

        copyInto(this, result);

        return result;
    }

    @Override
    public double evaluate(double[] values, int begin, int length)
            throws MathIllegalArgumentException {
        // This local shadows the field, so evaluating an array never changes the running total.
        double product = Double.NaN;

        // test is called with allowEmpty true, so a zero-length range passes and the method
        // returns 1.0. An invalid range makes test throw.
        if (test(values, begin, length, true)) {
            product = 1.0;

            for (int i = begin; i < begin + length; i++) {
                product *= values[i];
            }
        }

        return product;
    }

    @Override
    public double evaluate(double[] values, double[] weights, int begin, int length)
            throws MathIllegalArgumentException {
        double product = Double.NaN;

        // For example, values {2, 3} with weights {2, 1} give 2^2 * 3^1 = 12.
        if (test(values, weights, begin, length, true)) {
            product = 1.0;

            for (int i = begin; i < begin + length; i++) {
                // Each factor is FastMath.pow of the value and its weight.
                product *= FastMath.pow(values[i], weights[i]);
            }
        }

        return product;
    }

    @Override
    public void clear() {
        product = 1.0;
        count = 0;
    }

    @Override
    public void increment(final double d) {
        // A single zero makes the stored product 0, and it stays 0 until clear.
        product *= d;
        count++;
    }

    @Override
    public double evaluate(double[] values, double[] weights)
            throws MathIllegalArgumentException {
        // Covers the whole values array starting at index 0.
        return evaluate(values, weights, 0, values.length);
    }

    @Override
    public double getResult() {
        return product;
    }

    @Override
    public long getN() {
        return count;
    }

}
