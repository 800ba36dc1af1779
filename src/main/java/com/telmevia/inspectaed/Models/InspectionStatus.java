/*
 * Inspection outcome held in memory on an Aed; it stays Unknown until set to Pass or Fail.
 */
package com.telmevia.inspectaed.Models;

public enum InspectionStatus {
    Unknown,
    Pass,
    Fail
}
