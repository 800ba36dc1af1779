/*
 * Kinds of row shown on the dashboard, used by DashboardContainer.
 */
package com.telmevia.inspectaed.Containers;

public enum DashboardField {
    InspectAed,
    AedsMissedInspection,
    AedsFailedInspection,
    AedsPassingInspection,
    ElectrodePadsExpired,
    BatteriesExpired
}
