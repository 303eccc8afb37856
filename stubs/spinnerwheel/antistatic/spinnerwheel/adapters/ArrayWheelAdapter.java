/* Stand-in for spinnerwheel's ArrayWheelAdapter (the library is not served): only what this app calls. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * One item per array element, shown by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
