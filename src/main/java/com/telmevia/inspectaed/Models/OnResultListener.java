package com.telmevia.inspectaed.Models;

/**
 * Reports completion: a success flag, whether more data remains, and error text.
 */
public interface OnResultListener {
    void onResult(boolean success, boolean hasMoreData, String error);
}
