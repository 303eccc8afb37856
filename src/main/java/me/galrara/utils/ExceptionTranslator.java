/*
 * Contract for turning any Throwable into a message string.
 */
package me.galrara.utils;

public interface ExceptionTranslator {
    String getMessage(Throwable error);
}
