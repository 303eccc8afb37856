/*
 * First step of a password reset: the user enters a phone number, requests a verification code,
 * and submits the code for checking; a successful check opens PasswordConfirmResetActivity with
 * the phone number and code. Two detectors gate the buttons. The request button needs a non-blank
 * phone number and no running countdown. The submit button needs both fields non-blank. After a
 * successful code request the view model emits a target time, and the request button counts down
 * toward it while mCountingDown keeps it disabled until onFinish.
 */
package cn.belrimex.app4parents.ui.account.password;

import static com.uber.autodispose.AutoDispose.autoDisposable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;

import com.google.android.material.textfield.TextInputLayout;

import io.github.erehmi.countdown.CountDownTask;
import io.github.erehmi.countdown.CountDownTimers;

import me.galrara.acceptstatedetector.AcceptStateDetector;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.view.IMMUtils;

public class PasswordResetActivity extends AutoDisposeActivity implements AnonymouslyAccessible,
        View.OnClickListener,
        CountDownTimers.OnCountDownListener,
        TextView.OnEditorActionListener {

    private PasswordResetViewModel mViewModel;
    private TextInputLayout mPhoneNumberEdit;
    private TextInputLayout mVerificationCodeEdit;
    private Button mVCodeRequestButton;
    private Button mPasswordResetButton;
    private TextView mErrorLabel;
    private ContentLoadingProgressBar mProgressBar;
    private AcceptStateDetector.Acceptable<TextView> mButtonStrategy;
    private AcceptStateDetector mVCodeRequestBtnStateDetector;
    private AcceptStateDetector mSubmitBtnStateDetector;
    /**
     * Created on the first countdown and reused for later ones.
     */
    private CountDownTask mCountDownTask;
    /**
     * Read by the request button's detector listener, so an accepted phone number cannot enable
     * the button during a countdown.
     */
    private boolean mCountingDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        final Toolbar toolbar = findViewById(R.id.ab_toolbar);
        AppBarCompat.setActionBar(this, toolbar);
        applyHomeAsUpIndicator();

        // Must run before bindViewModel, which uses mViewModel.
        initViewMode();
        initViews();
        bindViewModel();
    }

    private void initViewMode() {
        final Context context = this;
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) PasswordResetViewModel.create(context);
            }
        };
        mViewModel = new ViewModelProvider(this, factory).get(PasswordResetViewModel.class);
    }

    private void initViews() {
        mPhoneNumberEdit = findViewById(R.id.phone_number);
        mVerificationCodeEdit = findViewById(R.id.verification_code);
        // Only the code field handles the keyboard action, so submitting from the keyboard happens
        // from the last field.
        mVerificationCodeEdit.getEditText().setOnEditorActionListener(this);
        mVCodeRequestButton = findViewById(R.id.request_verification_code);
        mVCodeRequestButton.setOnClickListener(this);

        mProgressBar = findViewById(android.R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        mErrorLabel = findViewById(R.id.error_view);

        mPasswordResetButton = findViewById(R.id.reset_password);
        mPasswordResetButton.setOnClickListener(this);

        ensureButtonStrategy();

        // Enabled requires both the detector's acceptance and the absence of a countdown.
        mVCodeRequestBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mPhoneNumberEdit.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(e -> mVCodeRequestButton.setEnabled(e && !mCountingDown))
                .syncState();

        mSubmitBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mPhoneNumberEdit.getEditText(), mButtonStrategy)
                .on(mVerificationCodeEdit.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(e -> mPasswordResetButton.setEnabled(e))
                .syncState();
    }

    /**
     * A field is accepted when its trimmed text is non-empty.
     */
    private void ensureButtonStrategy() {
        if (mButtonStrategy != null) {
            return;
        }
        mButtonStrategy = tv -> {
            String text = tv.getText().toString().trim();
            return !TextUtils.isEmpty(text);
        };
    }

    /**
     * Each stream is moved to the UI thread because the handlers touch views, and autoDisposable
     * ties each subscription to this activity.
     */
    private void bindViewModel() {
        mViewModel.getCaptchaState().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(this::applyCaptchaRequestState);

        // The target is an absolute elapsed-realtime value, so a value replayed after recreation
        // points at the same moment and does not start a fresh 60 seconds.
        mViewModel.getCountDownTargetMillis().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(t -> startCountdownForVCode(t));

        mViewModel.getCaptchaCheckState().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(this::applyCaptchaCheckState);

        // The value is ignored; any check result moves on to the next screen.
        mViewModel.getCaptchaCheckResult().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(e -> resetPassword());

        mViewModel.getToastMessage().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(e -> {
                    mErrorLabel.setText(AppErrors.getMessage(this, e));
                });
    }

    /**
     * While a request runs, the phone field is detached from its detector and the button is
     * disabled, so typing cannot enable it mid-request. Afterwards the field is attached again and
     * syncState recomputes the button. On success, focus moves to the code field.
     */
    private void applyCaptchaRequestState(State state) {
        if (state.isRunning()) {
            mVCodeRequestBtnStateDetector.off(mPhoneNumberEdit.getEditText());
            mVCodeRequestButton.setEnabled(false);
        } else {
            ensureButtonStrategy();
            mVCodeRequestBtnStateDetector.on(mPhoneNumberEdit.getEditText(), mButtonStrategy).syncState();
            if (state.isSuccess()) {
                mVerificationCodeEdit.requestFocus();
            }
        }
    }

    /**
     * Any running countdown is cancelled first, so only one ticks at a time. The flag is set
     * before the button is disabled. Ticks come every 1000 ms, with this activity as the listener.
     */
    private void startCountdownForVCode(long target) {
        if (mCountDownTask == null) {
            mCountDownTask = CountDownTask.create();
        }
        mCountDownTask.cancel();
        mCountingDown = true;
        mVCodeRequestButton.setEnabled(false);
        mCountDownTask.until(mVCodeRequestButton, target, 1000, this);
    }

    @Override
    public void onTick(View view, long millisUntilFinished) {
        String second = getString(R.string.datetime_second);
        // Integer division drops the fraction, so 42500 ms shows as 42 followed by the seconds
        // unit string.
        String text = getString(R.string.sms_resend_f, (millisUntilFinished / 1000) + second);
        mVCodeRequestButton.setText(text);
    }

    @Override
    public void onFinish(View view) {
        mVCodeRequestButton.setText(R.string.verification_code_request);
        mCountingDown = false;
        mVCodeRequestButton.setEnabled(true);
    }

    /**
     * setClickable is used, and enabled is left to the submit detector, so the two do not
     * overwrite each other.
     */
    public void applyCaptchaCheckState(State state) {
        boolean progressing = state.isRunning();
        mProgressBar.setVisibility(progressing ? View.VISIBLE : View.GONE);
        mPasswordResetButton.setClickable(!progressing);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.request_verification_code:
                requestVerificationCode();
                break;
            case R.id.reset_password:
                attemptResetPassword();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits only when the button is both enabled and clickable, so a keyboard submit has the
        // same gating as a tap. A matching action is consumed even when nothing is sent.
        if (actionId == getResources().getInteger(R.integer.reset_password)
                || actionId == EditorInfo.IME_NULL) {
            if (mPasswordResetButton.isEnabled() && mPasswordResetButton.isClickable()) {
                attemptResetPassword();
            }
            return true;
        }
        return false;
    }

    /**
     * Only the phone format is checked locally, and the keyboard is hidden whether or not that
     * check passes.
     */
    private void requestVerificationCode() {
        String phoneNumber = mPhoneNumberEdit.getEditText().getText().toString().trim();
        boolean cancel = false;

        mErrorLabel.setText(null);

        if (!Accounts.isPhoneNumberValid(this, phoneNumber)) {
            mErrorLabel.setText(R.string.prompt_phone_number_available);
            cancel = true;
        }

        View focused = getCurrentFocus();
        if (focused != null) {
            IMMUtils.hideSoftInput(this, focused);
        }

        if (!cancel) {
            mViewModel.captcha(phoneNumber);
        }
    }

    /**
     * Only the phone number is validated here. The code is judged by the repository check, and on
     * a tap it must also be non-blank for the button to be enabled.
     */
    private void attemptResetPassword() {
        String phoneNumber = mPhoneNumberEdit.getEditText().getText().toString().trim();
        String verificationCode = mVerificationCodeEdit.getEditText().getText().toString().trim();
        boolean cancel = false;

        mErrorLabel.setText(null);

        if (!Accounts.isPhoneNumberValid(this, phoneNumber)) {
            mErrorLabel.setText(R.string.prompt_phone_number_available);
            cancel = true;
        }

        View focused = getCurrentFocus();
        if (focused != null) {
            IMMUtils.hideSoftInput(this, focused);
        }

        if (!cancel) {
            mViewModel.checkCaptcha(phoneNumber, verificationCode);
        }
    }

    /**
     * Reads both fields at the moment the check result arrives and passes them as extras.
     */
    private void resetPassword() {
        String phoneNumber = mPhoneNumberEdit.getEditText().getText().toString().trim();
        String verificationCode = mVerificationCodeEdit.getEditText().getText().toString().trim();
        Intent intent = new Intent(this, PasswordConfirmResetActivity.class);
        intent.putExtra(PasswordConfirmResetActivity.EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(PasswordConfirmResetActivity.EXTRA_VERIFICATION_CODE, verificationCode);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
    }
}
