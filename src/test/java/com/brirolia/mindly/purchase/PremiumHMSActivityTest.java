/*
 * Drives the free app from its home screen to the upgrade screen and through one purchase attempt
 * under Robolectric. MainActivity is built and the main looper is advanced past the banner delay.
 * The intent started by the banner button is checked, then replayed into a new PremiumHMSActivity.
 * That activity must show two cards, and pressing upgrade must end in the cancellation toast with
 * no trial turned on. The @After hook calls Registries.reset so each test starts from the same
 * registries.
 */
package com.brirolia.mindly.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.observe.Registries;
import app.purchase.PremiumView;
import app.purchase.PurchaseBannerView;
import app.ui.NewIdeaListViewFragment;
import app.ui.Settings2;

import com.brirolia.mindly.highlights.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumHMSActivityTest {
    @After
    public void resetRegistry() {
        Registries.reset();
    }

    @Test
    public void bannerOpensTheUpgradeScreenWithBothCardsAndTheStoreAnswersUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the free version shows the banner after 5 s
        NewIdeaListViewFragment home = (NewIdeaListViewFragment) main.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
        PurchaseBannerView banner = home.getPlaceholderView();
        assertFalse(banner.isHidden());

        banner.onButtonPressed(banner.bannerButton);
        // Robolectric only records activities that are started and never launches them, so the
        // recorded intent is taken here and built by hand on the next line.
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumHMSActivity.class.getName(), upgrade.getComponent().getClassName());
        PremiumHMSActivity activity = Robolectric.buildActivity(PremiumHMSActivity.class, upgrade).setup().get();
        PremiumView view = activity.premiumView;
        assertEquals(2, view.pager.getAdapter().getCount());
        // The child count shows that both cards were attached as views, not just counted by the
        // adapter.
        assertEquals(2, view.pager.getChildCount());

        view.upgradeButton.onButtonPressed(view.upgradeButton.labelButton);

        // The store answers this purchase as canceled, so the toast text and the inactive trial
        // together show that an unpaid order leaves the app in its free state.
        assertEquals("Order has been canceled!", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings2.isTrialActive());
    }
}
