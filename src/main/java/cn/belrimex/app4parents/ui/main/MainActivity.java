/*
 * Runs the main screen, where a bottom navigation bar swaps fragments in one content container.
 * onCreate builds a FragmentsHolder that registers one fragment per NavigationItem under that
 * item's tag, and fills mNavigation so a selected menu id can be turned back into the same tag.
 * When the navigation view first attaches to the window and the container is still empty, the
 * SPORTS fragment is shown. Each time the activity resumes, it starts ExerciseReportService with
 * the default user name and the watched student id.
 */
package cn.belrimex.app4parents.ui.main;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.service.ExerciseReportService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.enhancedlayout.ViewInsetsDelegate;
import me.galrara.fragment.FragmentsHolder;

public class MainActivity extends AutoDisposeActivity implements ViewInsetsDelegate, BottomNavigationView.OnNavigationItemSelectedListener, View.OnAttachStateChangeListener {

  private SparseArray<String> mNavigation;
  private FragmentsHolder mFragmentsHolder;

  private BottomNavigationView mNavigationView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    // Must run after setContentView, because findViewById(R.id.rootView) returns null until the
    // layout is inflated.
    applySystemUiTheme();

    setTitle("");
    setWillMoveTaskToBackAsFinish(true);

    initViews();

    // The attach listener registered in initViews calls navigateTo, which uses mFragmentsHolder.
    // The navigation view attaches to the window only after onCreate returns, so the holder
    // already exists by then.
    initFragmentsHolder();
  }

  private void applySystemUiTheme() {
    // On API 16 and above, these flags let the content lay out behind the system bars.
    // getViewInsets then reports the bottom space that content must leave clear.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      View rootView = findViewById(R.id.rootView);
      rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
  }

  private void initViews() {
    mNavigationView = findViewById(R.id.navigation);
    mNavigationView.setOnNavigationItemSelectedListener(this);
    mNavigationView.addOnAttachStateChangeListener(this);
  }

  private void initFragmentsHolder() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentsHolder.Builder builder = new FragmentsHolder.Builder(this, fragmentManager);
    builder.setContainerViewId(R.id.content_container);

    // Keys are menu item ids and values are fragment tags. onNavigationItemSelected uses this map
    // to find the fragment that was registered with the same tag in the builder.
    mNavigation = new SparseArray<>();
    for (NavigationItem item : NavigationItem.values()) {
      // Generate tag and register to holder
      String tag = item.tag();
      builder.addFragment(tag, item.clazz);
      // Map the menu item ID to its fragment tag
      mNavigation.append(item.menuItemId, tag);
    }
    mFragmentsHolder = builder.build();
  }

  /**
   * Returns whichever fragment currently occupies the container, or null when none has been added
   * yet.
   */
  protected Fragment getFragment() {
    FragmentManager fm = getSupportFragmentManager();
    return fm.findFragmentById(R.id.content_container);
  }

  @Override
  public void onViewAttachedToWindow(View v) {
    // This check sees an empty container only on a fresh start. After recreation the fragment
    // manager has already restored the previous fragment, so the user's tab is not forced back to
    // SPORTS.
    if (getFragment() == null) {
      navigateTo(NavigationItem.SPORTS);
    }
  }

  @Override
  public void onViewDetachedFromWindow(View v) {

  }

  private void navigateTo(NavigationItem item) {
    String tag = item.tag();
    showFragment(tag);
  }

  private void showFragment(String tag) {
    mFragmentsHolder.showAllowingViewRetention(tag);
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    final int itemId = item.getItemId();
    String tag = mNavigation.get(itemId);
    // For a menu id with no registered tag, returning false tells BottomNavigationView not to mark
    // that item as selected.
    if (TextUtils.isEmpty(tag)) return false;

    showFragment(tag);
    return true;
  }

  @Override
  public Rect getViewInsets() {
    // Only the bottom inset is non-zero, and it equals the navigation bar's height. Before layout
    // that height is 0.
    return new Rect(0, 0, 0, mNavigationView.getHeight());
  }

  @Override
  protected void onResume() {
    super.onResume();

    String userName = Accounts.getDefaultUserName(this);
    String studentId = DefaultUserUtils.getWatchingStudentId(this);
    Intent intent = new Intent(this, ExerciseReportService.class);
    intent.setAction(ExerciseReportService.ACTION_REPORT_PENDING);
    intent.putExtra(ExerciseReportService.EXTRA_USER_NAME, userName);
    intent.putExtra(ExerciseReportService.EXTRA_STUDENT_ID, studentId);
    startService(intent);
  }
}
