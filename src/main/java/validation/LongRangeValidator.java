/*
 * Accepts a Long that is null or no greater than the MaxValue limit read in initialize. getMessage
 * returns the name built there.
 */
package validation;

import com.huawei.wisesecurity.kfs.util.f_2;

import constraints.MaxValue;

public class LongRangeValidator implements ConstraintValidator<MaxValue, Long> {
    private String name;
    private long maxValue;

    @Override
    public String getMessage() {
        return name;
    }

    @Override
    public void initialize(String name, MaxValue longRange) {
        this.name = f_2.b(longRange, name);
        this.maxValue = longRange.value();
    }

    @Override
    public boolean isValid(Long integer) {
        if (integer == null) {
            return true;
        }
        // With a limit of 5, the value 5 passes and 6 fails.
        return integer.compareTo(maxValue) <= 0;
    }

}
