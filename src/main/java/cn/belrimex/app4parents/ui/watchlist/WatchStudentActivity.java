/*
 * Lets the user enter a student code and name, sends them to a WatchStudentViewModel, and when a
 * result with a non-empty id arrives, stores that student as the one being watched and opens the
 * main screen. onCreate builds the view model before bindViewModel subscribes to it, and
 * attemptSubmit uses the same model later. Editing either field clears the error label. A detector
 * applies the same non-blank rule to both fields and sets the submit button's enabled state. The
 * view model's state, result and error streams drive the progress bar, navigation and error label
 * until ON_DESTROY.
 */
package cn.belrimex.app4parents.ui.watchlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.util.AuthenticationUtils;
import cn.belrimex.app4parents.util.NavigationUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import me.galrara.acceptstatedetector.AcceptStateDetector;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.view.IMMUtils;

import static com.uber.autodispose.AutoDispose.autoDisposable;

public class WatchStudentActivity extends AutoDisposeActivity implements
        TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {
    /**
     * Read by startFromLauncher and passed on to main-screen navigation after a successful submit.
     */
    public static final String EXTRA_START_FROM_LAUNCHER
            = AppIntents.EXTRA("START_FROM_LAUNCHER");
    /**
     * When true, onCreate shows the home-as-up indicator; WatchlistFragment sets it to true when
     * it opens this screen.
     */
    public static final String EXTRA_BY_USER
            = AppIntents.EXTRA("BY_USER");

    private static final int REQUEST_SIGN_UP = 0x0100;

    private WatchStudentViewModel mViewModel;
    private AcceptStateDetector mSubmitBtnStateDetector;
    private AcceptStateDetector.Acceptable<TextView> mButtonStrategy;
    private ContentLoadingProgressBar mProgressBar;
    private Button mSubmitButton;
    private TextInputLayout mStudentCodeText;
    private TextInputLayout mStudentNameText;
    private TextView mErrorLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (startByUser()) {
            applyHomeAsUpIndicator();
        }

        setContentView(R.layout.activity_watch_student);

        initViewMode();
        initViews();
        bindViewModel();
    }

    private void initViewMode() {
        String userId = Accounts.getDefaultUserId(this);
        WatchStudentActivity owner = this;

        // The factory runs only when the provider has no stored model for this activity, so a new
        // model gets the user id pushed once, and a model kept across recreation keeps the id it
        // already has.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                WatchStudentViewModel model = WatchStudentViewModel.create(owner);
                model.setUserId(userId);
                return (T) model;
            }
        }).get(WatchStudentViewModel.class);
    }

    private void initViews() {
        mStudentCodeText = findViewById(R.id.student_code);
        mStudentCodeText.getEditText().addTextChangedListener(this);

        mStudentNameText = findViewById(R.id.student_name);
        mStudentNameText.getEditText().addTextChangedListener(this);
        mStudentNameText.getEditText().setOnEditorActionListener(this);

        mErrorLabel = findViewById(R.id.error_view);

        mProgressBar = findViewById(android.R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        mSubmitButton = findViewById(R.id.submit);
        mSubmitButton.setOnClickListener(this);

        // The strategy must exist before the detector is built, because each on call receives the
        // field's value at that moment.
        ensureButtonStrategy();
        mSubmitBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mStudentCodeText.getEditText(), mButtonStrategy)
                .on(mStudentNameText.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(accept -> mSubmitButton.setEnabled(accept))
                .syncState();
    }

    private void ensureButtonStrategy() {
        if (mButtonStrategy != null) {
            return;
        }

        // Accepts a field only if its text is non-empty after trimming, so "  " keeps the button
        // disabled, while attemptSubmit checks the untrimmed text.
        mButtonStrategy = viewWithText -> !TextUtils.isEmpty(viewWithText.getText().toString().trim());
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 0 is EditorInfo.IME_ACTION_UNSPECIFIED, which covers keyboards that send no specific
        // action; only the name field has this listener.
        if (actionId == getResources().getInteger(R.integer.submit)
                || actionId == 0) {
            attemptSubmit();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit:
            attemptSubmit();
            break;
        }
    }

    /**
     * Clears old errors, then either moves focus to a blank field or hides the keyboard and hands
     * code and name to the view model; the outcome arrives later through the subscriptions in
     * bindViewModel.
     */
    private void attemptSubmit() {
        mStudentCodeText.setError(null);
        mStudentNameText.setError(null);
        mErrorLabel.setText(null);

        String code = mStudentCodeText.getEditText().getText().toString();
        String name = mStudentNameText.getEditText().getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(code)) {
            cancel = true;
            focusView = mStudentCodeText;
        }

        // Checked after the code, so when both are empty, focus lands on the name field.
        if (TextUtils.isEmpty(name)) {
            cancel = true;
            focusView = mStudentNameText;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // getCurrentFocus can return null, so the keyboard is hidden only when some view has
            // focus.
            View view = getCurrentFocus();
            if (view != null) {
                IMMUtils.hideSoftInput(this, view);
            }
            mViewModel.watch(code, name);
        }
    }

    /**
     * All three subscriptions share one scope provider and are disposed at ON_DESTROY; each
     * switches to the UI scheduler before touching views.
     */
    private void bindViewModel() {
        AndroidLifecycleScopeProvider s
                = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);

        // States reach applySubmitState only when the AuthenticationUtils filter lets them
        // through.
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(this))
                .as(autoDisposable(s))
                .subscribe(state -> applySubmitState(state));

        // mResult replays its latest value, so an activity recreated against the same view model
        // receives the last student again on subscribing.
        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(s))
                .subscribe(result -> finishSubmit(result));

        mViewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(s))
                .subscribe(e -> mErrorLabel.setText(AppErrors.getMessage(this, e)));
    }

    private void applySubmitState(State state) {
        boolean isBusy = state.isRunning();
        // Uses INVISIBLE rather than the GONE set in initViews, so once a state arrives, the bar
        // keeps its layout space.
        mProgressBar.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
        // Clickability, not enabled state, is toggled here, so the detector's setEnabled stays in
        // charge of input validity and the two do not overwrite each other.
        mSubmitButton.setClickable(!isBusy);
    }

    private void finishSubmit(Student result) {
        // A student without an id is ignored, leaving the user on this screen.
        if (TextUtils.isEmpty(result.id)) {
            return;
        }

        DefaultUserUtils.setWatchingStudentId(this, result.id);
        NavigationUtils.startMainActivity(this, startFromLauncher());
    }

    private boolean startFromLauncher() {
        Intent intent = getIntent();
        return intent.getBooleanExtra(EXTRA_START_FROM_LAUNCHER, false);
    }

    private boolean startByUser() {
        Intent intent = getIntent();
        return intent.getBooleanExtra(EXTRA_BY_USER, false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the error text shown after a previous submit.
        mErrorLabel.setText(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
