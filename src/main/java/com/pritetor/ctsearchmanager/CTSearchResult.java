package com.pritetor.ctsearchmanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** SKELETON: to be filled by the catalog work. */
public class CTSearchResult
{
    public String recordId;
    public String title;
    public String author;
    public String publisher;
    public String material;
    public String coverImage;
    public String link;
    public boolean isDigital;
    public LinkedHashMap<String, String> volumes;

    public List<String> getVolumeLabels()
    {
        return new ArrayList<>();
    }

    public String getVolumeId(int index)
    {
        return "";
    }
}
