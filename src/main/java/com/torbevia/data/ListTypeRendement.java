/*
 * Enumerates efficiency categories as plain constants without attached values.
 */
package com.torbevia.data;

public enum ListTypeRendement
{
    Classique,
    Standard,
    BasseTemperature,
    Condensation,
    BoisTirageNaturel,
    BoisAssiste,
    Granules,
    BoisDechiquete;
}
