/*
 * Lists country norms; Product decodes a received byte as an index into values(), so the order of
 * the constants matters.
 */
package com.torbevia.data;

public enum Norme
{
    FRA_COUNTRY, // 0
    GBR_COUNTRY, // 1
    ITA_COUNTRY, // 2
    GER_COUNTRY, // 3
    SWI_COUNTRY, // 4
    JPN_COUNTRY, // 5
    PRT_COUNTRY, // 6
    NLD_COUNTRY, // 7
    ESP_COUNTRY, // 8
    CHI_COUNTRY, // 9
    MAX_COUNTRIES,
}
