/*
 * Adapts a list of CTSearchResult to rows that show title, material, author, publisher and a cover
 * image. getView reuses a recycled row when given one and fills its four text views. It then loads
 * the cover from the result's URL, falling back to a default cover when the URL is not valid, the
 * fetch fails, setup throws, or the fetched image is too narrow.
 */
package com.pritetor.fairfield;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult>
{
    String response;
    Context context;
    int resource;

    public CTSearchResultsAdapter(Context context, int textViewResourceId, List<CTSearchResult> objects)
    {
        // The list is handed to ArrayAdapter as is, so getItem reads the caller's list, and
        // changes to it appear after notifyDataSetChanged.
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CTSearchResult item = getItem(position);
        LinearLayout searchView;

        if (convertView == null)
        {
            // New rows are a LinearLayout with the row layout inflated into it, which is why
            // recycled views can be cast back to LinearLayout.
            searchView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, searchView, true);
        }
        else
            searchView = (LinearLayout) convertView;

        TextView txtTitle = (TextView)searchView.findViewById(R.id.lblTitle);
        TextView txtMaterial = (TextView)searchView.findViewById(R.id.lblMaterial);
        TextView txtAuthor = (TextView)searchView.findViewById(R.id.lblAuthor);
        TextView txtPublisher = (TextView)searchView.findViewById(R.id.lblPublisher);
        txtTitle.setText(item.title);
        txtMaterial.setText(item.material);
        txtAuthor.setText(item.author);
        txtPublisher.setText(item.publisher);

        final FetchableImageView image = (FetchableImageView) searchView.findViewById(R.id.coverImage);

        if (URLUtil.isValidUrl(item.coverImage))
        {
            try
            {
                image.setListener(new FetchableImageView.FetchableImageViewListener()
                {
                    @Override
                    public void onImageFetched(Bitmap eventBitmap, String url)
                    {
                        float width = eventBitmap.getWidth();

                        // Example: a fetched placeholder 1 pixel wide gives width 1, which is
                        // below 5, so the default cover replaces it.
                        if (width < 5)
                            image.setImageResource(R.drawable.defaultcover);
                    }

                    @Override
                    public void onImageFailure(String url)
                    {
                        image.setImageResource(R.drawable.defaultcover);
                    }
                });

                image.setImage(item.coverImage, R.drawable.defaultcover);
            }
            catch (Exception e)
            {
                image.setImageResource(R.drawable.defaultcover);
            }
        }
        else
            image.setImageResource(R.drawable.defaultcover);

        return searchView;
    }
}
