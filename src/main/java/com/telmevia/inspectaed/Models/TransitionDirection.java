package com.telmevia.inspectaed.Models;

/**
 * Has only two directions; no value stands for "no transition".
 */
public enum TransitionDirection {
    Left,
    Right
}
