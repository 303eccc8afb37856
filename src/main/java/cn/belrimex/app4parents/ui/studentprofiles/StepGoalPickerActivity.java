/*
 * Lets the user pick a daily step goal from 5000 to 20000 in steps of 1000 on a SeekBar and
 * returns it. The starting value is read from an intent extra, clamped and converted to a bar
 * position. Moving the bar converts the position back into a value for the text, and confirm sends
 * that value back with RESULT_OK.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;

public class StepGoalPickerActivity extends AutoDisposeActivity
    implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

  private static final int VALUE_BASE = 5000;
  private static final int VALUE_MAX = 20000;
  private static final int STEPPING = 1000;

  public static final String EXTRA_INITIAL_VALUE = AppIntents.EXTRA("INITIAL_VALUE");

  private TextView mText;
  private SeekBar mSeekBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_steps_goal_picker);
    applyHomeAsUpIndicator();

    // Process initial value
    int initial = getInitialValueFromExtras();
    // Integer division drops any part of a step: an initial 7500 gives (7500 - 5000) / 1000 = 2,
    // which stands for 7000.
    int progress = getProgressForValue(initial);

    // Initialise views
    mText = findViewById(android.R.id.text1);
    mText.setText(String.valueOf(initial));

    mSeekBar = findViewById(R.id.seekbar);
    mSeekBar.setOnSeekBarChangeListener(this);
    mSeekBar.setMax(getProgressMax());
    // Because the listener and max are set before this call, a nonzero start position triggers
    // onProgressChanged, and the text switches to the stepped value, 7000 instead of 7500.
    mSeekBar.setProgress(progress);

    findViewById(R.id.confirm).setOnClickListener(this);
  }

  private int getInitialValueFromExtras() {
    int value = getIntent().getIntExtra(EXTRA_INITIAL_VALUE, VALUE_BASE);
    // Without the extra the value is 5000, and anything outside the range is pinned, so 1000
    // becomes 5000 and 30000 becomes 20000.
    return Math.min(Math.max(value, VALUE_BASE), VALUE_MAX);
  }

  public int getProgressForValue(int progress) {
    return (progress - VALUE_BASE) / STEPPING;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    int value = getValueForProgress(progress);
    mText.setText(String.valueOf(value));
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.confirm) {
      Intent intent = getIntent();
      // The launching intent is reused as the result, so its other extras travel back with the
      // chosen value.
      intent.putExtra(AppIntents.EXTRA_RESULT, getValueForProgress(mSeekBar.getProgress()));
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  public int getProgressMax() {
    // (20000 - 5000) / 1000 = 15 positions past zero.
    return (VALUE_MAX - VALUE_BASE) / STEPPING;
  }

  public int getValueForProgress(int progress) {
    return progress * STEPPING + VALUE_BASE;
  }

}
