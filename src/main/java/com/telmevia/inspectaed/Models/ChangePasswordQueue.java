/*
 * Declares an empty model type with no fields or methods.
 */
package com.telmevia.inspectaed.Models;

public class ChangePasswordQueue {
}
