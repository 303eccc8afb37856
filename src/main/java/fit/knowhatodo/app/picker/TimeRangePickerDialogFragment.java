/*
 * A bottom-sheet dialog that picks a time range with four wheels: start hour, start minute, end
 * hour and end minute. Subclasses supply the value arrays, and each minute list depends on the
 * hour chosen beside it. onCreate restores saved values and builds the two hour adapters, and
 * onViewCreated binds every wheel to those values. Wheel changes then rewrite the four int fields,
 * and a change of hour rebuilds the minute wheel for that hour. OK passes the fields to a listener
 * found in onAttach, and onSaveInstanceState stores them across recreation.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import cn.belrimex.app4parents.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.Locale;

import me.galrara.utils.math.NumberUtils;

public abstract class TimeRangePickerDialogFragment extends BottomSheetDialogFragment
{
	/**
	 * Bundle keys under which onSaveInstanceState writes the title and the four values, read back
	 * in onCreate.
	 */
	private static final String SAVED_TITLE 		= "mds:title";
	private static final String SAVED_START_HOUR 	= "mds:start_hour";
	private static final String SAVED_START_MINUTE 	= "mds:start_minute";
	private static final String SAVED_END_HOUR 		= "mds:end_hour";
	private static final String SAVED_END_MINUTE 	= "mds:end_minute";

	private CharSequence mTitle = "";

	private OnTimeRangeSetListener mOnTimeRangeSetListener;

	private TextView 			mTitleText;
	private WheelVerticalView 	mStartHourPickerView;
	private WheelVerticalView 	mStartMinutePickerView;
	private WheelVerticalView 	mEndHourPickerView;
	private WheelVerticalView 	mEndMinutePickerView;

	private HourMinuteAdapter mStartHourAdapter;
	private HourMinuteAdapter mEndHourAdapter;

	/**
	 * The selected values are 0 until set(), a restore or a wheel change assigns them, so they
	 * need not be in range at first; onViewCreated then shows index 0 for any value not found.
	 */
	private int mStartHour, mStartMinute, mEndHour, mEndMinute;

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// The parent fragment is checked first and then the activity. If neither implements the
		// interface, the listener stays null and OK only dismisses.
		Fragment parent = getParentFragment();
		FragmentActivity activity = getActivity();

		if (parent instanceof OnTimeRangeSetListener)
		{
			mOnTimeRangeSetListener = (OnTimeRangeSetListener) parent;
		}
		else if (activity instanceof OnTimeRangeSetListener)
		{
			mOnTimeRangeSetListener = (OnTimeRangeSetListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			mTitle = savedInstanceState.getCharSequence(SAVED_TITLE);
			// The current fields serve as defaults only when a key is missing from the bundle.
			mStartHour = savedInstanceState.getInt(SAVED_START_HOUR, getStartHour());
			mStartMinute = savedInstanceState.getInt(SAVED_START_MINUTE, getStartMinute());
			mEndHour = savedInstanceState.getInt(SAVED_END_HOUR, getEndHour());
			mEndMinute = savedInstanceState.getInt(SAVED_END_MINUTE, getEndMinute());
		}

		Context context = requireContext();
		// Hour adapters are built once because the hour arrays take no argument, while minute
		// adapters are rebuilt whenever an hour changes.
		mStartHourAdapter = new HourMinuteAdapter(context, getStartHourRange());
		mEndHourAdapter = new HourMinuteAdapter(context, getEndHourRange());
	}

	public void setTitle(CharSequence title)
	{
		mTitle = title;
		// Before the view exists, the title is only stored and onViewCreated applies it. An empty
		// title is stored but is not pushed to an existing view.
		if (mTitleText != null && !TextUtils.isEmpty(title))
		{
			mTitleText.setText(title);
		}
	}

	/**
	 * Each value is snapped to an entry of its array, and the minute lookup uses the already
	 * snapped hour, so the order hour then minute matters. For example, with start hours {8,9,10}
	 * a request for 7 gives index 0 and hour 8.
	 */
	public void set(int startHour, int startMinute, int endHour, int endMinute)
	{
		int startHourIndex = getPositionForStartHour(startHour);
		mStartHour = getStartHourRange()[startHourIndex];
		if (mStartHourPickerView != null)
		{
			mStartHourPickerView.setCurrentItem(startHourIndex);
		}

		int startMinuteIndex = getPositionForStartMinute(mStartHour, startMinute);
		mStartMinute = getStartMinuteRange(mStartHour)[startMinuteIndex];
		if (mStartMinutePickerView != null)
		{
			mStartMinutePickerView.setCurrentItem(startMinuteIndex);
		}
		
		int endHourIndex = getPositionForEndHour(endHour);
		mEndHour = getEndHourRange()[endHourIndex];
		if (mEndHourPickerView != null)
		{
			mEndHourPickerView.setCurrentItem(endHourIndex);
		}

		int endMinuteIndex = getPositionForEndMinute(mEndHour, endMinute);
		mEndMinute = getEndMinuteRange(mEndHour)[endMinuteIndex];
		if (mEndMinutePickerView != null)
		{
			mEndMinutePickerView.setCurrentItem(endMinuteIndex);
		}
	}

	public CharSequence getTitle()
	{
		return mTitle;
	}

	public int getPositionForStartHour(int startHour)
	{
		// binarySearch needs an ascending array. A missing value gives a negative result, which
		// max turns into 0: searching 12 in {8,9,10} returns -4, so position 0 is used.
		return Math.max(0, Arrays.binarySearch(getStartHourRange(), startHour));
	}

	public int getPositionForStartMinute(int startHour, int startMinute)
	{
		return Math.max(0, Arrays.binarySearch(getStartMinuteRange(startHour), startMinute));
	}

	public int getPositionForEndHour(int endHour)
	{
		return Math.max(0, Arrays.binarySearch(getEndHourRange(), endHour));
	}

	public int getPositionForEndMinute(int endHour, int endMinute)
	{
		return Math.max(0, Arrays.binarySearch(getEndMinuteRange(endHour), endMinute));
	}

	/**
	 * Should override this method to implement first WheelPicker
	 * @return hour range
	 */
	@NonNull
	public abstract Integer[] getStartHourRange();

	/**
	 * Should override this method to implement second WheelPicker
	 * @return minute range
	 */
	@NonNull
	public abstract Integer[] getStartMinuteRange(int startHour);

	/**
	 * Should override this method to implement third WheelPicker
	 * @return hour range
	 */
	@NonNull
	public abstract Integer[] getEndHourRange();

	/**
	 * Should override this method to implement fourth WheelPicker
	 * @return minute range
	 */
	@NonNull
	public abstract Integer[] getEndMinuteRange(int endHour);

	public int getStartHour()
	{
		return mStartHour;
	}

	public int getStartMinute()
	{
		return mStartMinute;
	}

	public int getEndHour()
	{
		return mEndHour;
	}

	public int getEndMinute()
	{
		return mEndMinute;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.bottom_sheet_dialog_time_range_picker, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The title view is a child of the inflated layout found by android.R.id.title, and it
		// receives any title stored earlier.
		mTitleText = view.findViewById(android.R.id.title);
		mTitleText.setText(mTitle);

		Context context = requireContext();

		// Each wheel is positioned from the stored value via the getPositionFor methods, so values
		// set before the view existed are shown.
		int startHour = getStartHour();
		mStartHourPickerView = view.findViewById(R.id.hour1);
		mStartHourPickerView.setViewAdapter(mStartHourAdapter);
		mStartHourPickerView.setCurrentItem(getPositionForStartHour(startHour));
		mStartHourPickerView.setPassiveCoeff(0.8f);
		mStartHourPickerView.addChangingListener(mOnStartHourChangedListener);

		int startMinute = getStartMinute();
		mStartMinutePickerView = view.findViewById(R.id.minute1);
		// The start minute adapter is built for the stored start hour, matching the array that
		// onStartMinuteChanged indexes.
		mStartMinutePickerView.setViewAdapter(new HourMinuteAdapter(context, getStartMinuteRange(startHour)));
		mStartMinutePickerView.setCurrentItem(getPositionForStartMinute(startHour, startMinute));
		mStartMinutePickerView.setPassiveCoeff(0.8f);
		mStartMinutePickerView.addChangingListener(mOnStartMinuteChangedListener);

		int endHour = getEndHour();
		mEndHourPickerView = view.findViewById(R.id.hour2);
		mEndHourPickerView.setViewAdapter(mEndHourAdapter);
		mEndHourPickerView.setCurrentItem(getPositionForEndHour(endHour));
		mEndHourPickerView.setPassiveCoeff(0.8f);
		mEndHourPickerView.addChangingListener(mOnEndHourChangedListener);

		int endMinute = getEndMinute();
		mEndMinutePickerView = view.findViewById(R.id.minute2);
		mEndMinutePickerView.setViewAdapter(new HourMinuteAdapter(context, getEndMinuteRange(endHour)));
		mEndMinutePickerView.setCurrentItem(getPositionForEndMinute(endHour, endMinute));
		mEndMinutePickerView.setPassiveCoeff(0.8f);
		mEndMinutePickerView.addChangingListener(mOnEndMinuteChangedListener);

		Button okButton = view.findViewById(android.R.id.button1);
		Button cancelButton = view.findViewById(android.R.id.button2);
		okButton.setOnClickListener(mButtonClickListener);
		cancelButton.setOnClickListener(mButtonClickListener);
	}

	/**
	 * The listeners ignore the reported indexes, and each handler reads the wheel's current item
	 * itself.
	 */
	private final OnWheelChangedListener mOnStartHourChangedListener = (wheel, oldValue, newValue) ->
	{
		onStartHourChanged();
	};

	private final OnWheelChangedListener mOnStartMinuteChangedListener = (wheel, oldValue, newValue) ->
	{
		onStartMinuteChanged();
	};

	private final OnWheelChangedListener mOnEndHourChangedListener = (wheel, oldValue, newValue) ->
	{
		onEndHourChanged();
	};

	private final OnWheelChangedListener mOnEndMinuteChangedListener = (wheel, oldValue, newValue) ->
	{
		onEndMinuteChanged();
	};

	private void onStartHourChanged()
	{
		Context context = requireContext();
		int index = mStartHourPickerView.getCurrentItem();
		// The index points into the same hour array the adapter shows, so the value matches the
		// visible item.
		mStartHour = getStartHourRange()[index];

		// The old minute is kept if the new hour's list contains it; otherwise the first entry is
		// used. With old minute 45 and new list {0,15,30}, binarySearch returns -4, giving index 0
		// and minute 0.
		int minuteValue = getStartMinute();
		HourMinuteAdapter adapter = new HourMinuteAdapter(context, getStartMinuteRange(mStartHour));
		mStartMinutePickerView.setViewAdapter(adapter);
		mStartMinutePickerView.setCurrentItem(getPositionForStartMinute(mStartHour, minuteValue));
		// The wheel reports no change when the new position is the old index.
		onStartMinuteChanged();
	}

	private void onStartMinuteChanged()
	{
		int hourValue = getStartHour();
		int index = mStartMinutePickerView.getCurrentItem();
		// The array is chosen by the current start hour, so it must be the same one the minute
		// adapter was built from.
		mStartMinute = getStartMinuteRange(hourValue)[index];
	}

	private void onEndHourChanged()
	{
		Context context = requireContext();
		int index = mEndHourPickerView.getCurrentItem();
		mEndHour = getEndHourRange()[index];

		int minuteValue = getEndMinute();
		HourMinuteAdapter adapter = new HourMinuteAdapter(context, getEndMinuteRange(mEndHour));
		mEndMinutePickerView.setViewAdapter(adapter);
		mEndMinutePickerView.setCurrentItem(getPositionForEndMinute(mEndHour, minuteValue));
		// The wheel reports no change when the new position is the old index.
		onEndMinuteChanged();
	}

	private void onEndMinuteChanged()
	{
		// Same step as for the start minute: the end hour chooses the array that the current index
		// points into.
		int hourValue = getEndHour();
		int index = mEndMinutePickerView.getCurrentItem();
		mEndMinute = getEndMinuteRange(hourValue)[index];
	}

	private final View.OnClickListener mButtonClickListener = v ->
	{
		// Only button1 reports the range. Both buttons dismiss the dialog.
		if (v.getId() == android.R.id.button1)
		{
			// OK
			callOnTimeRangeSetListener();
		}

		dismiss();
	};

	private void callOnTimeRangeSetListener()
	{
		// The callback receives this dialog and the four stored fields, not values read from the
		// wheels at click time.
		if (mOnTimeRangeSetListener != null)
			mOnTimeRangeSetListener.onTimeRangeSet(this, getStartHour(), getStartMinute(), getEndHour(), getEndMinute());
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// All five values are written so that onCreate can restore them after the fragment is
		// recreated.
		outState.putCharSequence(SAVED_TITLE, getTitle());
		outState.putInt(SAVED_START_HOUR, getStartHour());
		outState.putInt(SAVED_START_MINUTE, getStartMinute());
		outState.putInt(SAVED_END_HOUR, getEndHour());
		outState.putInt(SAVED_END_MINUTE, getEndMinute());
	}

	/**
	 * Wheel adapter over an Integer array using the item layout and text view id set in the
	 * constructor.
	 */
	private static class HourMinuteAdapter extends ArrayWheelAdapter<Integer>
	{
		public HourMinuteAdapter(Context context, Integer[] items)
		{
			super(context, items);
			setItemResource(R.layout.spinnerwheel_item);
			setItemTextResource(com.lihang.R.id.content);
		}

		@Override
		public CharSequence getItemText(int position)
		{
			// The item's text is parsed back to an int, with 0 as the fallback, and padded to two
			// digits, so 5 shows as "05" and 30 as "30". The default locale governs the
			// formatting.
			int value = NumberUtils.valueOf(super.getItemText(position).toString(), 0);
			return String.format(Locale.getDefault(), "%02d", value);
		}
	}

	/**
	 * Implemented by the parent fragment or the activity; onAttach selects whichever one
	 * implements it.
	 */
	public interface OnTimeRangeSetListener
	{
		void onTimeRangeSet(TimeRangePickerDialogFragment dialog, int startHour, int startMinute, int endHour, int endMinute);
	}
}
