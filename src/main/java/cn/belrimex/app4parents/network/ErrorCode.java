/*
 * Maps the numeric codes returned by the server to a message string resource and a flag saying
 * whether the message should be shown as a toast. The leading digits group the codes: 1xxxx
 * generic, 2xxxx parameters, 3xxxx account, with 301xx for student and 302xx for device. Callers
 * turn a raw code into a constant with query and then read its public fields.
 */
package cn.belrimex.app4parents.network;

import cn.belrimex.app4parents.R;

public enum ErrorCode {

    // 1xxxx: Generic error
    SYSTEM_ERROR(10001, R.string.error_msg_syste_error),
    SERVICE_UNAVAILABLE(10002, R.string.error_msg_service_unavailable),
    REQUEST_API_NOT_FOUND(10003, R.string.error_msg_request_api_not_found),
    ILLEGAL_REQUEST(10004, R.string.error_msg_illegal_request),
    /**
     * The only constant built through the three-argument constructor, so it is the only one whose
     * shouldToast is false.
     */
    FORCE_UPDATE(10005, R.string.error_msg_force_update_client_apps, false),

    // 2xxxx: 接口参数
    PARAMETERS_MISSING(20001, R.string.error_msg_parameters_missing),
    NO_MORE_DATA_TO_READ(20002, R.string.error_msg_no_more_data_to_read),
    ILLEGAL_PARAMETERS(20003, R.string.error_msg_illegal_parameters),
    PARAMETERS_ERROR(20004, R.string.error_msg_parameters_error),

    // 3xxxx: Normal error
    ACCOUNT_NOT_REGISTERED(30001, R.string.error_msg_account_not_registered),
    USERNAME_OR_PASSWORD_ERROR(30002, R.string.error_msg_username_or_password_error),
    ACCESS_TOKEN_ERROR(30003, R.string.error_msg_access_token_error),
    ACCESS_TOKEN_EXPIRED(30004, R.string.error_msg_access_token_expired),
    REGISTER_ERROR(30005, R.string.error_msg_account_already_registered),
    PHONE_NUMBER_ERROR(30006, R.string.error_msg_phone_number_error),
    SMS_SEND_ERROR(30007, R.string.error_msg_sms_send_error),
    VERIFICATION_CODE_ERROR(30008, R.string.error_msg_verification_code_error),

    // 301xx: Student
    STUDENT_CODE_ERROR(30101, R.string.error_msg_student_code_error),

    // 302xx: Hardware
    DEVICE_NOT_BOUND(30201, R.string.error_msg_device_not_bound),
    DEVICE_ALREADY_BOUND(30202, R.string.error_msg_device_already_bound),
    ;

    /**
     * These fields are public and not final, so an assignment changes the single shared constant
     * for every caller.
     */
    public int errorCode;
    public int errorStringResource;
    public boolean shouldToast;

    ErrorCode(int errorCode, int errorStringResource) {
        this(errorCode, errorStringResource, true);
    }

    ErrorCode(int errorCode, int errorStringResource, boolean shouldToast) {
        this.errorCode = errorCode;
        this.errorStringResource = errorStringResource;
        this.shouldToast = shouldToast;
    }

    /**
     * Scans values() in declaration order and returns the first match, or null for a code not
     * listed, so callers must check for null; for example query(30004) gives ACCESS_TOKEN_EXPIRED,
     * while query(40000) gives null.
     */
    public static ErrorCode query(int errorCode) {
        for (ErrorCode code : ErrorCode.values()) {
            if (errorCode == code.errorCode) {
                return code;
            }
        }
        return null;
    }
}
