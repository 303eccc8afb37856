/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.bumptech.glide.annotation.compiler;

public class GlideIndexer_GlideModule_me_galrara_utils_graphics_glide_VideoModule {
}
