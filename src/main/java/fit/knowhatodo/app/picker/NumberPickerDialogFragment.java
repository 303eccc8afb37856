/*
 * Shows a bottom sheet with one vertical wheel listing the integers from a minimum to a maximum,
 * and reports the chosen value. newInstance stores the minimum, maximum, starting value and a
 * suffix text in fields. onCreate restores them from saved state and builds the wheel adapter,
 * then onViewCreated binds the title, suffix, wheel and the two buttons. A wheel position and its
 * value are linked by value = min + position, and each wheel change copies the value into mCurrent
 * so onSaveInstanceState saves the latest one. The confirm button reports the value to a listener
 * found in onAttach, and either button dismisses the sheet.
 */
package fit.knowhatodo.app.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.belrimex.app4parents.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NumberPickerDialogFragment extends BottomSheetDialogFragment {
    /**
     * Bundle keys under which onSaveInstanceState writes the title, range, value and suffix, and
     * under which onCreate reads them back.
     */
    private static final String SAVED_CURRENT = "mds:cur";
    private static final String SAVED_MIN = "mds:min";
    private static final String SAVED_MAX = "mds:max";
    private static final String SAVED_TITLE = "mds:title";
    private static final String SAVED_FORMAT = "mds:format";

    /**
     * The callback used to indicate the user is done filling in the numbers.
     */
    public interface OnNumberSetListener {

        /**
         * @param dialog The dialog associated with this listener.
         * @param number The current value.
         */
        void onNumberSet(NumberPickerDialogFragment dialog, int number);
    }

    private int mMin;
    private int mMax;
    /**
     * Value the wheel opens on; while the wheel turns, updateCurrent keeps it equal to min plus
     * the wheel position.
     */
    private int mCurrent;
    /**
     * Shown verbatim as the suffix text beside the wheel, not applied as a number pattern.
     */
    private String mFormat;
    private CharSequence mTitle;

    private NumberAdapter mAdapter;

    private WheelVerticalView mPickerView;

    private TextView mSuffixText;
    private TextView mTitleText;

    public NumberPickerDialogFragment() {
        super();
    }

    public static NumberPickerDialogFragment newInstance(int min, int max, int current) {
        return newInstance(min, max, current, null);
    }

    /**
     * The values go into fields, not fragment arguments, so a recreated fragment gets them back
     * only through onSaveInstanceState and onCreate.
     */
    public static NumberPickerDialogFragment newInstance(int min, int max, int current, String format) {
        NumberPickerDialogFragment fragment=new NumberPickerDialogFragment();
        fragment.set(min, max, current, format);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();
        // A parent fragment that implements the callback wins over the activity; if neither
        // implements it, the listener stays null and the confirm button only dismisses the sheet.
        if (parent instanceof OnNumberSetListener) {
            mOnNumberSetListener = (OnNumberSetListener) parent;
        } else if (activity instanceof OnNumberSetListener) {
            mOnNumberSetListener = (OnNumberSetListener) activity;
        }
    }

    private OnNumberSetListener mOnNumberSetListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each saved value falls back to the field's current value when its key is missing.
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getCharSequence(SAVED_TITLE));
            set(
                    savedInstanceState.getInt(SAVED_MIN, getMin()),
                    savedInstanceState.getInt(SAVED_MAX, getMax()),
                    savedInstanceState.getInt(SAVED_CURRENT, getCurrent()),
                    savedInstanceState.getString(SAVED_FORMAT, getFormat())
            );
        }

        Context context = requireContext();
        // The adapter's range is fixed here from min and max, before the view is built.
        mAdapter = new NumberAdapter(context, getMin(), getMax());
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        // Before onViewCreated the title is only stored; an empty or null title leaves the
        // layout's own text in place.
        if (mTitleText != null && !TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }
    }

    private void set(int min, int max, int current, String format) {
        mMin = min;
        mMax = max;
        mCurrent = current;
        mFormat = format;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getMin() {
        return mMin;
    }
    public int getMax() {
        return mMax;
    }
    public int getCurrent() {
        return mCurrent;
    }
    public String getFormat() {
        return mFormat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_number_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleText = view.findViewById(android.R.id.title);
        // Shows a title that was set before the view existed.
        setTitle(mTitle);

        mSuffixText = view.findViewById(R.id.suffix);
        mSuffixText.setText(getFormat());

        mPickerView = view.findViewById(R.id.number);
        mPickerView.setViewAdapter(mAdapter);
        // Wheel positions count from min: with min 10 and current 15, the wheel opens at item 5.
        mPickerView.setCurrentItem(getCurrent() - getMin());
        mPickerView.setPassiveCoeff(0.8f);
        mPickerView.addChangingListener(mOnNumberChangedListener);

        Button button;
        button = view.findViewById(android.R.id.button1);
        button.setOnClickListener(mButtonClickListener);
        button = view.findViewById(android.R.id.button2);
        button.setOnClickListener(mButtonClickListener);
    }

    private OnWheelChangedListener mOnNumberChangedListener = (wheel, oldValue, newValue) -> updateCurrent();

    /**
     * Only button1 reports a value; button2 closes the sheet without calling the listener.
     */
    private View.OnClickListener mButtonClickListener = view -> {
        if (view.getId() == android.R.id.button1) {
            callOnNumberSetListener();
        }

        dismiss();
    };

    private void updateCurrent() {
        int currentValue = mPickerView.getCurrentItem();
        // Inverse of the mapping used when the view opens: item 5 with min 10 gives 15.
        mCurrent = getMin() + currentValue;
    }

    private void callOnNumberSetListener() {
        if (mOnNumberSetListener != null) {
            // Reads the wheel directly, so the reported value is the one shown at the moment of
            // the click.
            int currentValue = mPickerView.getCurrentItem();
            int number = getMin() + currentValue;
            mOnNumberSetListener.onNumberSet(this, number);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(SAVED_TITLE, getTitle());
        outState.putInt(SAVED_CURRENT, getCurrent());
        outState.putInt(SAVED_MIN, getMin());
        outState.putInt(SAVED_MAX, getMax());
        outState.putString(SAVED_FORMAT, getFormat());
    }

    /**
     * 数字滚轮选择适配器
     */
    private static class NumberAdapter extends NumericWheelAdapter {

        /**
         * Numeric items from min to max, each drawn with the shared wheel item layout and its
         * content text view.
         */
        public NumberAdapter(Context context, int min, int max) {
            super(context, min, max);
            setItemResource(R.layout.spinnerwheel_item);
            setItemTextResource(R.id.content);
        }
    }
}
