// Stand-in for MSAL's IAccount (the MSAL artifact cannot be resolved or run here): the signed-in account.
package com.microsoft.identity.client;

public interface IAccount {
    String getAuthority();
}
