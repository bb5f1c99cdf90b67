package com.pritetor.cteventsmanager;

/** SKELETON: to be filled by the events work. */
public class CTEvent
{
    public String title;
    public String summary;
    public String date;
    public String time;
    public String link;
    public String iCalStart;
    public String iCalEnd;
    public String location;
    public String library;
}
