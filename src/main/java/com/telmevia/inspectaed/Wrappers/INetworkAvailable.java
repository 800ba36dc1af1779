/*
 * Declares a single getter that reports network availability as a boxed Boolean.
 */
package com.telmevia.inspectaed.Wrappers;

public interface INetworkAvailable {
    Boolean get_networkAvailable();
}
