package app.stats;

import java.io.Serializable;

import org.apache.commons.math3.exception.e_2;
import org.apache.commons.math3.exception.u_2;
import org.apache.commons.math3.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.v_2;

/**
 * Running total of FastMath.N applied to each value passed to increment, with a count kept
 * alongside.
 */
public class SumOfLogs
        extends AbstractStorelessUnivariateStatistic implements Serializable {

    private static final long serialVersionUID = -370076995648386763L;

    private double sumOfLogs = 0.0;

    private int count = 0;

    public SumOfLogs() {
    }

    public SumOfLogs(SumOfLogs sumOfLogs)
            throws u_2 {
        copyInto(sumOfLogs, this);
    }

    /**
     * Copies the count and the running total, so afterwards the two objects update independently.
     */
    public static void copyInto(SumOfLogs source, SumOfLogs dest)
            throws u_2 {
        v_2.c(source);
        v_2.c(dest);
        dest.v(source.u());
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
            throws e_2 {
        // NaN comes back only when test rejects the range; an accepted empty range gives 0.0.
        double sumLog = Double.NaN;

        if (test(values, begin, length, true)) {
            sumLog = 0.0;

            for (int i = begin; i < begin + length; i++) {
                sumLog += FastMath.N(values[i]);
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
        // Unlike Sum, each value goes through FastMath.N before it is added.
        sumOfLogs += FastMath.N(d);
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
