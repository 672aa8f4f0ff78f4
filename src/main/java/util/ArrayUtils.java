package util;

import java.lang.reflect.Array;

/**
 * Array utilities
 *
 */
public final class ArrayUtils
{
    /**
     * Static helpers only, so no instances can be made.
     */
    private ArrayUtils()
    { }



    /**
     * Allocates an array of characters of a new size and refills it with the values present in the old array.
     * @param oldarray Old array
     * @param newsize New array size
     * @return New array with data copied from the old array filled with default values for the difference in size
     * @throws NullPointerException if oldarray is null
     */
    public static final char[] copyOfChars(final char [] oldarray, final int newsize) {
        final char[] newarray = new char[newsize];
        // Copies min(old length, newsize) elements. For example, 5 chars into size 3 keeps the
        // first 3, and into size 8 pads 3 '\0'. A negative newsize throws
        // NegativeArraySizeException.
        System.arraycopy(oldarray, 0, newarray, 0, newsize >= oldarray.length ? oldarray.length : newsize);

        return newarray;
    }

    /**
     * Allocates an array of integers of a new size and refills it with the values present in the old array.
     * @param oldarray Old array
     * @param newsize New array size
     * @return New array with data copied from the old array filled with default values for the difference in size
     * @throws NullPointerException if oldarray is null
     */
    public static final int[] copyOfInts(final int [] oldarray, final int newsize) {
        final int[] newarray = new int[newsize];
        // Copies min(old length, newsize). Any extra slots stay 0.
        System.arraycopy(oldarray, 0, newarray, 0, newsize >= oldarray.length ? oldarray.length : newsize);

        return newarray;
    }


    @SuppressWarnings({"unchecked"})
    public static final<E> E[] copyOfObjects(final E [] oldarray, final int newsize)
    {
        // Created reflectively with oldarray's runtime component type. A String[] therefore yields
        // a String[], so the unchecked cast below holds.
        final Object[] newarray = (Object[]) Array.newInstance(oldarray.getClass().getComponentType(), newsize);
        System.arraycopy(oldarray, 0, newarray, 0, newsize >= oldarray.length ? oldarray.length : newsize);

        return (E[])newarray;
    }

    /**
     * Allocates an array of booleans of a new size and refills it with the values present in the old array.
     * @param oldarray Old array
     * @param newsize New array size
     * @return New array with data copied from the old array filled with default values for the difference in size
     * @throws NullPointerException if oldarray is null
     */
    public static final boolean[] copyOfBooleans(final boolean [] oldarray, final int newsize) {
        final boolean[] newarray = new boolean[newsize];
        // Copies min(old length, newsize). Any extra slots stay false.
        System.arraycopy(oldarray, 0, newarray, 0, newsize >= oldarray.length ? oldarray.length : newsize);
        return newarray;
    }


    @SuppressWarnings({"unchecked"})
    public static final<E> E[] copyOfRange(final E [] oldarray, final int from, final int to)
    {
        final int copyCount = to-from;

        // from == to is allowed and returns an empty array.
        if(copyCount < 0)
            throw new IllegalArgumentException("From(" + from + ") > To (" + to + ")");

        final Object[] newarray = (Object[]) Array.newInstance(oldarray.getClass().getComponentType(), copyCount);
        // Copies only up to the end of oldarray, and the rest stays null. For example, with length
        // 5, from 3 and to 7, the result has 4 slots and 2 are copied.
        System.arraycopy(oldarray, from, newarray, 0, from+copyCount > oldarray.length ? oldarray.length - from : copyCount);

        return (E[])newarray;
    }

}
