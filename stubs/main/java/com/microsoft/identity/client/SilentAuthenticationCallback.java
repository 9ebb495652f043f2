// Stand-in for MSAL's SilentAuthenticationCallback (the MSAL artifact cannot be resolved or run here).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
