package com.torbevia.data;

/**
 * UNIT_None is ordinal 0 and MAX_UNITS closes the list. UNIT_Unknown sits among the real units,
 * not at the end.
 */
public enum ListCodesUnites
{
    UNIT_None, // Pas d'unité donc par de symbole identifiant le type de mesure
    UNIT_degC, // Température en Celcius °C
    UNIT_degF, // Température en Fahrenheit °F
    UNIT_Pa,
    UNIT_hPa,
    UNIT_mbar,
    UNIT_mmH2O,
    UNIT_mmHg,
    UNIT_inWg,
    UNIT_psi,
    UNIT_ppm,
    UNIT_mg_m3,
    UNIT_mg_kWh,
    UNIT_g_kWh,
    UNIT_g_GJ,
    UNIT_g_m3,
    UNIT_percent,
    UNIT_percent_vol,
    UNIT_LEL,
    UNIT_m_s,
    UNIT_A,
    UNIT_mA,
    UNIT_uA,
    UNIT_V,
    UNIT_mV,
    UNIT_uV,
    UNIT_l_min,
    UNIT_Unknown,
    UNIT_kW,
    UNIT_dm3,
    UNIT_l_h,
    UNIT_sec,
    UNIT_min,
    MAX_UNITS,
}
