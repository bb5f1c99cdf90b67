package com.pritetor.cteventsmanager;

/** One event as the events service sends it. */
public class CTEvent
{
    public String title;
    public String summary;
    public String date;
    public String time;
    public String link;
    /** Start and end as "yyyyMMdd'T'HHmmss". */
    public String iCalStart;
    public String iCalEnd;
    /** The room. */
    public String location;
    /** The branch. */
    public String library;
}
