/*
 * Lets an image view declare whether loads may animate into it.
 */
package me.galrara.utils.graphics;

public interface ViewFeatures {

    boolean isAnimationSupported();
}
