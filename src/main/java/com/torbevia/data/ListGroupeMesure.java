/*
 * Maps each measurement group to a fixed integer code, which the constructor stores in mValue and
 * getmValue returns.
 */
package com.torbevia.data;

public enum ListGroupeMesure
{
    GROUPE_NULL(0),
    COMBUSTION(128),
    TEMPERATUREAMBIANTE(130),
    TEMPERATUREFUMEES(131),
    TEMPERATUREINTERNE(132),
    DELTAT(133),
    PRESSIONFUMEES(140),
    PRESSIONDIFFERENTIELLE(141),
    VITESSEFUMEES(142),
    MESURECO(150),
    MESURECO2(151),
    MESUREION(152),
    MESURECH4(153),
    MESURECOMAX(160),
    MESUREOPACITE(161);

    private int mValue;

    ListGroupeMesure(int value)
    {
        this.mValue = value;
    }

    public int getmValue()
    {
        return mValue;
    }

    /**
     * Enum constants exist once per process, so changing the code here changes it for every user
     * of that constant.
     */
    public void setmValue(int mValue)
    {
        this.mValue = mValue;
    }
}
