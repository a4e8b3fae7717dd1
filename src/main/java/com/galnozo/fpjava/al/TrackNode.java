/*
 * Holds one tracked request: its URL, description and data, fixed at construction, and an id that
 * stays null until same-package code such as TrackMap calls setId.
 */
package com.galnozo.fpjava.al;

public class TrackNode
{
    private String URL; 
    private String description;
    private String data;
    private String id;

    public TrackNode(String u, String d, String dt)
    {
        URL = u; 
        description = d;
        data = dt;
    }

    protected void setId(String xid)
    {
        id = xid;
    }

    public String getId()
    {
        return id;
    }

    public String getURL()
    {
        return URL;
    }

    public String getDescription()
    {
        return description;
    }

    public String getData() 
    {
        return(data);
    }
}
