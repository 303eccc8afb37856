/*
 * Turns any Throwable into a user-facing message and can show it as a toast. getMessage logs the
 * error and prefers a no-network prompt when the device is offline. Otherwise it asks a lazily
 * built Helper for a string resource keyed by the exception's class, and falls back to the
 * exception's own message. Helper holds a class-to-converter map filled once in its constructor.
 * Most converters return a fixed resource, while the RequestException converter looks up the
 * server's error code, and a result of 0 means no mapping.
 */
package cn.belrimex.app4parents;

import android.content.Context;

import cn.belrimex.app4parents.exception.MediaResourceCompressException;
import cn.belrimex.app4parents.exception.UploadException;
import cn.belrimex.app4parents.network.ErrorCode;

import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.galrara.httpservice.RequestException;
import me.galrara.httpservice.ServiceUnavailableException;
import me.galrara.utils.net.ConnectivityUtils;
import me.galrara.utils.view.ToastUtils;

import retrofit2.HttpException;

import timber.log.Timber;

public class AppErrors {
    /**
     * Single shared Helper. It is volatile so the double-checked initialization in getHelper
     * publishes a fully built map to other threads.
     */
    private static volatile Helper sHelper;

    public static void toast(Context context, Throwable e) {
        // The whole of getMessage, including the Timber log and the connectivity check, runs
        // before the toast is shown.
        ToastUtils.show(context, getMessage(context, e), new int[0]);
    }

    public static String getMessage(Context context, Throwable e) {
        // Logged before any branching, so every call records the error even when an offline prompt
        // replaces its message.
        Timber.e(e);
        // The offline check takes precedence: a JSON parse error while offline still shows the
        // network-not-available prompt.
        if (!ConnectivityUtils.isNetworkConnected(context)) {
            return context.getString(R.string.prompt_network_not_available);
        }
        Helper helper = getHelper();
        int stringRes = helper.findErrorStringResourceId(e);
        // 0 is never a valid resource id, so it marks an unmapped exception or an unknown server
        // error code.
        if (stringRes != 0) {
            return context.getString(stringRes);
        }
        // Can be null when the exception was built without a message.
        return e.getMessage();
    }

    public static Helper getHelper() {
        // The first check avoids locking once the Helper exists. The second, inside the lock,
        // stops two threads from each building their own Helper.
        if (sHelper == null) {
            synchronized (Helper.class) {
                if (sHelper == null) {
                    sHelper = new Helper();
                }
            }
        }
        return sHelper;
    }

    private static class Helper {
        /**
         * Keyed by the exact runtime class of the exception and filled only in the constructor.
         */
        private final Map<Class<? extends Throwable>, ErrorConvert> mErrors;

        /**
         * Returns a string resource id for the given exception, or 0 when none applies.
         */
        public interface ErrorConvert {
            int getStringResourceId(Throwable e);
        }

        public Helper() {
            this.mErrors = new HashMap<>();
            // Order of registration does not matter because every key is a distinct class.
            registerError(ServiceUnavailableException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.error_server_settings;
                }
            });
            registerError(ConnectException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_network_error;
                }
            });
            registerError(UnknownHostException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.error_unknown_host;
                }
            });
            registerError(SocketTimeoutException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_network_timeout;
                }
            });
            registerError(HttpException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_service_error;
                }
            });
            registerError(JsonSyntaxException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_response_format_unsupported;
                }
            });
            // A truncated response, like malformed JSON, is reported as an unsupported response
            // format.
            registerError(EOFException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_response_format_unsupported;
                }
            });
            // ClassCastException, IllegalStateException, IllegalArgumentException and
            // NullPointerException all map to the response-format message, so such errors from any
            // other source show that text too.
            registerError(ClassCastException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_response_format_unsupported;
                }
            });
            registerError(IllegalStateException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_response_format_unsupported;
                }
            });
            registerError(IllegalArgumentException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_response_format_unsupported;
                }
            });
            registerError(NullPointerException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.prompt_response_format_unsupported;
                }
            });
            registerError(MediaResourceCompressException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.error_media_resource_compress;
                }
            });
            registerError(FileNotFoundException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.error_file_not_found;
                }
            });
            registerError(UploadException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    return R.string.error_msg_upload;
                }
            });
            registerError(RequestException.class, new ErrorConvert() {
                @Override // cn.belrimex.app4parents.AppErrors.Helper.ErrorConvert
                public final int getStringResourceId(Throwable e) {
                    // Map the server error code to a known message, if any
                    ErrorCode code = ErrorCode.query(((RequestException) e).getErrorCode());
                    if (code != null) {
                        return code.errorStringResource;
                    }
                    // Unknown codes return 0, so getMessage falls back to the exception's own
                    // message.
                    return 0;
                }
            });
        }

        /**
         * Replaces any converter already registered for the same class.
         */
        public void registerError(Class<? extends Throwable> exceptionClass, ErrorConvert convert) {
            this.mErrors.put(exceptionClass, convert);
        }

        public int findErrorStringResourceId(Throwable e) {
            // Lookup uses the exact class only. An UnknownHostException maps to
            // error_unknown_host, but a subclass of it, or an exception wrapped as a cause, finds
            // no converter and yields 0.
            ErrorConvert convert = this.mErrors.get(e.getClass());
            if (convert != null) {
                return convert.getStringResourceId(e);
            }
            return 0;
        }
    }
}
