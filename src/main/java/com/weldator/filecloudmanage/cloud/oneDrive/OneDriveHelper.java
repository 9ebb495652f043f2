/*
 * Keeps one shared instance, made on the first getInstance call, that stores the latest sign-in
 * result so other code can read it later; the result is null until set.
 */
package com.weldator.filecloudmanage.cloud.oneDrive;

import com.microsoft.identity.client.IAuthenticationResult;

public class OneDriveHelper {
    private static OneDriveHelper instance;
    private IAuthenticationResult iAuthenticationResult;

    public static OneDriveHelper getInstance(){
        if(instance==null){
            instance = new OneDriveHelper();
        }
        return instance;
    }

    public IAuthenticationResult getiAuthenticationResult() {
        return iAuthenticationResult;
    }

    public void setiAuthenticationResult(IAuthenticationResult iAuthenticationResult) {
        this.iAuthenticationResult = iAuthenticationResult;
    }
}
