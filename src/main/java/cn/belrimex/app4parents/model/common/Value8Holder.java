/*
 * Groups eight public, reassignable values so they travel as one object. Two holders compare equal
 * slot by slot with ObjectsCompat.equals, where two nulls match.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value8Holder<T1, T2, T3, T4, T5, T6, T7, T8> {
    public T1 value1;
    public T2 value2;
    public T3 value3;
    public T4 value4;
    public T5 value5;
    public T6 value6;
    public T7 value7;
    public T8 value8;

    /**
     * Stores the given references as they are, so later changes to a mutable argument show through
     * the holder.
     */
    public Value8Holder(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7, T8 value8) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
    }

    @Override
    public boolean equals(Object obj) {
        // Slots are compared in order from value1 to value8, stopping at the first difference. For
        // example, holders that differ only in value8, say 3 against 4, run all eight comparisons
        // before returning false.
        return obj instanceof Value8Holder && ObjectsCompat.equals(value1, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value3)
                && ObjectsCompat.equals(value4, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value4)
                && ObjectsCompat.equals(value5, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value5)
                && ObjectsCompat.equals(value6, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value6)
                && ObjectsCompat.equals(value7, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value7)
                && ObjectsCompat.equals(value8, ((Value8Holder<?,?,?,?,?,?,?,?>) obj).value8);
    }

    /**
     * Lets the compiler infer all eight type arguments from the values passed in.
     */
    public static <T1, T2, T3, T4, T5, T6, T7, T8> Value8Holder<T1, T2, T3, T4, T5, T6, T7, T8> create(
            T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7, T8 value8) {
        return new Value8Holder<>(value1, value2, value3, value4, value5, value6, value7, value8);
    }
}
