/*
 * Checks HomeActivity's buttons: three start SetupActivity, ReadMeActivity and MoreFuncActivity,
 * and the promo button, visible after UpdateCheckTest.fetchConfig, opens the offer wall as either
 * a started screen or a dialog.
 */
package com.i428.findthespy;

import static com.i428.findthespy.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.adapters.MiDiOfferAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeOpensSetupRulesAndMore() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.string.home_play);
		assertEquals(SetupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.string.home_readme);
		assertEquals(ReadMeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.string.home_more);
		assertEquals(MoreFuncActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePromoButtonOpensTheOfferWall() throws Exception {
		UpdateCheckTest.fetchConfig();
		// as in a new process: MiDi's SDK keeps the context of its first set-up, here an earlier test's
		ReflectionHelpers.setStaticField(MiDiOfferAdapter.class, "midiFlag", false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Polls up to 100 times at 50 ms, about five seconds, until the offer manager has parsed
		// the config's extra.
		for (int wait = 0; wait < 100 && MogoOffer.mogoOffersManager.extra == null; wait++) {
			Thread.sleep(50);
		}
		View promo = home.findViewById(R.id.promo_button);
		assertEquals(View.VISIBLE, promo.getVisibility());
		// Cleared so this showOffer is not held back by an earlier test's show.
		MogoOffer.offerShowed = false;
		// The count before the click tells a newly shown wall dialog from earlier ones.
		int dialogs = ShadowDialog.getShownDialogs().size();
		promo.performClick();
		Screens.idle();
		// a wall chosen by weight: a wall screen, or a wall shown as a dialog
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
				|| ShadowDialog.getShownDialogs().size() > dialogs);
	}
}
