/*
 * Enumerates boiler kinds as plain constants with no attached values, so only their name and
 * ordinal are available.
 */
package com.torbevia.data;

public enum ListTypeChaudiere
{
    ChaudiereAncienne,
    ChaudiereAtmos,
    ChaudiereRadiant,
    ChaudiereNormes,
    ChaudiereSouffle,
    ChaudiereLiquideAncienne,
    ChaudiereJaune,
    ChaudiereJauneRecirculation,
    ChaudiereBleue,
    ChaudiereLiquideRadiant,
    ChaudiereLiquideNorme,
    ;
}
