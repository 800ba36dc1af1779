/*
 * Names the dashboard lists; None means no filter is chosen and has no list in CurrentModel.
 */
package com.telmevia.inspectaed.Models;

public enum DashboardFilter {
    None,
    AedsMissedInspection,
    AedsFailedInspection,
    AedsPassingInspection,
    AedsWithExpiredElectrodePads,
    AedsWithExpiredBatteries
}
