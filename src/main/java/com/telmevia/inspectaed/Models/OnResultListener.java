package com.telmevia.inspectaed.Models;

/**
 * Reports completion: a success flag, whether the server refused the request as unauthorized
 * (HTTP 401), and error text.
 */
public interface OnResultListener {
    void onResult(boolean success, boolean isAuthorizationError, String error);
}
