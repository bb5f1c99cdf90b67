// Stand-in for Shutterbug's FetchableImageView, which no package registry serves: a small working replacement.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a placeholder, fetches an image address on a background thread, then
 * shows the bitmap and tells its listener on the main thread.
 */
public class FetchableImageView extends ImageView
{
    public interface FetchableImageViewListener
    {
        void onImageFetched(Bitmap bitmap, String url);
        void onImageFailure(String url);
    }

    private FetchableImageViewListener listener;

    public FetchableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener)
    {
        this.listener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId)
    {
        setImageResource(placeholderDrawableId);
        new Thread(() ->
        {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() == 200)
                    bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            }
            catch (IOException e)
            {
                // Reported as a failure below.
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }
            final Bitmap fetched = bitmap;
            new Handler(Looper.getMainLooper()).post(() ->
            {
                if (fetched == null)
                    listener.onImageFailure(url);
                else
                {
                    setImageBitmap(fetched);
                    listener.onImageFetched(fetched, url);
                }
            });
        }).start();
    }
}
