/*
 * Wraps a single public, reassignable value, including null. Two holders are equal when their
 * values match under ObjectsCompat.equals, so two null-holding holders are equal.
 */
package cn.belrimex.app4parents.model.common;

import androidx.core.util.ObjectsCompat;

public class ValueHolder<T> {
    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ValueHolder && ObjectsCompat.equals(value, ((ValueHolder<?>) obj).value);
    }

    public static <T> ValueHolder<T> create(T value) {
        return new ValueHolder<>(value);
    }
}
