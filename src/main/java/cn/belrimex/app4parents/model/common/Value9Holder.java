/*
 * Groups nine public, reassignable values so they travel as one object. Two holders are equal when
 * every slot matches under ObjectsCompat.equals, where two nulls count as equal.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value9Holder<T1, T2, T3, T4, T5, T6, T7, T8, T9> {
    public T1 value1;
    public T2 value2;
    public T3 value3;
    public T4 value4;
    public T5 value5;
    public T6 value6;
    public T7 value7;
    public T8 value8;
    public T9 value9;

    /**
     * Stores the given references as they are, so later changes to a mutable argument show through
     * the holder.
     */
    public Value9Holder(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7, T8 value8,
            T9 value9) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check ignores type arguments, so only the stored values decide the
        // result. The check stops at the first slot that differs. For example, two holders with
        // the same values except value1 null against value1 "x" return false after one comparison.
        return obj instanceof Value9Holder && ObjectsCompat.equals(value1, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value3)
                && ObjectsCompat.equals(value4, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value4)
                && ObjectsCompat.equals(value5, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value5)
                && ObjectsCompat.equals(value6, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value6)
                && ObjectsCompat.equals(value7, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value7)
                && ObjectsCompat.equals(value8, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value8)
                && ObjectsCompat.equals(value9, ((Value9Holder<?,?,?,?,?,?,?,?,?>) obj).value9);
    }

    /**
     * Lets the compiler infer all nine type arguments from the values passed in.
     */
    public static <T1, T2, T3, T4, T5, T6, T7, T8, T9> Value9Holder<T1, T2, T3, T4, T5, T6, T7, T8, T9> create(
            T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7, T8 value8, T9 value9) {
        return new Value9Holder<>(value1, value2, value3, value4, value5, value6, value7, value8, value9);
    }
}
