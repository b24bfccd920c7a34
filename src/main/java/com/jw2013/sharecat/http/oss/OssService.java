/*
 * Wraps one OSS client: init builds it from the configured endpoint and credentials, uploadFile
 * puts a local file under a folder-prefixed key, and getOssUrl turns that key into an address.
 * init must run before either of the other two, which use the client without a null check, and
 * upload results arrive through an OSSRequestCallback.
 */
package com.jw2013.sharecat.http.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.jw2013.sharecat.utils.Config;

/**
 * Uploads files to the app's OSS bucket. Callbacks come on the SDK's own thread.
 */
public class OssService {

    /**
     * What a file is for; each kind has its own folder in the bucket.
     */
    public enum FileType {
        /**
         * The folder ends in a slash, so the key is the folder plus the name with no separator
         * added.
         */
        FEEDBACKIMAGE("feedback/");

        private final String folder;

        FileType(String folder) {
            this.folder = folder;
        }
    }

    private static OssService instance;
    private OSS oss;

    public static synchronized OssService getInstance() {
        if (instance == null) {
            instance = new OssService();
        }
        return instance;
    }

    /**
     * Only the first call builds the client and later calls keep it; the application context is
     * used so that no activity is held.
     */
    public void init(Context context) {
        if (oss == null) {
            oss = new OSSClient(context.getApplicationContext(), Config.OSS_ENDPOINT,
                    new OSSPlainTextAKSKCredentialProvider(Config.OSS_ACCESS_KEY_ID, Config.OSS_ACCESS_KEY_SECRET));
        }
    }

    /**
     * Puts the file at localPath under the key "folder of the type" + name, and reports that key.
     */
    public void uploadFile(String localPath, String name, FileType type, final OSSRequestCallback callback) {
        // For FEEDBACKIMAGE and the name feedback1.png the key is feedback/feedback1.png, which is
        // what onSuccess hands back.
        final String key = type.folder + name;
        PutObjectRequest request = new PutObjectRequest(Config.OSS_BUCKET, key, localPath);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.onSuccess(key);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The SDK reports either a client error or a service error; when both are set, the
                // client one is passed on.
                callback.onFailure(clientException != null ? clientException : serviceException);
            }
        });
    }

    /**
     * Pass the key from onSuccess to get the object's public address in the bucket.
     */
    public String getOssUrl(String key) {
        return oss.presignPublicObjectURL(Config.OSS_BUCKET, key);
    }
}
