/*
 * Groups four public, reassignable values under one object. Two holders are equal when every slot
 * matches under ObjectsCompat.equals, where two nulls count as equal.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class Value4Holder<T1, T2, T3, T4> {
    public T1 value1;
    public T2 value2;
    public T3 value3;
    public T4 value4;

    public Value4Holder(T1 value1, T2 value2, T3 value3, T4 value4) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    /**
     * Slots are compared from value1 onward and the check stops at the first mismatch. Once one
     * slot differs, the later slots' equals methods are never called.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Value4Holder && ObjectsCompat.equals(value1, ((Value4Holder<?,?,?,?>) obj).value1)
                && ObjectsCompat.equals(value2, ((Value4Holder<?,?,?,?>) obj).value2)
                && ObjectsCompat.equals(value3, ((Value4Holder<?,?,?,?>) obj).value3)
                && ObjectsCompat.equals(value4, ((Value4Holder<?,?,?,?>) obj).value4);
    }

    public static <T1, T2, T3, T4> Value4Holder<T1, T2, T3, T4> create(T1 value1, T2 value2, T3 value3, T4 value4) {
        return new Value4Holder<>(value1, value2, value3, value4);
    }
}
