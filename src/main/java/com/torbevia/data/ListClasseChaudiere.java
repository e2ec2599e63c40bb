/*
 * Fifteen constants whose ordinals follow declaration order, so inserting one shifts every later
 * ordinal.
 */
package com.torbevia.data;

public enum ListClasseChaudiere {
    PremelangePartiel,
    BarreRefroidissement,
    PremelangeRefroidiEau,
    PremelangeSansVentilateur,
    Surfacique,
    Classe1,
    Classe2,
    Classe3,
    Classe4,
    Classe5,
    Classique,
    BasNOX,
    Classe1_Bis,
    Classe2_Bis,
    Classe3_Bis
}
