/*
 * Builds RxJava predicates over repository State that reject states failing with an access-token
 * error. checkAuthorized returns one shared predicate. requireAuthorized returns a lazily created
 * subclass that also calls BelriMexApp.notifyForceLogout each time it rejects a state. A state
 * passes when it has no error, when its cause is not a RequestException, or when its error code
 * maps to neither ACCESS_TOKEN_ERROR nor ACCESS_TOKEN_EXPIRED.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;

import cn.belrimex.app4parents.BelriMexApp;
import cn.belrimex.app4parents.network.ErrorCode;

import io.reactivex.functions.Predicate;

import me.galrara.httpservice.RequestException;
import me.galrara.repository.State;

public class AuthenticationUtils {
    private static final Predicate<State> AUTHORIZED = new AuthorizedPredicate();

    /**
     * Created on the first requireAuthorized call; volatile so the double-checked lock publishes a
     * fully built instance to other threads.
     */
    private static volatile Predicate<State> AUTHORIZED_OR_FORCE_LOGOUT;

    public static Predicate<State> checkAuthorized() {
        return AUTHORIZED;
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored because
     * the instance stays cached for the process.
     */
    public static Predicate<State> requireAuthorized(Context context) {
        if (AUTHORIZED_OR_FORCE_LOGOUT == null) {
            synchronized (AuthenticationUtils.class) {
                if (AUTHORIZED_OR_FORCE_LOGOUT == null) {
                    AUTHORIZED_OR_FORCE_LOGOUT = new ForceLogoutAuthorizedPredicate(context);
                }
            }
        }

        return AUTHORIZED_OR_FORCE_LOGOUT;
    }

    private AuthenticationUtils() {
    }

    private static class AuthorizedPredicate implements Predicate<State> {
        @Override
        public boolean test(State state) throws Exception {
            return !hasAuthTokenErrors(state);
        }

        /**
         * An error code that ErrorCode.query cannot map (null) counts as authorized, so only the
         * two token codes cause a rejection.
         */
        private boolean hasAuthTokenErrors(State state) {
            if (!state.hasError()) {
                return false;
            }

            Throwable cause = state.getErrorCause();
            if (!(cause instanceof RequestException)) {
                return false;
            }

            RequestException re = (RequestException) cause;
            ErrorCode error = ErrorCode.query(re.getErrorCode());
            if (error == null) {
                return false;
            }

            return ErrorCode.ACCESS_TOKEN_ERROR.equals(error)
                    || ErrorCode.ACCESS_TOKEN_EXPIRED.equals(error);
        }
    }

    private static class ForceLogoutAuthorizedPredicate extends AuthorizedPredicate {
        private final Context mContext;

        private ForceLogoutAuthorizedPredicate(Context context) {
            // The application context is kept so the static cache does not hold on to an Activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public boolean test(State state) throws Exception {
            if (super.test(state)) {
                return true; // already authorized
            }

            // Runs on every failing test, so repeated token errors send repeated logout
            // notifications.
            BelriMexApp.notifyForceLogout(mContext);
            return false;
        }
    }
}
