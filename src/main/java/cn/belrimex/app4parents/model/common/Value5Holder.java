/*
 * Groups five public, reassignable values so they travel as one object. Two holders compare equal
 * slot by slot with ObjectsCompat.equals, where two nulls match.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value5Holder<T1, T2, T3, T4, T5> {
    public T1 value1;
    public T2 value2;
    public T3 value3;
    public T4 value4;
    public T5 value5;

    public Value5Holder(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
    }

    /**
     * For example, create(1, null, "a", 2L, true) equals another holder built from the same
     * arguments, because the two nulls match. It does not equal one holding 2 instead of 2L, since
     * an Integer never equals a Long.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Value5Holder && ObjectsCompat.equals(value1, ((Value5Holder<?,?,?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value5Holder<?,?,?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value5Holder<?,?,?,?,?>) obj).value3)
                && ObjectsCompat.equals(value4, ((Value5Holder<?,?,?,?,?>) obj).value4)
                && ObjectsCompat.equals(value5, ((Value5Holder<?,?,?,?,?>) obj).value5);
    }

    public static <T1, T2, T3, T4, T5> Value5Holder<T1, T2, T3, T4, T5> create(
            T1 value1, T2 value2, T3 value3, T4 value4, T5 value5) {
        return new Value5Holder<>(value1, value2, value3, value4, value5);
    }
}
