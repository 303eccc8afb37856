/*
 * Collects a new password and its confirmation, checks them locally, and asks the view model to
 * reset the password for the phone number and verification code carried in the launching Intent.
 * onCreate runs its steps in order: extras are read first, then the view model is obtained, then
 * views get their listeners, and the view model streams are bound last. The confirm button is
 * enabled only while both fields hold non-blank text. A running reset shows the progress bar and
 * blocks clicks, errors appear in one label that any edit clears, and an emitted result opens the
 * sign-in screen.
 */
package cn.belrimex.app4parents.ui.account.password;

import static com.uber.autodispose.AutoDispose.autoDisposable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.ui.account.SignInActivity;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;

import com.google.android.material.textfield.TextInputLayout;

import me.galrara.acceptstatedetector.AcceptStateDetector;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.view.IMMUtils;

public class PasswordConfirmResetActivity extends AutoDisposeActivity implements
        AnonymouslyAccessible,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        TextWatcher {
    /**
     * Keys the launching screen must fill; if either is absent, getStringExtra yields null and
     * that null is passed on unchanged to resetPassword.
     */
    public static final String EXTRA_PHONE_NUMBER = AppIntents.EXTRA("PHONE_NUMBER");
    public static final String EXTRA_VERIFICATION_CODE = AppIntents.EXTRA("VERIFICATION_CODE");

    private PasswordConfirmResetViewModel mViewModel;
    private TextInputLayout mNewPasswordEdit;
    private TextInputLayout mConfirmPasswordEdit;
    private Button mConfirmButton;

    private TextView mErrorLabel;
    private ContentLoadingProgressBar mProgressBar;
    /**
     * One acceptance rule shared by both fields, built lazily by ensureButtonStrategy.
     */
    private AcceptStateDetector.Acceptable<TextView> mButtonStrategy;
    private AcceptStateDetector mSubmitBtnStateDetector;

    /**
     * Read once from the Intent in initExtras and sent with every submit; they are never edited on
     * this screen.
     */
    private String mPhoneNumber;
    private String mVerificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_reset_password);

        final Toolbar toolbar = findViewById(R.id.ab_toolbar);
        AppBarCompat.setActionBar(this, toolbar);
        applyHomeAsUpIndicator();

        initExtras();
        initViewModel();
        initViews();
        bindViewModel();
    }

    private void initExtras() {
        Intent intent = getIntent();
        mPhoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        mVerificationCode = intent.getStringExtra(EXTRA_VERIFICATION_CODE);
    }

    private void initViewModel() {
        final Context context = this;
        // ViewModelProvider calls create only when no instance is already kept for this activity,
        // so after a rotation the existing view model and its subjects are reused. The unchecked
        // cast holds because only PasswordConfirmResetViewModel is requested below.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) PasswordConfirmResetViewModel.create(context);
            }
        };
        mViewModel = new ViewModelProvider(this, factory).get(PasswordConfirmResetViewModel.class);
    }

    private void initViews() {
        mNewPasswordEdit = findViewById(R.id.new_password);
        // Both fields report edits to this activity so that typing in either one clears a stale
        // error message.
        mNewPasswordEdit.getEditText().addTextChangedListener(this);
        mConfirmPasswordEdit = findViewById(R.id.confirm_password);
        mConfirmPasswordEdit.getEditText().addTextChangedListener(this);
        // Only the confirmation field handles the keyboard action, so a keyboard submit comes from
        // the last field.
        mConfirmPasswordEdit.getEditText().setOnEditorActionListener(this);
        mConfirmButton = findViewById(R.id.confirm);
        mConfirmButton.setOnClickListener(this);

        mErrorLabel = findViewById(R.id.error_view);

        // Init progress bar
        mProgressBar = findViewById(android.R.id.progress);
        // Hidden until the reset state reports running.
        mProgressBar.setVisibility(View.GONE);

        // Setup common button strategy for below steps
        ensureButtonStrategy();

        // Each field is judged with mButtonStrategy, and the button is enabled only when both are
        // accepted. The listener is set before syncState so the current contents drive the button
        // from the start.
        mSubmitBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mNewPasswordEdit.getEditText(), mButtonStrategy)
                .on(mConfirmPasswordEdit.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(e -> mConfirmButton.setEnabled(e))
                .syncState();
    }

    /**
     * A field is accepted when its trimmed text is non-empty, so a field holding only spaces
     * counts as empty.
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
     * Every handler touches views, so each stream is moved to the UI thread, and autoDisposable
     * ends the subscription with this activity. The state stream replays its latest value, so a
     * recreated screen shows the same progress.
     */
    private void bindViewModel() {
        mViewModel.getPwdResetState().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(this::applyResetPasswordState);

        mViewModel.getPwdResetResult().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(this::finishResetPassword);

        mViewModel.getToastMessage().observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(e -> mErrorLabel.setText(AppErrors.getMessage(this, e)));
    }

    /**
     * setClickable is used here, and enabled is left to the detector, so the two controls do not
     * overwrite each other.
     */
    private void applyResetPasswordState(State state) {
        boolean progressing = state.isRunning();
        mProgressBar.setVisibility(progressing ? View.VISIBLE : View.GONE);
        mConfirmButton.setClickable(!progressing);
    }

    /**
     * The result's contents are not inspected; any emission opens the sign-in screen.
     */
    private void finishResetPassword(SimpleResult result) {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.confirm:
                attemptResetPassword();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the action id from the confirm integer resource or IME_NULL, which a hardware
        // Enter key sends. Returning true consumes the event. This path does not look at the
        // button's state and relies on the checks in attemptResetPassword.
        if (actionId == getResources().getInteger(R.integer.confirm)
                || actionId == EditorInfo.IME_NULL) {
            attemptResetPassword();
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and stop at the first failure, so only one message shows. For example,
     * "abc123" and "abc124" pass the format check if it accepts them, then fail the equality
     * check. The keyboard is hidden whether or not a check failed. The trimmed password is the one
     * sent.
     */
    private void attemptResetPassword() {
        String newPassword = mNewPasswordEdit.getEditText().getText().toString().trim();
        String confirmPassword = mConfirmPasswordEdit.getEditText().getText().toString().trim();
        boolean cancel = false;

        // Cleared first so an earlier message does not stay after the input passes.
        mErrorLabel.setText(null);

        if (!Accounts.isPasswordValid(this, newPassword)) {
            mErrorLabel.setText(R.string.prompt_password_format_error);
            cancel = true;
        } else if (!TextUtils.equals(newPassword, confirmPassword)) {
            mErrorLabel.setText(R.string.prompt_password_not_identical);
            cancel = true;
        }

        View focused = getCurrentFocus();
        if (focused != null) {
            IMMUtils.hideSoftInput(this, focused);
        }

        if (!cancel) {
            mViewModel.resetPassword(mPhoneNumber, mVerificationCode, newPassword);
        }
    }

    /**
     * Runs for every edit in either field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clear error message
        mErrorLabel.setText(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
