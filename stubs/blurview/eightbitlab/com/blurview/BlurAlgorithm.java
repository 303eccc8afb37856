/* Stand-in for BlurView's BlurAlgorithm (the library is not served): only what this app calls. */
package eightbitlab.com.blurview;

/**
 * A blur renderer for BlurView. The stand-in BlurView blurs nothing, so this has no members.
 */
public interface BlurAlgorithm {
}
