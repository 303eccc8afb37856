/*
 * Feedback screen that sends free text to FeedbackViewModel and reflects the result. onCreate
 * first builds the view model, then the views, then subscribes to three streams: loading state,
 * success and error. The submit button is enabled only while the input holds non-blank text, and
 * it stops taking clicks while a request is running. A success shows a toast-style
 * ProgressHUDFragment, and dismissing that fragment closes the activity. Errors are shown through
 * AppErrors.toast.
 */
package cn.belrimex.app4parents.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.R;

import com.google.android.material.textfield.TextInputLayout;

import fit.knowhatodo.app.ProgressHUDFragment;

import me.galrara.acceptstatedetector.AcceptStateDetector;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.view.IMMUtils;

import static cn.belrimex.app4parents.util.AuthenticationUtils.requireAuthorized;
import static com.uber.autodispose.AutoDispose.autoDisposable;

/**
 * Tag for the success toast fragment; showSuccessDialog uses it to find a toast that is already
 * showing.
 */
public class FeedbackActivity extends AutoDisposeActivity
        implements View.OnClickListener, ProgressHUDFragment.OnDismissListener {
    private static final String FRAGMENT_TAG_SUCCESS_TOAST = "mds.success_toast";

    private TextInputLayout mContent;

    private Button mFeedbackButton;

    private FeedbackViewModel mViewModel;

    private ContentLoadingProgressBar mProgressBar;

    private AcceptStateDetector mButtonStateDetector;
    private AcceptStateDetector.Acceptable<TextView> mButtonStrategy;

    /**
     * bindViewModel must run after initViews, because applyState and the success handler touch
     * mProgressBar and mFeedbackButton.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();

        setContentView(R.layout.activity_feedback);

        initViewModel();
        initViews();

        bindViewModel();
    }

    /**
     * The factory runs only when the provider has no stored FeedbackViewModel for this activity.
     * After a configuration change the existing instance, with its subjects and any task in
     * progress, is returned instead.
     */
    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) FeedbackViewModel.create(FeedbackActivity.this);
            }
        }).get(FeedbackViewModel.class);

    }

    private void initViews() {
        mContent = findViewById(R.id.content);

        mProgressBar = Objects.requireNonNull(findViewById(android.R.id.progress));
        mProgressBar.setVisibility(View.INVISIBLE);

        mFeedbackButton = Objects.requireNonNull(findViewById(R.id.feedback));
        mFeedbackButton.setOnClickListener(this);

        // The text is trimmed first, so "   " is rejected and keeps the button disabled, while " a
        // " is accepted.
        mButtonStrategy = view -> !TextUtils.isEmpty(view.getText().toString().trim());
        mButtonStateDetector = AcceptStateDetector.newInstance()
                .on(mContent.getEditText(), mButtonStrategy)
                .setAcceptStateChangeListener(accept -> mFeedbackButton.setEnabled(accept))
                .syncState();
    }

    private void bindViewModel() {
        // The state stream replays its latest value, so a recreated activity shows the current
        // progress right away. States go through the requireAuthorized filter before they reach
        // applyState.
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(requireAuthorized(this))
                .as(autoDisposable(this))
                .subscribe(state -> applyState(state));

        // Success and error events come from PublishSubjects in the view model, so they are not
        // replayed when the activity resubscribes.
        mViewModel.getSuccessToast()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(result -> showSuccessDialog());

        mViewModel.getErrorToast()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(e -> AppErrors.toast(this, e));
    }

    /**
     * The button is made unclickable rather than disabled, so the enabled flag stays under the
     * control of the text detector. This still blocks double submission while a request runs.
     */
    private void applyState(State state) {
        boolean isRunning = state.isRunning();

        mProgressBar.setVisibility(isRunning ? View.VISIBLE : View.INVISIBLE);
        mFeedbackButton.setClickable(!isRunning);
    }

    private void showSuccessDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // Only show once
        if(fm.findFragmentByTag(FRAGMENT_TAG_SUCCESS_TOAST) instanceof ProgressHUDFragment) {
            return;
        }

        ProgressHUDFragment fragment = ProgressHUDFragment.newInstance();
        fragment.setHUDStyle(ProgressHUDFragment.HUD_STYLE_TOAST);
        fragment.setIcon(R.drawable.ic_success);
        fragment.setMessage(R.string.feedback_submit_succeeded);
        fragment.show(fm, FRAGMENT_TAG_SUCCESS_TOAST);
    }

    /**
     * Called when the success toast is dismissed. Finishing here makes a successful submission end
     * the screen.
     */
    @Override
    public void onDismiss(ProgressHUDFragment fragment) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.feedback) {
            attemptFeedback();
        }
    }

    /**
     * The empty check works on untrimmed text and only guards the case where the field is truly
     * empty. Otherwise the soft keyboard is hidden before the request starts, and the raw text is
     * passed on.
     */
    private void attemptFeedback() {
        mContent.setError(null);

        String content = mContent.getEditText().getText().toString();

        View focusView = null;
        boolean isError = false;

        if(TextUtils.isEmpty(content)) {
            focusView = mContent;
            isError = true;
        }

        if(isError) {
            focusView.requestFocus();
        }
        else {
            View focused = getCurrentFocus();
            if(focused != null) {
                IMMUtils.hideSoftInput(this, focused);
            }
            mViewModel.feedback(content);
        }
    }
}
