// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalException (the MSAL artifact cannot be
// resolved or run here). Only what the app uses: an Exception whose message it shows.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
