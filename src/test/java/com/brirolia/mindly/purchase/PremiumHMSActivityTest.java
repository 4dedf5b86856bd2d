package com.brirolia.mindly.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.purchase.PremiumView;
import app.ui.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumHMSActivityTest {
    @Test
    public void upgradeScreenShowsBothCardsAndTheStoreAnswersUnpaid() {
        PremiumHMSActivity activity = Robolectric.buildActivity(PremiumHMSActivity.class,
                PremiumHMSActivity.createIntent(null)).setup().get();
        PremiumView view = activity.premiumView;
        assertEquals(2, view.pager.getAdapter().getCount());
        assertEquals(2, view.pager.getChildCount());

        view.upgradeButton.onButtonPressed(view.upgradeButton.labelButton);

        assertEquals("Order has been canceled!", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings2.isTrialActive());
    }
}
