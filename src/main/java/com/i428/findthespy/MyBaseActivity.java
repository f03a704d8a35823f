/*
 * Its helpers all route through one private dialog builder. Progress is tracked in a single field,
 * so each showProgress pairs with one dismissProgress.
 */
package com.i428.findthespy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.AnalyticsAgent;

/**
 * Shared base for the app's screens: message dialogs, a single progress dialog, the promo button
 * and the AnalyticsAgent calls on pause and resume.
 */
public class MyBaseActivity extends Activity{
	
	/**
	 * At most one progress dialog exists; a showProgress call while one is open keeps the old
	 * message.
	 */
	private ProgressDialog progressDialog; 
	
	public MyBaseActivity() {
		super();

		progressDialog = null;
	}
	/**
	 * Builds an info-icon dialog with the given title and text; its one button uses
	 * BaseDismissListener.
	 */
	private void showMessageDialog(int messageType, String title, String message)
	{
		new AlertDialog.Builder(this)            
		.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))             
		.setTitle(title)           
		.setMessage(message)           
		.setPositiveButton(this.getResources().getString(R.string.confim_cancel), new BaseDismissListener(this))            
		.show();
		
		return;
	}
	
	protected void showProgress(String message)
	{
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);        
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			// Not cancelable, so only dismissProgress can close it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		return;
	}
	
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}
	
	public void onResume() {
		super.onResume();
        AnalyticsAgent.onResume(this);
        AnalyticsAgent.setDebugMode(false);
        AnalyticsAgent.setReportPolicy(this, 1);

    }
	
	protected void showAlert(String title, String message)
	{
		showMessageDialog(0, title, message);
	}
	
	protected void dismissProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			// Cleared so that the next showProgress builds a new dialog.
			progressDialog = null;
		}
		
		return;
	}
	
	protected void showWarning(String message)
	{
		Resources res = this.getResources();
		
		showMessageDialog(1, res.getString(R.string.title_warning), message);
		
		return;
	}
	
	protected void setupPromoButton()
	{
		MyApplication app = (MyApplication)getApplication();
		
		// The promo button shows only when show_tuijian ends in "1", for example "1" or "01"; a
		// missing value leaves the layout's default. The layout must contain promo_button for this
		// branch to work.
		if(app.getConfig().get("show_tuijian") != null && ((String)app.getConfig().get("show_tuijian")).endsWith("1"))
		{
			ImageView promoButton = (ImageView)findViewById(R.id.promo_button);
			promoButton.setVisibility(View.VISIBLE);
			promoButton.setOnClickListener(new ShowOfferClickListener(this));
		}
		
		return;
	}
	
	protected void showMessage(String message)
	{
		Resources res = this.getResources();
		
		showMessageDialog(0, res.getString(R.string.title_message), message);
		
		return;
	}
	
	/**
	 * Takes a View so layout buttons can call it through onClick.
	 */
	public void returnToBackActivity(View view)
	{
		finish();
		
		return;
	}
}
