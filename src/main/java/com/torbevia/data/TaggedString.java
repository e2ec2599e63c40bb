/*
 * A TaggedObject that carries a string value and an end flag, which stays true unless the
 * three-argument constructor sets it otherwise.
 */
package com.torbevia.data;

public class TaggedString extends TaggedObject
{
    public String value = "";
    public boolean end = true;

    public TaggedString(String v,String tag)
    {
        super();
        this.value = v;
        this.tag = tag;
    }

    public TaggedString(String v,String tag, boolean end)
    {
        super();
        this.value = v;
        this.tag = tag;
        this.end = end;
    }
}
