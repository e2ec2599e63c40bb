/*
 * Enumerates the three energy forms: gas, liquid and solid.
 */
package com.torbevia.data;

public enum ListTypeEnergie
{
    Gaz,
    Liquide,
    Solide;
}
