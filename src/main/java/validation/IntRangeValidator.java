/*
 * Accepts an Integer that is null or no greater than the long limit read from MaxValue.
 */
package validation;

import com.huawei.wisesecurity.kfs.util.f_2;

import constraints.MaxValue;

public class IntRangeValidator implements ConstraintValidator<MaxValue, Integer> {

    private String name;
    private long maxValue;

    @Override
    public String getMessage() {
        return name;
    }

    @Override
    public void initialize(String name, MaxValue intRange) {
        this.name = f_2.b(intRange, name);
        this.maxValue = intRange.value();
    }

    @Override
    public boolean isValid(Integer integer) {
        if (integer == null) {
            return true;
        }

        // No int can exceed a limit this large, so the comparison is skipped.
        if (maxValue >= Integer.MAX_VALUE) {
            return true;
        }

        // The limit becomes an int through its decimal text. With a limit of 100, 100 passes and
        // 101 fails.
        return integer.compareTo(Integer.parseInt("" + maxValue)) <= 0;
    }
}
