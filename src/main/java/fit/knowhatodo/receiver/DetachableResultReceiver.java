package fit.knowhatodo.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver whose target can be detached: results that arrive while no Receiver is set
 * are dropped, so a destroyed screen is never called back.
 */
public class DetachableResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Null detaches the current receiver.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
