/*
 * Enumerates intervention kinds as plain constants without attached values.
 */
package com.torbevia.data;

public enum ListTypeIntervention
{
    Online,
    Analyse,
    Attestion;
}
