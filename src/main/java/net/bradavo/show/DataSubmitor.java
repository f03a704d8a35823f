package net.bradavo.show;

import android.content.Context;

import java.util.ArrayList;

import net.bradavo.show.util.AdsMogoNetWorkHelper;
import net.bradavo.show.util.L;
import net.bradavo.show.util.MainLoadCavasUtil;

/**
 * Sends count URLs with a GET each, in the background; the answer is not read. A URL that fails is
 * kept in app_submit_fail_url and sent again with the next submission.
 */
public class DataSubmitor {
	Context context;

	public DataSubmitor(Context context) {
		this.context = context;
	}

	public void submitGet(final String[] urls) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (DataSubmitor.class) {
					send(urls);
				}
			}
		}).start();
	}

	private void send(String[] urls) {
		AppSubmitFailDao failDao = new AppSubmitFailDao(context);
		ArrayList pending = failDao.getURLs();
		for (int i = 0; i < urls.length; i++) {
			pending.add(urls[i]);
		}
		for (int i = 0; i < pending.size(); i++) {
			String url = (String) pending.get(i);
			int status = new AdsMogoNetWorkHelper().getStatusCodeByGetType(url);
			if (status == 200) {
				failDao.remove(url);
			} else {
				L.e(MainLoadCavasUtil.ADMOGO, "submit failed " + status + " " + url);
				failDao.record(url, "");
			}
		}
	}
}
