package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** SKELETON: to be filled by the catalog work. */
public class FetchableImageView extends ImageView
{
    public interface FetchableImageViewListener
    {
        void onImageFetched(Bitmap bitmap, String url);
        void onImageFailure(String url);
    }

    public FetchableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener)
    {
    }

    public void setImage(String url, int placeholderDrawableId)
    {
    }
}
