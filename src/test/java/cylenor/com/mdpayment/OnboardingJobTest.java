/*
 * Tests the two intro wizards: each must step through four pages and hand over to SignIn with
 * "issplash" true, whether finished or skipped. The light wizard is reached through the splash's
 * started intent and advanced by its next button. The color wizard is built directly and advanced
 * by setting its pager.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import cylenor.com.mdpayment.activity.SignIn;
import cylenor.com.mdpayment.stepper.StepperWizardColor;
import cylenor.com.mdpayment.stepper.StepperWizardLight;
import cylenor.com.mdpayment.utils.PembukaAwal;
import cylenor.com.pulsajepara.R;

public class OnboardingJobTest extends AuthJobBase {

    private static void assertSignIn(Intent next) {
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // The default false makes an intent that lacks the extra fail.
        assertTrue(next.getBooleanExtra("issplash", false));
    }

    @Test
    public void lightStepsThroughPagesToSignIn() {
        // The splash's first started intent opens the light wizard, so the test reaches it as a
        // first start does.
        Activity splash = Robolectric.buildActivity(PembukaAwal.class).setup().get();
        Activity light = Robolectric.buildActivity(StepperWizardLight.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Button next = light.findViewById(R.id.btn_next);
        assertTrue(texts(light).contains("Pulsa dan PPOB"));
        // Three clicks move from page 0 to page 3; the button reads "Lanjut" before each click.
        for (int page = 1; page < 4; page++) {
            assertEquals("Lanjut", next.getText().toString());
            next.performClick();
            waitUntil(() -> true);
        }
        assertEquals(3, ((ViewPager) light.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(texts(light).contains("Selamat Bertransaksi"));
        assertEquals("Selesai", next.getText().toString());
        // Nothing is started until the last page's button is pressed.
        assertNull(shadowOf(light).getNextStartedActivity());
        next.performClick();
        assertSignIn(shadowOf(light).getNextStartedActivity());

        // Close leads to SignIn as well, with the same extra.
        light.findViewById(R.id.btn_close).performClick();
        assertSignIn(shadowOf(light).getNextStartedActivity());
    }

    @Test
    public void colorShowsGetStartedOnLastPageOnly() {
        Activity color = Robolectric.buildActivity(StepperWizardColor.class).setup().get();
        View start = color.findViewById(R.id.btn_get_started);
        ViewPager pager = color.findViewById(R.id.view_pager);
        // Hidden on the first page; in the loop it shows only at index 3, the last page.
        assertEquals(View.GONE, start.getVisibility());
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            waitUntil(() -> true);
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, start.getVisibility());
        }
        assertTrue(texts(color).contains("Enjoy Holiday"));
        start.performClick();
        assertSignIn(shadowOf(color).getNextStartedActivity());

        // Skip reaches SignIn just as the start button does.
        color.findViewById(R.id.btn_skip).performClick();
        assertSignIn(shadowOf(color).getNextStartedActivity());
    }
}
