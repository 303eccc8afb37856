/*
 * Downloads one OSS object into a local file and reports progress, completion or failure to the
 * listeners given to execute. execute builds a request from the bucket and object names, takes a
 * client from a per-process cache keyed by endpoint, and starts the fetch without waiting for it.
 * The SDK asks for STS credentials through the app's AliyunService only when it needs them. On
 * success the body is streamed into the target file before completion is reported.
 */
package cn.belrimex.app4parents.repository.oss.aliyun;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.belrimex.app4parents.model.aliyun.StsToken;
import cn.belrimex.app4parents.network.service.AliyunService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.repository.oss.OSSDownloadTask;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class AliyunDownloadTask extends OSSDownloadTask {
    /**
     * Copy chunk size: each read fills at most this many bytes, so a 5000-byte body takes reads of
     * up to 2048, 2048 and 904 bytes.
     */
    private final static int BUFFER_SIZE = 2048;

    private final DefaultServiceProvider mServiceProvider;

    public AliyunDownloadTask(Context context, Uri source, File target, DefaultServiceProvider serviceProvider) {
        super(context, source, target);
        mServiceProvider = serviceProvider;
    }

    @Override
    public void execute(Listener... listeners) {
        String bucketName = getBucketName();
        String objectName = getObjectName();
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, objectName);

        getObjectRequest.setProgressListener((request, current, total)
            -> doOnProgress(current, total, listeners));

        String endpoint = getEndpoint();
        AliyunService aliyunService = mServiceProvider.create(AliyunService.class);
        // The factory only holds the service; a credential provider is built from it only when a
        // new client must be created.
        OSSCredentialProviderFactory credentialProviderFactory = new OSSCredentialProviderFactory(aliyunService);
        OSS oss = OSSClientProvider.getInstance(getContext()).createClient(endpoint, credentialProviderFactory);
        oss.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream sourceStream = null;
                OutputStream targetStream = null;
                try {
                    sourceStream = result.getObjectContent();
                    targetStream = new FileOutputStream(getTargetLocation());

                    int len;
                    byte[] buf = new byte[BUFFER_SIZE];

                    while ((len = sourceStream.read(buf)) != -1) {
                        targetStream.write(buf, 0, len);
                    }

                    // Completion is reported only after the whole body is written; a read or write
                    // failure skips it and reports the IOException instead.
                    doOnComplete(listeners);
                } catch (IOException e) {
                    e.printStackTrace();
                    doOnError(e, listeners);
                } finally {
                    // Both streams are closed even on failure; the target stream is still null if
                    // the file could not be opened.
                    IOUtils.safeClose(targetStream);
                    IOUtils.safeClose(sourceStream);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A client-side error takes precedence when both are set; if neither is set, no
                // listener is notified.
                if (clientException != null) {
                    doOnError(clientException, listeners);
                } else if (serviceException != null) {
                    doOnError(serviceException, listeners);
                }
            }
        });
    }

    private static class OSSCredentialProviderFactory {
        private final AliyunService mService;

        public OSSCredentialProviderFactory(AliyunService service) {
            mService = service;
        }

        public OSSCredentialProvider create() {
            return new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() throws ClientException {
                    StsToken stsToken = mService.getStsToken().blockingFirst();
                    return new OSSFederationToken(stsToken.accessKeyId, stsToken.accessKeySecret,
                        stsToken.securityToken, stsToken.expiration);
                }
            };
        }
    }

    private static class OSSClientProvider {
        /**
         * Weakly held, so the cached client can be garbage-collected once nothing references the
         * provider, and the next getInstance builds a new one.
         */
        private static volatile WeakReference<OSSClientProvider> sInstance;

        private final Context mContext;
        private OSSClient mClient;
        private String mEndpoint;

        /**
         * Double-checked lookup: the unlocked read avoids locking while an instance is alive, and
         * the second read inside the lock stops two threads creating separate instances.
         */
        private static OSSClientProvider getInstance(Context context) {
            OSSClientProvider instance = sInstance == null ? null : sInstance.get();
            if (instance == null) {
                synchronized (OSSClientProvider.class) {
                    instance = sInstance == null ? null : sInstance.get();
                    if (instance == null) {
                        Context appContext = context.getApplicationContext();
                        instance = new OSSClientProvider(appContext);
                        sInstance = new WeakReference<>(instance);
                    }
                }
            }
            return instance;
        }

        private OSSClientProvider(Context context) {
            mContext = context.getApplicationContext();
        }

        public OSS createClient(String endpoint, OSSCredentialProviderFactory factory) {
            // Reuses the client while the endpoint stays the same; a different endpoint replaces
            // it, and the factory passed in is used only then, so later factories for the same
            // endpoint are ignored.
            if (mClient == null || !TextUtils.equals(mEndpoint, endpoint)) {
                mClient = new OSSClient(mContext, endpoint, factory.create());
                mEndpoint = endpoint;
            }
            return mClient;
        }
    }
}
