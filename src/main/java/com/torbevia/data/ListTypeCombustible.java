/*
 * Enumerates fuel types; the trailing comments give each ordinal, so inserting or reordering
 * constants shifts every later ordinal.
 */
package com.torbevia.data;

public enum ListTypeCombustible
{
    Gaz_Nat_Sahara,	//0
    Gaz_Nat_Groningue,	//1
    Gaz_Nat_Russie,		//2
    Propane,			//3
    GPL,				//4
    Butane,				//5
    Fioul_domestique,	//6
    Fioul_lourd,		//7
    Charbon_gras,		//8
    Charbon_maigre,		//9
    Gaz_de_coke,		//10
    Bio_carburant,		//11
    Bois_20,			//12
    Bois_dechiquete,	//13 Bois Déchiqueté
    Granules            //14 Granules
}
