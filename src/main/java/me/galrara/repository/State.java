/*
 * Describes the progress of a load as one of four status codes, plus a cause when it failed.
 * RUNNING, SUCCESS and FINISHED are shared instances, so they can be compared by reference, while
 * error() builds a new State for each failure so that each one carries its own Throwable.
 */
package me.galrara.repository;

public class State {

    private static final int S_RUNNING = 0;
    private static final int S_SUCCESS = 1;
    private static final int S_FAILED = 2;
    private static final int S_FINISHED = 3;

    public static final State RUNNING = new State(S_RUNNING);

    public static final State SUCCESS = new State(S_SUCCESS);

    public static final State FINISHED = new State(S_FINISHED);

    public static State error(Throwable e) {
        return new State(S_FAILED, e);
    }

    /**
     * Holds one of the private S_ codes. Callers normally test it through the is and has methods,
     * though getStatus exposes the raw int.
     */
    private int mStatus;

    private Throwable mThrowable;

    private State(int status) {
        mStatus = status;
        mThrowable = null;
    }

    private State(int status, Throwable throwable) {
        mStatus = status;
        mThrowable = throwable;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isRunning() {
        return getStatus() == S_RUNNING;
    }

    public boolean isSuccess() {
        return getStatus() == S_SUCCESS;
    }

    public boolean isFinished() {
        return getStatus() == S_FINISHED;
    }

    public boolean hasError() {
        return getStatus() == S_FAILED;
    }

    /**
     * Null for the three shared states; only states made by error() carry a cause.
     */
    public Throwable getErrorCause() {
        return mThrowable;
    }
}
