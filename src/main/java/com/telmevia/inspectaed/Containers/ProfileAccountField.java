/*
 * Keys for the editable profile account rows, one per field.
 */
package com.telmevia.inspectaed.Containers;

public enum ProfileAccountField {
    Name,
    Email,
    Phone,
    Street,
    City,
    State,
    ChangePassword
}
