/*
 * Integer codes that say which flow a captcha request serves.
 */
package cn.belrimex.app4parents.model.common;

public final class CaptchaUseFor {
    public final static int REGISTER = 0;
    public final static int RESET_PASSWORD = 1;
}
