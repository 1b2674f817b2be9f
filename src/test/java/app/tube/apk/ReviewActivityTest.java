/*
 * Exercises the review form against the local WebServices server. fill builds a fresh screen,
 * types an email and message, taps an emoji and presses submit; the tests then read toasts, the
 * button and what reached the server. One test posts a signed-in review and follows it to the form
 * service. One walks the three checks that must stop a send, and one stops the server first so the
 * send fails.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    /**
     * A fresh loopback server per test, so requests() and submissions() only hold this test's
     * traffic.
     */
    private WebServices web;

    @Before
    public void setUp() throws Exception {
        web = WebServices.start();
    }

    @After
    public void tearDown() {
        web.stop();
        FirebaseAuth.getInstance().signOut();
    }

    private static ReviewActivity fill(String email, int emoji, String message) {
        ReviewActivity a = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        // null leaves the field as the screen filled it, as for a signed-in user whose address is
        // already set.
        if (email != null) ((EditText) a.findViewById(R.id.emailField)).setText(email);
        // 0 skips the rating tap, which is how the no-rating case is produced.
        if (emoji != 0) a.findViewById(emoji).performClick();
        ((EditText) a.findViewById(R.id.messageField)).setText(message);
        a.findViewById(R.id.submitButton).performClick();
        return a;
    }

    @Test
    public void signedInReviewIsPostedWithItsFieldsAndTheScreenCloses() {
        FirebaseAuth.getInstance().signIn("ada@mail.example", "Ada");
        // The message has spaces on both sides to show that the sent text is trimmed.
        ReviewActivity a = fill(null, R.id.emoji3, "  Great app  ");
        // With a user signed in, the email comes from the account and the field is locked.
        assertFalse(a.findViewById(R.id.emailField).isEnabled());
        assertEquals("Pretty good 🙂", ((TextView) a.findViewById(R.id.ratingLabel)).getText().toString());
        // The send completes asynchronously, so the test waits for the screen to close instead of
        // checking at once.
        Await.until(a::isFinishing);
        assertEquals("Thanks! Your review has been sent.", ShadowToast.getTextOfLatestToast());

        // The server records a submission only when the body is multipart and has a non-empty
        // access_key and email, so an entry here also shows those were sent.
        Map<String, String> sent = web.submissions().get(0);
        assertEquals("YOUR_WEB3FORMS_ACCESS_KEY", sent.get("access_key"));
        assertEquals("ada@mail.example", sent.get("email"));
        assertEquals("TubeTrailer Review: Pretty good 🙂", sent.get("subject"));
        // emoji3 gives the label "Pretty good 🙂". The subject puts a fixed prefix before it, and
        // the message puts the emoji, the label and then the trimmed text after a fixed heading.
        assertEquals("From TubeTrailer App Review\n\nRating: 🙂 Pretty good 🙂\n\nGreat app", sent.get("message"));
    }

    @Test
    public void aBadEmailOrNoRatingStopsBeforeSending() {
        // The checks run in the order email present, email valid, rating chosen. Each call builds
        // a new screen, so the latest toast belongs to that attempt.
        fill("", R.id.emoji1, "");
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        fill("not-an-email", R.id.emoji1, "");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        ReviewActivity a = fill("bo@mail.example", 0, "");
        assertEquals("Please select an emoji rating", ShadowToast.getTextOfLatestToast());
        assertEquals("Send Review", ((TextView) a.findViewById(R.id.submitButton)).getText().toString());
        // requests() counts any request at all, so empty means nothing was sent, not just no form
        // post.
        assertTrue(web.requests().isEmpty());
    }

    @Test
    public void aFailedSendBringsTheButtonBack() {
        // With the server stopped, the app's connection fails.
        web.stop();
        ReviewActivity a = fill("bo@mail.example", R.id.emoji5, "");
        TextView button = a.findViewById(R.id.submitButton);
        assertEquals("Sending...", button.getText().toString());
        // While the send is pending, the button shows progress and takes no clicks.
        assertFalse(button.isClickable());
        Await.until(() -> button.isClickable());
        assertEquals("Send Review", button.getText().toString());
        assertEquals("Network error. Check your connection.", ShadowToast.getTextOfLatestToast());
        // A failed send leaves the screen open with the button restored.
        assertFalse(a.isFinishing());
    }
}
