/* Stand-in for spinnerwheel's OnWheelScrollListener (the library is not served): only what this app calls. */
package antistatic.spinnerwheel;

/**
 * Told when a drag on the wheel starts and when it ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
