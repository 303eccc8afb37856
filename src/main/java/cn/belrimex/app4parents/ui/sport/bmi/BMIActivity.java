/*
 * Hosts a single BMIFragment, supplied by createFragment, and turns on the toolbar's home-as-up
 * indicator once the base class has finished onCreate.
 */
package cn.belrimex.app4parents.ui.sport.bmi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class BMIActivity extends SingleFragmentActivityBase {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyHomeAsUpIndicator();
  }

  @Override
  protected Fragment createFragment() {
    return BMIFragment.newInstance();
  }
}
