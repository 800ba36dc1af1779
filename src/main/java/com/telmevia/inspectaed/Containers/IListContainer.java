/*
 * Marker interface with no methods, implemented by the list row containers.
 */
package com.telmevia.inspectaed.Containers;

public interface IListContainer {}
