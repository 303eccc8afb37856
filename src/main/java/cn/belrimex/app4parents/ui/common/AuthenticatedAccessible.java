package cn.belrimex.app4parents.ui.common;

/**
 * Marker interface for class that can be accessed only when
 * there is a user authenticated.
 */
public interface AuthenticatedAccessible {
}
