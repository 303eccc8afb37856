/*
 * Wraps account HTTP calls (sign-up, sign-in, captcha requests and checks, password reset) as
 * RxTasks built by the base repository, which is given a mock data factory. Each method asks the
 * service provider for a service proxy and passes the resulting observable straight to createTask.
 * Every password is MD5-hashed on the client before it is sent, so sign-up, sign-in and reset all
 * send the same form for the same plain password. The captcha calls share one endpoint and differ
 * only by an integer type code.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;

import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.network.service.AccountService;
import cn.belrimex.app4parents.network.service.AppService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.security.MessageDigestUtils;

public class AccountsRepository extends DebuggingSupportedRepository {

    public static AccountsRepository create(Context context) {
        DefaultServiceProvider serviceProvider = DefaultServiceProvider.create(context);
        MockDataFactoryProvider mockDataFactoryProvider = MockDataFactoryProvider.create(context);
        return new AccountsRepository(serviceProvider, mockDataFactoryProvider);
    }

    /**
     * Private, so instances come only from create, which builds both providers from the given
     * context.
     */
    private AccountsRepository(
            DefaultServiceProvider serviceProvider,
            MockDataFactoryProvider mockDataFactoryProvider) {
        super(mockDataFactoryProvider);
        mServiceProvider = serviceProvider;
    }

    private final DefaultServiceProvider mServiceProvider;

    /**
     * Only the password is transformed; the account, captcha, student id and invitation code are
     * sent as given.
     */
    public RxTask<AuthToken> signUp(String account,
                                    String password,
                                    String captcha,
                                    String studentId,
                                    String invitationCode) {
        return createTask(mServiceProvider
                .create(AccountService.class)
                .signUp(account,
                        MessageDigestUtils.md5(password),
                        captcha,
                        studentId,
                        invitationCode));
    }

    public RxTask<AuthToken> signIn(String account, String password) {
        return createTask(mServiceProvider
                .create(AccountService.class)
                .signIn(account, MessageDigestUtils.md5(password)));
    }

    // Captcha type 0: sign up
    public RxTask<SimpleResult> requestCaptchaForRegister(String account) {
        return createTask(
                mServiceProvider
                        .create(AppService.class)
                        .requestCaptcha(account, 0));
    }

    // Captcha type 1: reset password
    public RxTask<SimpleResult> requestCaptchaForResetPassword(String account) {
        return createTask(
                mServiceProvider
                        .create(AppService.class)
                        .requestCaptcha(account, 1));
    }

    /**
     * Uses type 1, the same code as requestCaptchaForResetPassword, so it checks a reset captcha
     * rather than a sign-up one.
     */
    public RxTask<SimpleResult> checkCaptchaForResetPassword(String account, String captcha) {
        return createTask(mServiceProvider
                .create(AppService.class)
                .checkCaptcha(account, 1, captcha));
    }

    /**
     * The new password is hashed the same way signIn hashes it, so it takes the same form as the
     * value signIn later sends for that plain password.
     */
    public RxTask<SimpleResult> resetPassword(String account, String token, String password) {
        return createTask(
                mServiceProvider
                        .create(AccountService.class)
                        .resetPassword(account, token, MessageDigestUtils.md5(password)));
    }
}
