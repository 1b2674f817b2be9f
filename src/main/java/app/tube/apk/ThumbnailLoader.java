package app.tube.apk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the main thread and sets it on the view from the main thread. A failed
 * download leaves the view as it was.
 */
final class ThumbnailLoader {

    private final ImageView view;

    ThumbnailLoader(ImageView view) {
        this.view = view;
    }

    void execute(String url) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                Bitmap bitmap;
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                Log.w("ThumbnailLoader", "Image load failed: " + e.getMessage());
            }
        }).start();
    }
}
