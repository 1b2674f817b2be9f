/*
 * Collects a five-step emoji rating, an email address and an optional message, and posts them as a
 * multipart form to a web form endpoint. onCreate wires the five emoji views to selectRating,
 * which stores the chosen index in selectedRating and restyles the row. submitReview checks the
 * inputs and then sends the request on a background thread. It returns to the UI thread either to
 * finish the screen or to re-enable the button. ratingLabels and emojiViews are indexed alike, 0
 * to 4.
 */
package app.tube.apk;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReviewActivity extends AppCompatActivity {

    /**
     * Entry i is the label for emojiViews[i]. It is shown on selection and also used in the
     * message body and the subject.
     */
    private static final String[] ratingLabels = {
        "Not happy 😞",
        "It's okay 😐",
        "Pretty good 🙂",
        "Love it 😍",
        "Absolutely crazy about it 🤩"
    };

    private TextView[] emojiViews = new TextView[5];
    /**
     * -1 means no emoji has been tapped yet; otherwise the value is 0 to 4.
     */
    private int        selectedRating = -1;
    private EditText   emailField, messageField;
    private TextView   ratingLabelView, submitButton;

    private void submitReview() {
        String email   = emailField.getText().toString().trim();
        String message = messageField.getText().toString().trim();

        // The checks run in order (empty email, malformed email, missing rating), and the first
        // one that fails shows its toast and stops the send.
        if (email.isEmpty()) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedRating == -1) {
            Toast.makeText(this, "Please select an emoji rating", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: with rating 2 and an empty message, the body is the header line, then "Rating:
        // " with the third emoji's text and "Pretty good 🙂", then "(No additional message)", with
        // blank lines between them.
        String emoji  = emojiViews[selectedRating].getText().toString();
        String label  = ratingLabels[selectedRating];
        String body   = "From TubeTrailer App Review\n\n"
                + "Rating: " + emoji + " " + label + "\n\n"
                + (message.isEmpty() ? "(No additional message)" : message);

        // Disable button while sending
        submitButton.setText("Sending...");
        // The button stays unclickable until a response or an error comes back, so a second tap
        // cannot send a duplicate.
        submitButton.setAlpha(0.6f);
        submitButton.setClickable(false);

        // Network I/O runs off the main thread. Every view change made from this thread goes
        // through runOnUiThread.
        new Thread(() -> {
            try {
                // The timestamp keeps the boundary unlikely to appear in the user's text. Each
                // part opens with "--" plus the boundary, and the body ends with the boundary
                // wrapped in "--" on both sides.
                String boundary = "----WebKitFormBoundary" + System.currentTimeMillis();
                URL url = new URL("https://api.web3forms.com/submit");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(12000);
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);

                String formData = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"access_key\"\r\n\r\n"
                        + "YOUR_WEB3FORMS_ACCESS_KEY\r\n"

                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"email\"\r\n\r\n"
                        + email + "\r\n"

                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"subject\"\r\n\r\n"
                        + "TubeTrailer Review: " + label + "\r\n"

                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"message\"\r\n\r\n"
                        + body  + "\r\n"

                        + "--" + boundary + "--\r\n";

                // Encoded as UTF-8 so that emoji and non-ASCII text in the label and message are
                // sent intact.
                byte[] bytes = formData.getBytes("UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(bytes);
                }

                // Reading the response code completes the request. Only 200 and 201 count as
                // success.
                int code = conn.getResponseCode();
                conn.disconnect();

                runOnUiThread(() -> {
                    // Success closes the screen. Any other code puts the button back to its idle
                    // text, opacity and clickability so the user can retry.
                    if (code == 200 || code == 201) {
                        Toast.makeText(this, "Thanks! Your review has been sent.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        submitButton.setText("Send Review");
                        submitButton.setAlpha(1f);
                        submitButton.setClickable(true);
                        Toast.makeText(this, "Failed to send. Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Catches malformed-URL errors, connect or read timeouts after 12 s, and other I/O
                // failures, and resets the button the same way as a rejected response.
                runOnUiThread(() -> {
                    submitButton.setText("Send Review");
                    submitButton.setAlpha(1f);
                    submitButton.setClickable(true);
                    Toast.makeText(this, "Network error. Check your connection.", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * index must be 0 to 4. The chosen emoji becomes fully opaque and scaled to 1.3, while every
     * other emoji is dimmed to 0.4 at normal size.
     */
    private void selectRating(int index) {
        selectedRating = index;
        ratingLabelView.setText(ratingLabels[index]);
        ratingLabelView.setTextColor(0xFFD81B60);

        for (int i = 0; i < emojiViews.length; i++) {
            if (i == index) {
                emojiViews[i].setAlpha(1f);
                emojiViews[i].setScaleX(1.3f);
                emojiViews[i].setScaleY(1.3f);
            } else {
                emojiViews[i].setAlpha(0.4f);
                emojiViews[i].setScaleX(1f);
                emojiViews[i].setScaleY(1f);
            }
        }
    }

    private void applyInputStyle(EditText field) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF1A1A1A);
        bg.setCornerRadius(dpToPx(10));
        field.setBackground(bg);
    }

    /**
     * Rounds dp times the screen density. For example, 10 dp at density 2.625 is 26.25, which
     * rounds to 26 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        getWindow().setStatusBarColor(0xFF08080A);
        getWindow().setNavigationBarColor(0xFF08080A);

        emailField      = findViewById(R.id.emailField);
        messageField    = findViewById(R.id.messageField);
        ratingLabelView = findViewById(R.id.ratingLabel);
        submitButton    = findViewById(R.id.submitButton);

        emojiViews[0] = findViewById(R.id.emoji1);
        emojiViews[1] = findViewById(R.id.emoji2);
        emojiViews[2] = findViewById(R.id.emoji3);
        emojiViews[3] = findViewById(R.id.emoji4);
        emojiViews[4] = findViewById(R.id.emoji5);

        applyInputStyle(emailField);
        applyInputStyle(messageField);

        // Style submit button
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(0xFFD81B60);
        btnBg.setCornerRadius(dpToPx(12));
        submitButton.setBackground(btnBg);

        // Auto-fill email if logged in via Firebase
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // When a signed-in account has an email, the field is filled with it and locked, so the
        // address sent is the account's.
        if (user != null && user.getEmail() != null) {
            emailField.setText(user.getEmail());
            emailField.setEnabled(false);
            emailField.setAlpha(0.6f);
        }

        findViewById(R.id.backButton).setOnClickListener(v -> finish());

        // idx is copied on each pass because the lambda needs an effectively final value.
        for (int i = 0; i < emojiViews.length; i++) {
            final int idx = i;
            emojiViews[i].setOnClickListener(v -> selectRating(idx));
        }

        submitButton.setOnClickListener(v -> submitReview());
    }
}
