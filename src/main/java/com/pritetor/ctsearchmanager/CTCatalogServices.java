package com.pritetor.ctsearchmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** SKELETON: to be filled by the catalog work. */
public class CTCatalogServices
{
    public interface CTCatalogServicesSearchListener
    {
        void didFailWithError(String message, int code);
        void didReceiveResults(List<CTSearchResult> results);
    }

    public interface CTCatalogServicesItemDetailsListener
    {
        void didFailWithError(String message, int code);
        void didReceiveItemDetails(String html);
    }

    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    private final List<CTSearchResult> cachedSearchResults = new ArrayList<>();

    public CTCatalogServices(Context context)
    {
    }

    public void setAPIVersion(String apiVersion, String libraryCode)
    {
    }

    public List<CTSearchResult> getCachedSearchResults()
    {
        return cachedSearchResults;
    }

    public void executeWithSearchQuery(String query, String material, String options)
    {
    }

    public void retrieveItemDetails(String recordId)
    {
    }
}
