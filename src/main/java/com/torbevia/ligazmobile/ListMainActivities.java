/*
 * Enumerates the three main sections the app can switch between.
 */
package com.torbevia.ligazmobile;

public enum ListMainActivities
{
    PARTIE_SAUVEGARDES,
    PARTIE_MESURES,
    PARTIE_INTERVENTIONS
}
