/*
 * Groups seven public, reassignable values so they travel as one object. Equality compares the
 * slots one by one with ObjectsCompat.equals, where two nulls count as equal.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value7Holder<T1, T2, T3, T4, T5, T6, T7> {
    public T1 value1;
    public T2 value2;
    public T3 value3;
    public T4 value4;
    public T5 value5;
    public T6 value6;
    public T7 value7;

    /**
     * Stores the given references as they are, so later changes to a mutable argument show through
     * the holder.
     */
    public Value7Holder(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
    }

    @Override
    public boolean equals(Object obj) {
        // Because the instanceof check ignores type arguments, holders declared with different
        // types can still be equal when their values match. A subclass instance with matching
        // slots also passes.
        return obj instanceof Value7Holder && ObjectsCompat.equals(value1, ((Value7Holder<?,?,?,?,?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value7Holder<?,?,?,?,?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value7Holder<?,?,?,?,?,?,?>) obj).value3)
                && ObjectsCompat.equals(value4, ((Value7Holder<?,?,?,?,?,?,?>) obj).value4)
                && ObjectsCompat.equals(value5, ((Value7Holder<?,?,?,?,?,?,?>) obj).value5)
                && ObjectsCompat.equals(value6, ((Value7Holder<?,?,?,?,?,?,?>) obj).value6)
                && ObjectsCompat.equals(value7, ((Value7Holder<?,?,?,?,?,?,?>) obj).value7);
    }

    /**
     * Lets the compiler infer all seven type arguments from the values passed in.
     */
    public static <T1, T2, T3, T4, T5, T6, T7> Value7Holder<T1, T2, T3, T4, T5, T6, T7> create(
            T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7) {
        return new Value7Holder<>(value1, value2, value3, value4, value5, value6, value7);
    }
}
