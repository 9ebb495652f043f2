// Stand-in for MSAL's IAuthenticationResult (the MSAL artifact cannot be resolved or run here).
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}
