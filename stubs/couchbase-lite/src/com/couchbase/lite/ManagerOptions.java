// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * Options of a Manager; the stand-in has none to set.
 */
public class ManagerOptions {
}
