/*
 * Enumerates intervention types with type_null at ordinal 0; the ordinal of every later constant
 * shifts if the constants are reordered.
 */
package com.torbevia.data;

public enum Liste_Type_Intervention_Kigaz
{
    type_null,
    Attestation_Solide,
    Attestation_Liquide,
    Attestation_Gaz,
    Etancheite_reseau,
    Debit_Gaz,
    Puissance_Thermique,
    Chute_de_Pression,
    Analyse,
    Procedure_Personnalisee,
    Groupe_De_Mesure,
    Moyenne_3_Mesure,
    INTER_UNI10845,
    INTER_UNI11137,
    Combustion,
    ;
}
