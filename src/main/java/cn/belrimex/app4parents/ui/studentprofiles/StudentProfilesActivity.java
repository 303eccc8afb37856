/*
 * Shows the student profile screen by hosting the single fragment from
 * StudentProfilesFragment.newInstance, which the base class asks for through createFragment, and
 * turns on the up indicator.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class StudentProfilesActivity extends SingleFragmentActivityBase {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyHomeAsUpIndicator();
  }

  @Override
  protected Fragment createFragment() {
    return StudentProfilesFragment.newInstance();
  }

}
