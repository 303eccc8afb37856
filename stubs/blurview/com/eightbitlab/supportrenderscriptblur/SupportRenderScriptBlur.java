/* Stand-in for BlurView's SupportRenderScriptBlur (the library is not served): only what this app calls. */
package com.eightbitlab.supportrenderscriptblur;

import android.content.Context;

import eightbitlab.com.blurview.BlurAlgorithm;

/**
 * The RenderScript blur renderer; the stand-in BlurView draws a plain veil instead, so this one
 * renders nothing.
 */
public class SupportRenderScriptBlur implements BlurAlgorithm {

    public SupportRenderScriptBlur(Context context) {
    }
}
