// Stand-in for MSAL's AuthenticationCallback (the MSAL artifact cannot be resolved or run here).
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
