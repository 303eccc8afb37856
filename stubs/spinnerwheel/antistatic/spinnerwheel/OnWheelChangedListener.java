/* Stand-in for spinnerwheel's OnWheelChangedListener (the library is not served): only what this app calls. */
package antistatic.spinnerwheel;

/**
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
