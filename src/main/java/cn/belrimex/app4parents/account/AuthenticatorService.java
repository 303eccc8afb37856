package cn.belrimex.app4parents.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives AccountManager the app's authenticator (declared in the manifest with @xml/authenticator).
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
