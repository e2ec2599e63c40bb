/*
 * A TaggedObject that carries a Boolean value, false unless one is given, under a string tag.
 */
package com.torbevia.data;

public class TaggedBoolean extends TaggedObject
{
    public Boolean value = false;
    public TaggedBoolean(String tag)
    {
        super();
        this.tag = tag;
    }

    public TaggedBoolean(Boolean b, String tag)
    {
        super();
        value = b;
        this.tag = tag;
    }
}
