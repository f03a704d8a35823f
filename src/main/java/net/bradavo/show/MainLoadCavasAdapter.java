/*
 * Binds a list of Apps to MainLoadCavasItemView rows, reusing a recycled row when the list view
 * passes one in. Each row shows the name, the reward text, the description, a button image for the
 * app's status and, while downloading, a progress bar. Icons load asynchronously, and the callback
 * finds its row by the position tag. A row whose view has been recycled for another position is
 * therefore never given the wrong icon. Clicks on the button and on the row body are forwarded to
 * the listeners set through the two setters, and are ignored while no listener is set.
 */
package net.bradavo.show;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.Util;

/**
 * 推荐应用列表: one MainLoadCavasItemView a row, tagged with its position (an Integer), by which the
 * list activity finds a row again.
 */
public class MainLoadCavasAdapter extends BaseAdapter {

	public interface OnItemViewClickedListener {
		void onClick(MainLoadCavasAdapter adapter, Apps apps, MainLoadCavasItemView itemView, int position);
	}

	public interface OnButtonClickedListener {
		void onClick(MainLoadCavasAdapter adapter, MainLoadCavasItemView itemView, Apps apps, int position);
	}

	Activity activity;
	List list;
	ListView listView;
	OnItemViewClickedListener itemListener;
	OnButtonClickedListener buttonListener;
	AsyncImageLoader imageLoader = new AsyncImageLoader();
	Drawable defaultIcon;
	// status 0 to 5
	Drawable[] buttons = new Drawable[6];

	public MainLoadCavasAdapter(Activity activity, ArrayList list, ListView listView) {
		this.activity = activity;
		this.list = list;
		this.listView = listView;
		defaultIcon = image("default_icon");
		buttons[0] = image("download_normal");
		buttons[1] = image("pause_normal");
		buttons[2] = image("continue_normal");
		buttons[3] = image("install_normal");
		buttons[4] = image("run_normal");
		// Status 5 reuses the run image, so every status from 0 to 5 has a drawable.
		buttons[5] = buttons[4];
	}

	private Drawable image(String name) {
		return Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/" + name + ".png"));
	}

	public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
		itemListener = listener;
	}

	public void setOnButtonClickedListener(OnButtonClickedListener listener) {
		buttonListener = listener;
	}

	public void setList(List list) {
		this.list = list;
	}

	public boolean remove(Apps apps) {
		return list.remove(apps);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final MainLoadCavasItemView itemView = convertView instanceof MainLoadCavasItemView
				? (MainLoadCavasItemView) convertView : new MainLoadCavasItemView(activity);
		final Apps apps = (Apps) list.get(position);
		// The position tag lets the icon callback and the list activity find this row again with
		// findViewWithTag.
		itemView.setTag(position);
		itemView.appNameText.setText(apps.appName);
		Config config = new Config(activity);
		// Both a missing action text and the literal string "null" from the server are shown as
		// empty.
		String actdes = apps.actdes == null || "null".equalsIgnoreCase(apps.actdes) ? "" : apps.actdes;
		// The reward is the rate "st" times the app's score, truncated to an int, followed by the
		// points name "sn". For example, st 1.5 and score 10 show 15. A score of 0 shows only the
		// action text.
		itemView.scorePayText.setText(apps.score == 0 ? Html.fromHtml(actdes) : Html.fromHtml(actdes + "\u9001"
				+ "<font color='#ff5500'>" + (int) (config.getFloat("st") * apps.score) + "</font>" + config.getString("sn")));
		itemView.desText.setText(apps.desction);
		// apps.status indexes the six-entry array, so any value outside 0 to 5 throws.
		itemView.actionBtn.setBackgroundDrawable(buttons[apps.status]);
		// Statuses 1 and 2, downloading or paused, swap the score area for the progress bar and
		// its percentage text.
		boolean loading = apps.status == 1 || apps.status == 2;
		itemView.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		itemView.progressText.setVisibility(loading ? View.VISIBLE : View.GONE);
		itemView.scoreDesArea.setVisibility(loading ? View.GONE : View.VISIBLE);
		if (loading) {
			itemView.progress.setMax(apps.maxLength);
			itemView.progress.setProgress(apps.curProgress);
			itemView.progressText.setText(apps.curProgressD + "% 已下载");
		}
		// When loadDrawable returns null, the default icon is shown until the callback delivers
		// the image.
		Drawable icon = imageLoader.loadDrawable(position, apps.icon, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl, int tag) {
				// The int tag is boxed to an Integer, which equals the tag set above. A row that
				// has scrolled off gives null and is skipped.
				MainLoadCavasItemView row = (MainLoadCavasItemView) listView.findViewWithTag(tag);
				if (row != null && imageDrawable != null) {
					row.iconImage.setImageDrawable(imageDrawable);
				}
			}
		});
		itemView.iconImage.setImageDrawable(icon != null ? icon : defaultIcon);
		itemView.actionBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (buttonListener != null) {
					// The listener is read at click time, so a listener set after binding still
					// receives the click.
					buttonListener.onClick(MainLoadCavasAdapter.this, itemView, apps, position);
				}
			}
		});
		itemView.main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onClick(MainLoadCavasAdapter.this, apps, itemView, position);
				}
			}
		});
		return itemView;
	}
}
