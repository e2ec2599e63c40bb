/*
 * Enumerates the kinds of item that can be selected, as plain constants.
 */
package com.torbevia.data;

public enum ListTypeSelection {
    Products, Customers, Boilers, Measurements, Fuels, Folders, Files, Interventions, Resume, Groupe, RelireResume, RelireGroupe, RelireOnline;
}
