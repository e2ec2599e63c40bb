/*
 * Serializable base that pairs a string tag with a value; subclasses add their own typed value
 * field alongside object.
 */
package com.torbevia.data;

import java.io.Serializable;

public class TaggedObject implements Serializable
{
    private static final long serialVersionUID = -3684055634631137648L;
    public String tag = "";
    public Object object = null;

    public TaggedObject()
    {

    }
}
