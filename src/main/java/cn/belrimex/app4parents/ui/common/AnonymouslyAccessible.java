package cn.belrimex.app4parents.ui.common;

/**
 * Marker interface for class that can be accessed without authentication.
 */
public interface AnonymouslyAccessible {
}
