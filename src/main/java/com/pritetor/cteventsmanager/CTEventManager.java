package com.pritetor.cteventsmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** SKELETON: to be filled by the events work. */
public class CTEventManager
{
    public interface CTEventsListener
    {
        void didFailWithError(String message, int code);
        void didReceiveEvents(List<CTEvent> events);
    }

    public CTEventsListener eventsListener;

    private final List<CTEvent> cachedEvents = new ArrayList<>();

    public CTEventManager(Context context)
    {
    }

    public void setAPIVersion(String apiVersion, String libraryCode)
    {
    }

    public List<CTEvent> getCachedEvents()
    {
        return cachedEvents;
    }

    public void executeWithQuery(String query, HashMap<String, String> parameters)
    {
    }
}
