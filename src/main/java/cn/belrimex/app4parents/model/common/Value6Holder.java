/*
 * Groups six public, reassignable values so they travel as one object. Two holders are equal when
 * every slot matches under ObjectsCompat.equals, where two nulls count as equal.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value6Holder<T1, T2, T3, T4, T5, T6> {
    public T1 value1;
    public T2 value2;
    public T3 value3;
    public T4 value4;
    public T5 value5;
    public T6 value6;

    public Value6Holder(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
    }

    /**
     * Type arguments are erased, so only the stored values matter. Slots are checked from value1
     * to value6, and the check stops at the first pair that differs.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Value6Holder && ObjectsCompat.equals(value1, ((Value6Holder<?,?,?,?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value6Holder<?,?,?,?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value6Holder<?,?,?,?,?,?>) obj).value3)
                && ObjectsCompat.equals(value4, ((Value6Holder<?,?,?,?,?,?>) obj).value4)
                && ObjectsCompat.equals(value5, ((Value6Holder<?,?,?,?,?,?>) obj).value5)
                && ObjectsCompat.equals(value6, ((Value6Holder<?,?,?,?,?,?>) obj).value6);
    }

    /**
     * Lets the compiler infer all six type arguments from the values passed in.
     */
    public static <T1, T2, T3, T4, T5, T6> Value6Holder<T1, T2, T3, T4, T5, T6> create(
            T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6) {
        return new Value6Holder<>(value1, value2, value3, value4, value5, value6);
    }
}
