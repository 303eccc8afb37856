/*
 * Lets the user sign in with a phone number and password, or reach sign-up and password reset.
 * onCreate obtains the view model, finds the views, and then subscribes to the view model's state,
 * result and error streams, so views and view model both exist before any emission arrives. A tap
 * on sign-in or a keyboard action first checks the fields locally and only then asks the view
 * model to sign in. A token from the view model or from sign-up is stored as an account and
 * returned to the caller, which ends the activity.
 */
package cn.belrimex.app4parents.ui.account;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.BelriMexApp;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.ui.account.password.PasswordResetActivity;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;
import cn.belrimex.app4parents.ui.project.ProjectChooserActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.uber.autodispose.AutoDispose;

import me.galrara.acceptstatedetector.AcceptStateDetector;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.view.IMMUtils;

/**
 * 登录窗口. Stores the signed-in account and returns its name under
 * AccountManager.KEY_ACCOUNT_NAME. It leads to sign-up, whose token it takes the same way, and to
 * the password reset.
 */
public class SignInActivity extends AutoDisposeActivity
        implements AnonymouslyAccessible, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Request code that onActivityResult matches to recognise the sign-up result.
     */
    private static final int REQUEST_SIGN_UP = 0x0101;

    private TextInputLayout mPhoneNumberEdit;

    private TextInputLayout mPasswordEdit;

    private Button mSignInButton;

    private TextView mErrorLabel;

    private ContentLoadingProgressBar mProgressBar;

    /**
     * Reports, through its listener, whether both fields are filled, and enables or disables the
     * sign-in button to match.
     */
    private AcceptStateDetector mSubmitBtnStateDetector;

    private SignInViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        AppBarCompat.setActionBar(this, (Toolbar) findViewById(R.id.ab_toolbar));

        // The order matters: bindViewModel needs mViewModel, and its subscribers write to views
        // that initViews looks up.
        initViewModel();
        initViews();
        bindViewModel();
    }

    private void initViewModel() {
        // A custom factory is needed because SignInViewModel is built from a Context-created
        // repository. ViewModelProvider keeps the instance across configuration changes, so create
        // runs only when this activity has none yet.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The cast holds because get is only called with SignInViewModel.class here.
                return (T) SignInViewModel.create(SignInActivity.this);
            }
        }).get(SignInViewModel.class);
    }

    private void initViews() {
        mPhoneNumberEdit = findViewById(R.id.phone_number);
        mPasswordEdit = findViewById(R.id.password);
        // Lets the password field's keyboard action submit the form through onEditorAction.
        mPasswordEdit.getEditText().setOnEditorActionListener(this);

        mSignInButton = findViewById(R.id.sign_in);
        mSignInButton.setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);

        mProgressBar = findViewById(android.R.id.progress);
        // Stays hidden until the view model reports a running state.
        mProgressBar.setVisibility(View.GONE);
        mErrorLabel = findViewById(R.id.error_view);

        // Sign-in is enabled only when both fields are non-blank.
        AcceptStateDetector.Acceptable<TextView> strategy =
                view -> !TextUtils.isEmpty(view.getText().toString().trim());
        // syncState reports the current state at once, so the button starts disabled while either
        // field is blank, before any text changes.
        mSubmitBtnStateDetector = AcceptStateDetector.newInstance()
                .on(mPhoneNumberEdit.getEditText(), strategy)
                .on(mPasswordEdit.getEditText(), strategy)
                .setAcceptStateChangeListener(accepted -> mSignInButton.setEnabled(accepted))
                .syncState();
    }

    private void bindViewModel() {
        // Each stream is observed on the UI thread and disposed with the activity. The state comes
        // from a BehaviorSubject, so a recreated activity gets the latest state and restores the
        // progress bar.
        mViewModel.getSignInState()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applySignInState);

        mViewModel.getSignInResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::finishSignIn);

        // Errors are written to the inline error label, not shown as a toast. Because they come
        // from a PublishSubject, an error that was already shown is not delivered again after
        // recreation.
        mViewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(throwable -> mErrorLabel.setText(AppErrors.getMessage(this, throwable)));
    }

    private void applySignInState(@NonNull State state) {
        final boolean running = state.isRunning();
        // Clickable is changed here rather than enabled, because the accept-state detector owns
        // the enabled flag. This blocks repeated taps while a request runs without overriding the
        // detector.
        mProgressBar.setVisibility(running ? View.VISIBLE : View.GONE);
        mSignInButton.setClickable(!running);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in:
                attemptSignIn();
                break;
            case R.id.sign_up:
                // The created account's token comes back in onActivityResult under
                // REQUEST_SIGN_UP.
                startActivityForResult(new Intent(this, SignUpActivity.class), REQUEST_SIGN_UP);
                break;
            case R.id.forgot_password:
                // No result is expected, so the user stays on this screen afterwards.
                startActivity(new Intent(this, PasswordResetActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Accepts the action id from the sign_in integer resource, or IME_NULL, which is sent for
        // an Enter key. Returning true consumes the event, so the keyboard does not handle it
        // further.
        if (i == getResources().getInteger(R.integer.sign_in) || i == EditorInfo.IME_NULL) {
            attemptSignIn();
            return true;
        }
        return false;
    }

    /**
     * Only the first failing check is shown: phone number, then password format.
     */
    private void attemptSignIn() {
        // Both values are trimmed, and the trimmed password is the one that is validated and sent.
        String phoneNumber = mPhoneNumberEdit.getEditText().getText().toString().trim();
        String password = mPasswordEdit.getEditText().getText().toString().trim();
        boolean cancel = false;

        // Clears any earlier error, so a passing check leaves the label empty until the server
        // answers.
        mErrorLabel.setText(null);
        if (!Accounts.isPhoneNumberValid(this, phoneNumber)) {
            mErrorLabel.setText(R.string.prompt_phone_number_available);
            cancel = true;
        } else if (!Accounts.isPasswordValid(this, password)) {
            mErrorLabel.setText(R.string.prompt_password_format_error);
            cancel = true;
        }

        // The keyboard is hidden whether or not validation passed.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            IMMUtils.hideSoftInput(this, currentFocus);
        }

        // The outcome arrives asynchronously through the subscriptions made in bindViewModel.
        if (!cancel) {
            mViewModel.signIn(phoneNumber, password);
        }
    }

    private void finishSignIn(@NonNull AuthToken authToken) {
        // The account is added before the result is set, so the caller can look it up by the
        // returned name.
        Accounts.addAccount(this, authToken);
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, authToken.username);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-up or a result without data leaves this screen open.
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK && data != null) {
            AuthToken authToken = JSONUtils.fromJsonNoThrow(
                    data.getStringExtra(AppIntents.EXTRA_RESULT), AuthToken.class);
            // A token that could not be read from the JSON extra is ignored, and the screen stays
            // open.
            if (authToken != null) {
                finishSignIn(authToken);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_in, menu);
        // The project chooser item is shown only when BelriMexApp.PROJECT_CHOOSER_SUPPORTED is
        // set.
        menu.findItem(R.id.action_choose_project).setVisible(BelriMexApp.PROJECT_CHOOSER_SUPPORTED);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_choose_project) {
            startActivity(new Intent(this, ProjectChooserActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
