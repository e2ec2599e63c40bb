/*
 * A TaggedObject that carries a Date under a string tag; when no date is given, the value is the
 * moment the object was created.
 */
package com.torbevia.data;

import java.util.Calendar;
import java.util.Date;

public class TaggedDate extends TaggedObject
{
    public Date value = Calendar.getInstance().getTime();
    public TaggedDate(String tag)
    {
        super();
        this.tag = tag;
    }

    public TaggedDate(Date d, String tag)
    {
        super();
        value = d;
        this.tag = tag;
    }
}
