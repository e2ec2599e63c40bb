/*
 * Lists the kinds of analysis. Measure switches on these constants, and FindMesureName looks up
 * the string resource MES_ followed by the ordinal, so reordering the constants changes which
 * names are shown.
 */
package com.torbevia.data;

public enum ListTypeAnalyse
{
    AnalyseCombustion,
    TemperatureAmbiante,
    TemperatureFumees,
    TemperatureInterne,
    DepartRetour,
    PressionTirage,
    PressionDifferentielle,
    VitesseFumees,
    MesureCO,
    MesureCO2,
    CourantIonisation,
    DetectionFuiteCH4,
    MesureCOMax,
    MesureOpacite,
    AttestationGaz,
    AttestationLiquide,
    AttestationSolide,
    EtancheiteReseau,
    DebitGaz,
    PuissanceThermique,
    ProcPerso,
}
