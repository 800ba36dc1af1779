/*
 * Lists the screen identifiers, starting with None; it has no fields or methods.
 */
package com.telmevia.inspectaed.Models;

public enum Screens {
    None,
    Login,
    ForgotPassword,
    DashboardHome,
    DashboardDevices,
    DashboardItem,
    Inspect,
    Sites,
    SitesDevices,
    SiteItem,
    Support,
    Profile,
    ChangePassword
}
