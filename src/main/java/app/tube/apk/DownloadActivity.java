package app.tube.apk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain screen that the other screens start. They call nothing on it, so it holds nothing.
 */
public class DownloadActivity extends AppCompatActivity {
}
