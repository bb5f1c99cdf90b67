package com.pritetor.fairfield;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** SKELETON: to be filled by the accounts work. */
public class CTAccountItemsAdapter extends ArrayAdapter<Object>
{
    public CTAccountItemsAdapter(Context context, int resource, List<Object> items)
    {
        super(context, resource, items);
    }
}
