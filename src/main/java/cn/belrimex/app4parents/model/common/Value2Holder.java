/*
 * A mutable pair of public values that compares by content. Two holders are equal when both slots
 * match under ObjectsCompat.equals, where two nulls count as equal. Type arguments are erased at
 * run time, so only the stored values decide equality.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value2Holder<T1, T2> {
    public T1 value1;
    public T2 value2;

    public Value2Holder(T1 value1, T2 value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Value2Holder && ObjectsCompat.equals(value1, ((Value2Holder<?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value2Holder<?,?>) obj).value2);
    }

    public static <T1, T2> Value2Holder<T1, T2> create(T1 value1, T2 value2) {
        return new Value2Holder<>(value1, value2);
    }
}
