/*
 * Sign-up screen that collects a phone number, student code and name, password with confirmation,
 * and an SMS verification code, then hands them to SignUpViewModel. Each input field both clears
 * the error label on edit and feeds two AcceptStateDetectors, which enable the code-request and
 * submit buttons only while their fields are non-blank. Clicks and the keyboard action run local
 * checks and then call the view model. Its state streams come back on the UI scheduler and drive
 * the buttons, progress bar, resend countdown and error label. A returned token ends the screen
 * with RESULT_OK and the token as JSON.
 */
package cn.belrimex.app4parents.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;
import cn.belrimex.app4parents.ui.project.ProjectChooserActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.uber.autodispose.AutoDispose;

import io.github.erehmi.countdown.CountDownTask;
import io.github.erehmi.countdown.CountDownTimers;

import me.galrara.acceptstatedetector.AcceptStateDetector;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.view.IMMUtils;

/**
 * 注册窗口
 */
public class SignUpActivity extends AutoDisposeActivity
        implements AnonymouslyAccessible, View.OnClickListener,
        CountDownTimers.OnCountDownListener, TextView.OnEditorActionListener,
        TextWatcher {

    private TextInputLayout mPhoneNumberEdit;

    private TextInputLayout mVerificationCodeEdit;

    private TextInputLayout mPasswordEdit;

    private TextInputLayout mConfirmPasswordEdit;

    private TextInputLayout mStudentCodeEdit;

    private TextInputLayout mStudentNameEdit;

    private Button mVCodeRequestButton;

    private Button mSignUpButton;

    private TextView mErrorLabel;

    private ContentLoadingProgressBar mProgressBar;

    /**
     * Created lazily on the first countdown and reused for later ones; cancelled in onDestroy.
     */
    private CountDownTask mCountDownTask;

    /**
     * True from the start of a countdown until onFinish, so that typing in the phone field cannot
     * re-enable the request button while the resend wait is running.
     */
    private boolean mCountingDown;

    /**
     * One shared rule for every watched field: accepted when its text is non-empty after trimming,
     * so a field holding only spaces keeps the buttons disabled.
     */
    private AcceptStateDetector.Acceptable<TextView> mButtonStrategy;

    private AcceptStateDetector mVCodeRequestBtnStateDetector;

    private AcceptStateDetector mSubmitBtnStateDetector;

    private SignUpViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        AppBarCompat.setActionBar(this, (Toolbar) findViewById(R.id.ab_toolbar));
        applyHomeAsUpIndicator();

        // The view model must exist before bindViewModel, and the views before it, because the
        // BehaviorSubject-backed streams replay their latest value at once on subscription and the
        // handlers touch the views.
        initViewMode();
        initViews();
        bindViewModel();
    }

    private void initViewMode() {
        // The custom factory is needed because SignUpViewModel has no no-argument constructor; the
        // provider keeps the instance across configuration changes, so requests in flight survive
        // recreation.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) SignUpViewModel.create(SignUpActivity.this);
            }
        }).get(SignUpViewModel.class);
    }

    private void initViews() {
        mPhoneNumberEdit = findViewById(R.id.phone_number);
        mPhoneNumberEdit.getEditText().addTextChangedListener(this);
        mStudentCodeEdit = findViewById(R.id.student_code);
        mStudentCodeEdit.getEditText().addTextChangedListener(this);
        mStudentNameEdit = findViewById(R.id.student_name);
        mStudentNameEdit.getEditText().addTextChangedListener(this);

        mPasswordEdit = findViewById(R.id.password);
        mPasswordEdit.getEditText().addTextChangedListener(this);
        mConfirmPasswordEdit = findViewById(R.id.confirm_password);
        mConfirmPasswordEdit.getEditText().addTextChangedListener(this);
        mVerificationCodeEdit = findViewById(R.id.verification_code);
        mVerificationCodeEdit.getEditText().addTextChangedListener(this);
        mVerificationCodeEdit.getEditText().setOnEditorActionListener(this);

        mVCodeRequestButton = findViewById(R.id.request_verification_code);
        mVCodeRequestButton.setOnClickListener(this);
        mSignUpButton = findViewById(R.id.sign_up);
        mSignUpButton.setOnClickListener(this);

        mProgressBar = findViewById(android.R.id.progress);
        mProgressBar.setVisibility(View.GONE);
        mErrorLabel = findViewById(R.id.error_view);

        findViewById(R.id.sign_in).setOnClickListener(this);

        ensureButtonStrategy();
        // Watches only the phone field; the listener ANDs acceptance with mCountingDown, so a
        // non-blank number alone does not enable the button during a countdown.
        mVCodeRequestBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mPhoneNumberEdit.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(accepted -> mVCodeRequestButton.setEnabled(accepted && !mCountingDown))
                .syncState();
        // Submit needs all six fields non-blank; format and matching checks happen later in
        // attempSignUp.
        mSubmitBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mPhoneNumberEdit.getEditText(), mButtonStrategy)
                .on(mStudentCodeEdit.getEditText(), mButtonStrategy)
                .on(mStudentNameEdit.getEditText(), mButtonStrategy)
                .on(mPasswordEdit.getEditText(), mButtonStrategy)
                .on(mConfirmPasswordEdit.getEditText(), mButtonStrategy)
                .on(mVerificationCodeEdit.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(accepted -> mSignUpButton.setEnabled(accepted))
                .syncState();
    }

    private void ensureButtonStrategy() {
        if (mButtonStrategy != null) {
            return;
        }
        mButtonStrategy = view -> !TextUtils.isEmpty(view.getText().toString().trim());
    }

    /**
     * Each captcha request passes through running and then a final state; the running phase
     * detaches the phone field so edits cannot re-enable the button mid-request.
     */
    private void applyCaptchaRequestState(@NonNull State state) {
        if (state.isRunning()) {
            mVCodeRequestBtnStateDetector.off(mPhoneNumberEdit.getEditText());
            mVCodeRequestButton.setEnabled(false);
        } else {
            ensureButtonStrategy();
            // Reattaching and calling syncState recomputes the button from the current phone text
            // and mCountingDown, so a countdown started on success keeps it disabled.
            mVCodeRequestBtnStateDetector
                    .on(mPhoneNumberEdit.getEditText(), mButtonStrategy)
                    .syncState();
            if (state.isSuccess()) {
                mVerificationCodeEdit.requestFocus();
            }
        }
    }

    /**
     * Takes an absolute time on the elapsedRealtime clock rather than a duration; because the
     * target is replayed after recreation, a new activity resumes the same countdown instead of
     * restarting at 60 seconds.
     */
    private void startCountdownForCaptcha(long targetMillis) {
        if (mCountDownTask == null) {
            mCountDownTask = CountDownTask.create();
        }
        // Cancels any running countdown first so two countdowns never update the button at once.
        mCountDownTask.cancel();
        mCountingDown = true;
        mVCodeRequestButton.setEnabled(false);
        mCountDownTask.until(mVCodeRequestButton, targetMillis, 1000L, this);
    }

    @Override
    public void onTick(View view, long millisUntilFinished) {
        String secondStr = getString(R.string.datetime_second);
        // Integer division floors the remaining time, e.g. 59500 ms shows as 59 followed by the
        // seconds unit string.
        String prompt = getString(R.string.sms_resend_f, (millisUntilFinished / 1000) + secondStr);
        mVCodeRequestButton.setText(prompt);
    }

    @Override
    public void onFinish(View view) {
        mVCodeRequestButton.setText(R.string.verification_code_request);
        mCountingDown = false;
        mVCodeRequestButton.setEnabled(true);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Accepts the layout's configured action id or IME_NULL, which a hardware Enter key
        // produces.
        if (i == getResources().getInteger(R.integer.sign_up)
                || i == EditorInfo.IME_NULL) {
            // isClickable is false while a sign-up is running (applySignUpState), so this check
            // blocks duplicate submissions from the keyboard; the event is consumed either way.
            if (mSignUpButton.isEnabled() && mSignUpButton.isClickable()) {
                attempSignUp();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.request_verification_code:
                requestVerificationCode();
                break;

            case R.id.sign_in:
                startActivity(new Intent(this, SignInActivity.class));
                break;

            case R.id.sign_up:
                attempSignUp();
                break;
            default:
                break;
        }
    }

    private void requestVerificationCode() {
        String phoneNumber = mPhoneNumberEdit.getEditText().getText().toString().trim();
        boolean cancel = false;

        mErrorLabel.setText(null);
        // Errors go to the single error label; the keyboard is hidden even when validation fails
        // so the message is visible.
        if (!Accounts.isPhoneNumberValid(this, phoneNumber)) {
            mErrorLabel.setText(R.string.prompt_phone_number_available);
            cancel = true;
        }

        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            IMMUtils.hideSoftInput(this, currentFocus);
        }

        if (!cancel) {
            mViewModel.captcha(phoneNumber);
        }
    }

    private void attempSignUp() {
        String phoneNumber = mPhoneNumberEdit.getEditText().getText().toString().trim();
        String studentCode = mStudentCodeEdit.getEditText().getText().toString().trim();
        String studentName = mStudentNameEdit.getEditText().getText().toString().trim();

        // Both passwords are trimmed, so leading or trailing spaces are dropped before validation
        // and submission.
        String password = mPasswordEdit.getEditText().getText().toString().trim();
        String confirmPassword = mConfirmPasswordEdit.getEditText().getText().toString().trim();
        String verificationCode = mVerificationCodeEdit.getEditText().getText().toString().trim();
        boolean cancel = false;

        mErrorLabel.setText(null);

        // Checks run in order phone, password format, then confirmation match, and only the first
        // failure is shown; verification code and student fields get no check here beyond the
        // non-blank rule enforced by the submit button.
        if (!Accounts.isPhoneNumberValid(this, phoneNumber)) {
            mErrorLabel.setText(R.string.prompt_phone_number_available);
            cancel = true;
        } else if (!Accounts.isPasswordValid(this, password)) {
            mErrorLabel.setText(R.string.prompt_password_format_error);
            cancel = true;
        } else if (!TextUtils.equals(password, confirmPassword)) {
            mErrorLabel.setText(R.string.prompt_password_not_identical);
            cancel = true;
        }

        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            IMMUtils.hideSoftInput(this, currentFocus);
        }

        if (!cancel) {
            mViewModel.signUp(phoneNumber,
                    password,
                    verificationCode,
                    studentCode,
                    studentName);
        }
    }

    private void bindViewModel() {
        // Each subscription is disposed with the activity's lifecycle through AutoDispose, leaving
        // the view model's subjects alive for the next activity instance.
        mViewModel.getCaptchaState()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyCaptchaRequestState);

        mViewModel.getCountDownTargetMillis()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::startCountdownForCaptcha);

        mViewModel.getSignUpState()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applySignUpState);

        mViewModel.getSignUpResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::finishSignUp);

        // Errors from either request arrive here; this stream does not replay, so an error emitted
        // while no activity is subscribed is not shown later.
        mViewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(throwable -> {
                    mErrorLabel.setText(AppErrors.getMessage(this, throwable));
                });
    }

    /**
     * Only clickability changes, not enabled state, so the button keeps its look while a request
     * runs but ignores taps and the keyboard action.
     */
    private void applySignUpState(@NonNull State state) {
        final boolean running = state.isRunning();

        mProgressBar.setVisibility(running ? View.VISIBLE : View.GONE);
        mSignUpButton.setClickable(!running);
    }

    private void finishSignUp(@NonNull AuthToken authToken) {
        Intent intent = new Intent();
        // The caller receives the token serialized as JSON under EXTRA_RESULT.
        intent.putExtra(AppIntents.EXTRA_RESULT, JSONUtils.toJson(authToken));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in the six watched fields clears a shown error.
        mErrorLabel.setText(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens the project chooser, and the super call still runs so default
        // handling such as the home-as-up indicator applies.
        if (item.getItemId() == R.id.action_choose_project) {
            startActivity(new Intent(this, ProjectChooserActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
