/*
 * getMesure scans ListGroupeMesure for a matching getmValue and falls back to GROUPE_NULL.
 */
package com.torbevia.data;

public final class Helpers {

    public static ListGroupeMesure getMesure(int value) {
        for ( ListGroupeMesure order : ListGroupeMesure.values() ) {
            if( order.getmValue() == value ) {
                 return order;
            }
        }
        return ListGroupeMesure.GROUPE_NULL;
    }
}
