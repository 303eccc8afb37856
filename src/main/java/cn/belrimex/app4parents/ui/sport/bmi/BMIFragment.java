/*
 * Shows a student's daily activity, BMI gauge and BMI reference table as three rows of a details
 * screen fed by BMIViewModel. onCreate builds the view model with the watched student's id and the
 * current date. onCreateRows registers one binder per spec type and adds rows that have only a
 * key. onViewCreated subscribes to the view model's loading-state and result streams, and both
 * subscriptions are disposed with the fragment's lifecycle. Each result fills the three rows and
 * makes the details visible, and the error button retries by pushing a fresh date.
 */
package cn.belrimex.app4parents.ui.sport.bmi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.ui.sport.bmi.rowspec.BMISpec;
import cn.belrimex.app4parents.ui.sport.bmi.rowspec.BMISpecs;
import cn.belrimex.app4parents.ui.sport.bmi.rowspec.DailySpec;
import cn.belrimex.app4parents.ui.sport.bmi.rowspec.ReferenceTableSpec;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import java.util.Calendar;
import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.calendar.CalendarUtils;

public class BMIFragment extends AutoDisposeDetailsFragment {

  /**
   * Row keys; setRowSpecs looks rows up by these same keys, so they must match the ones added in
   * onCreateRows.
   */
  private static final String KEY_DAILY = "daily";
  private static final String KEY_BMI = "BMI";
  private static final String KEY_REF_TAB = "ref_tab";

  private BMIViewModel mViewModel;

  public BMIFragment() {
  }

  public static BMIFragment newInstance() {
    return new BMIFragment();
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  // Lifecycle methods
  ////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    initViewModel();
  }

  private void initViewModel() {
    Context context = requireContext();
    // One-element arrays carry values into the anonymous factory; both values are read here, when
    // the fragment is created, not later when the factory runs.
    String[] studentId = new String[1];
    studentId[0] = DefaultUserUtils.getWatchingStudentId(context);
    Date[] date = new Date[1];
    date[0] = getDate();
    // The provider calls this factory only when it has no stored BMIViewModel for this fragment,
    // so a retained model keeps the student id and date it was first given.
    ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
      @NonNull
      @Override
      @SuppressWarnings("unchecked")
      public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        BMIViewModel model = BMIViewModel.create(context);
        model.setStudentId(studentId[0]);
        // Both values go into PublishSubjects, which works only because the model's constructor
        // has already subscribed to them; combineLatest waits until both have arrived.
        model.updateDate(date[0]);
        return (T) model;
      }
    };
    mViewModel = new ViewModelProvider(this, factory).get(BMIViewModel.class);
  }

  /**
   * Current time from the calendar that CalendarUtils provides for this context; used for the
   * first load and for every retry.
   */
  private Date getDate() {
    Calendar calendar = CalendarUtils.getCalendar(requireContext());
    return calendar.getTime();
  }

  @Override
  public void onCreateRows(@NonNull Bundle savedInstanceState) {
    // Each binder's canBindData matches it to one spec type, and setRowSpecs supplies exactly
    // those three types.
    registerRowBinders(
        DailySpec.createBinder(),
        BMISpec.createBinder(),
        ReferenceTableSpec.createBinder()
    );

    // Rows are added with only a key here; setRowSpecs sets their data when a result arrives.
    addRow(new BaseDetailsFragment.Row(KEY_DAILY));
    addRow(new BaseDetailsFragment.Row(KEY_BMI));
    addRow(new BaseDetailsFragment.Row(KEY_REF_TAB));
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Retry pushes a new current date; the view model drops equal consecutive dates, so it reloads
    // only when this Date differs from the last one.
    setOnErrorButtonClickListener(v -> mViewModel.updateDate(getDate()));

    // @formatter:off
    Context context = requireContext();

    // States are delivered on the UI scheduler, and any state rejected by the
    // AuthenticationUtils.requireAuthorized predicate never reaches applyLoadingState.
    mViewModel.getState()
        .observeOn(SchedulerProvider.ui())
        .filter(AuthenticationUtils.requireAuthorized(context))
        .as(AutoDispose.autoDisposable(this))
        .subscribe(this::applyLoadingState);

    // mResult is a BehaviorSubject, so a subscription made after the view is recreated immediately
    // receives specs built from the last loaded result.
    mViewModel.getResult()
        .observeOn(SchedulerProvider.ui())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(this::setRowSpecs);
    // @formatter:on
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  // Action methods
  ////////////////////////////////////////////////////////////////////////////////////////////

  public void applyLoadingState(State state) {
    Fragments.applyLoadingStateFor(this, state, true);
  }

  /**
   * Assigns each spec to its row by key, then reveals the details area; runs on the UI thread for
   * each result.
   */
  private void setRowSpecs(BMISpecs specs) {
    findRow(KEY_DAILY).set(specs.daily);
    findRow(KEY_BMI).set(specs.bmi);
    findRow(KEY_REF_TAB).set(specs.refTab);
    setDetailsVisible(true);
  }
}
