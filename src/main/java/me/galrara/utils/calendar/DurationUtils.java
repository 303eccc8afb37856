/*
 * Declares DurationUtils, a public class with no fields or methods.
 */
package me.galrara.utils.calendar;

public class DurationUtils {
}
