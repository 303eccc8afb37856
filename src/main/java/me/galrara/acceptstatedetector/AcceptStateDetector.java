package me.galrara.acceptstatedetector;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches the text fields of a form. The form is accepted while every attached field passes its
 * Acceptable; the listener hears each change of that state, and syncState reports it at once.
 */
public class AcceptStateDetector {

    /**
     * Decides whether one field's current content is acceptable.
     */
    public interface Acceptable<T> {
        boolean accept(T view);
    }

    public interface OnAcceptStateChangeListener {
        void onAcceptStateChanged(boolean accepted);
    }

    private final Map<EditText, FieldWatcher> mWatchers = new LinkedHashMap<>();
    private OnAcceptStateChangeListener mListener;
    /**
     * Null until the state is first reported.
     */
    private Boolean mAccepted;

    public static AcceptStateDetector newInstance() {
        return new AcceptStateDetector();
    }

    /**
     * Attaches a field; attaching it again replaces its earlier Acceptable.
     */
    public AcceptStateDetector on(EditText editText, Acceptable<TextView> acceptable) {
        off(editText);
        FieldWatcher watcher = new FieldWatcher(editText, acceptable);
        editText.addTextChangedListener(watcher);
        mWatchers.put(editText, watcher);
        return this;
    }

    /**
     * Detaches a field, so its edits no longer change the state.
     */
    public AcceptStateDetector off(EditText editText) {
        FieldWatcher watcher = mWatchers.remove(editText);
        if (watcher != null) {
            editText.removeTextChangedListener(watcher);
        }
        return this;
    }

    public AcceptStateDetector setAcceptStateChangeListener(OnAcceptStateChangeListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Evaluates every attached field now and reports the result even if it has not changed.
     */
    public AcceptStateDetector syncState() {
        mAccepted = null;
        update();
        return this;
    }

    private boolean isAccepted() {
        for (FieldWatcher watcher : mWatchers.values()) {
            if (!watcher.mAcceptable.accept(watcher.mView)) {
                return false;
            }
        }
        return true;
    }

    private void update() {
        boolean accepted = isAccepted();
        if (mAccepted == null || mAccepted != accepted) {
            mAccepted = accepted;
            if (mListener != null) {
                mListener.onAcceptStateChanged(accepted);
            }
        }
    }

    private class FieldWatcher implements TextWatcher {
        private final TextView mView;
        private final Acceptable<TextView> mAcceptable;

        FieldWatcher(TextView view, Acceptable<TextView> acceptable) {
            mView = view;
            mAcceptable = acceptable;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            update();
        }
    }
}
