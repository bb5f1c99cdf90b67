package com.pritetor.ctsearchmanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One catalog record as the search service returns it. volumes maps each volume's label to its id,
 * in the catalog's order; it is empty or absent for a single-volume record.
 */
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
    public LinkedHashMap<String, String> volumes = new LinkedHashMap<>();

    public List<String> getVolumeLabels()
    {
        return new ArrayList<>(volumes.keySet());
    }

    public String getVolumeId(int index)
    {
        return new ArrayList<>(volumes.values()).get(index);
    }
}
