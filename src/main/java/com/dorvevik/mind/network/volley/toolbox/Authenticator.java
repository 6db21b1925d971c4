package com.dorvevik.mind.network.volley.toolbox;

import com.dorvevik.mind.network.volley.AuthFailureError;

/**
 * An interface for interacting with auth tokens.
 */
public interface Authenticator {
    /**
     * Synchronously retrieves an auth token.
     *
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates an auth token. Used when we know an auth token
     * has expired.
     */
    public void invalidateAuthToken(String authToken);
}
