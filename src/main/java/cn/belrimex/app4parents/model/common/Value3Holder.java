/*
 * A mutable triple of public values that compares by content. Each slot is matched with
 * ObjectsCompat.equals, which treats two nulls as equal.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value3Holder<T1, T2, T3> {
    public T1 value1;
    public T2 value2;
    public T3 value3;

    public Value3Holder(T1 value1, T2 value2, T3 value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    /**
     * The instanceof check ignores type arguments. A Value3Holder<String, Integer, Long> therefore
     * equals a Value3Holder<Object, Object, Object> that holds the same three values.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Value3Holder && ObjectsCompat.equals(value1, ((Value3Holder<?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value3Holder<?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value3Holder<?,?,?>) obj).value3);
    }

    public static <T1, T2, T3> Value3Holder<T1, T2, T3> create(T1 value1, T2 value2, T3 value3) {
        return new Value3Holder<>(value1, value2, value3);
    }
}
