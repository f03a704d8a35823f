/*
 * Stand-in for the wall screens of the offer-wall SDKs that the offer wall (com.adsmogo.offers)
 * calls (Tapjoy, Wanpu, WiYun, Adwo, AppDriver, DianJin, Lmmob, MiDi, Momark, Yijifen): those
 * ad services can't be had here. Each network's point balance is kept here, in memory, as the
 * network's server would keep it for this device; each network's stand-in answers from it. A wall
 * screen shows the balance and a button that completes an offer, which earns that network's
 * points, the way a user earns them on a real wall.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class OfferWallScreen extends Activity {

	/** The points one completed offer earns. */
	public static final int OFFER_POINTS = 10;

	private static final Map<String, Integer> balances = new HashMap<String, Integer>();

	private final String network;

	protected OfferWallScreen(String network) {
		this.network = network;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(network);
		setContentView(content(this, network));
	}

	/** The wall: the balance, and a button (id android.R.id.button1) that completes an offer. */
	public static View content(Context context, final String network) {
		LinearLayout wall = new LinearLayout(context);
		wall.setOrientation(LinearLayout.VERTICAL);
		final TextView total = new TextView(context);
		total.setText(network + ": " + balance(network) + " points");
		Button complete = new Button(context);
		complete.setId(android.R.id.button1);
		complete.setText("Complete an offer: +" + OFFER_POINTS + " points");
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				total.setText(network + ": " + award(network, OFFER_POINTS) + " points");
			}
		});
		wall.addView(total);
		wall.addView(complete);
		return wall;
	}

	/** Opens the wall screen of the given Activity class; outside an Activity, in a new task. */
	public static void open(Context context, String screen) {
		Intent intent = new Intent().setClassName(context, screen);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static synchronized int balance(String network) {
		Integer points = balances.get(network);
		return points == null ? 0 : points;
	}

	/** Adds points to the network's balance and returns the new total. */
	public static synchronized int award(String network, int points) {
		int total = balance(network) + points;
		balances.put(network, total);
		return total;
	}

	/** Takes points from the network's balance; refuses, and leaves it, when it is short. */
	public static synchronized boolean spend(String network, int points) {
		int total = balance(network);
		if (points > total) {
			return false;
		}
		balances.put(network, total - points);
		return true;
	}
}
