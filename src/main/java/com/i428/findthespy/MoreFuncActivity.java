/*
 * Screen for extra functions: version and update info, feedback, an info dialog, resetting the
 * used-word list and opening a website. onCreate reads the installed version and the config map
 * filled by MyApplication.loadConfig, then fills the version text and optional description.
 * onUpdateSoftware reads that map again and offers a link only when the configured version is
 * newer than the installed one. The click handlers take a View so that layout buttons can call
 * them directly.
 */
package com.i428.findthespy;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

public class MoreFuncActivity extends MyBaseActivity {
	
	private String version = null;
	private String latestVersion = null;
	private String url = null;
	private String desc = null;
	private String info = null;
	private String updateTime = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.morefunc);
		
		setupPromoButton();
		
		MyApplication app = (MyApplication)getApplication();
		
		version = app.getAppVersion();
		// Each key is null when config.xml was missing or lacked it, because loadConfig leaves the
		// map empty when it fails.
		updateTime = (String)app.getConfig().get("update_time");
		latestVersion = (String)app.getConfig().get("version");
		url = (String)app.getConfig().get("url");
		desc = (String)app.getConfig().get("desc");
		info = (String)app.getConfig().get("info");
		
		TextView versionView = (TextView)findViewById(R.id.version_info);
		// Versions compare as plain strings, character by character; for example "0.9" against
		// "1.0" gives a negative result, so the text naming both versions is shown.
		if(latestVersion != null && version.compareTo(latestVersion) < 0)
		{		
			versionView.setText(String.format(getString(R.string.current_version_info_2), version, latestVersion));
		}
		else
		{
			versionView.setText(String.format(getString(R.string.current_version_info), version));
		}
		
		// The app_desc view is only made visible when config supplies info; otherwise it keeps the
		// visibility set in the layout.
		if(info != null)
		{
			TextView descView = (TextView)findViewById(R.id.app_desc);
			descView.setVisibility(View.VISIBLE);			
			descView.setText(info);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onShowAppOffer(View view){
	}
	
	public void onStartFeedback(View view)
	{
		FeedbackAgent.checkReplies();
		FeedbackAgent.openFeedback(this);
	}
	
	public void onShowIosApp(View view)
	{
		LayoutInflater factory = getLayoutInflater();
		// Inflated with no parent because setView attaches it to the dialog.
		View textEntryView = factory.inflate(R.layout.iosapplink, null);
		
		new AlertDialog.Builder(this)            
		.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))             
		.setTitle(getString(R.string.opening_ios_app))
		.setView(textEntryView)           
		.setPositiveButton(R.string.confim_cancel, new MoreFuncCancelListener(this))            
		.show();
	}
	
	public void onUpdateSoftware(View view)
	{
	
		MyApplication app = (MyApplication)getApplication();
		
		// Read from the application's config again instead of the fields cached in onCreate, so
		// the check uses the map as it stands now.
		String desc = (String)app.getConfig().get("desc");
		String url = (String)app.getConfig().get("url");

		// The update dialog appears only when the configured version sorts after the installed
		// one; the positive button postpones and the negative one gets the url to open now.
		if(app.getConfig().get("version") != null && ((String)app.getConfig().get("version")).compareTo(app.getAppVersion()) > 0)
		{
		
		new AlertDialog.Builder(this)            
		.setIcon(android.R.drawable.ic_dialog_info)             
		.setTitle(getString(R.string.title_update))
		.setMessage(desc)
		.setPositiveButton(getString(R.string.open_link_later), new MoreFuncDismissListener(this))            
		.setNegativeButton(getString(R.string.open_link_now), new MoreFuncOpenUrlListener(this, url))            
		.show();
		
		}
		else
		{
			showMessage(getString(R.string.no_update_needed));
		}
	}
	
	public void onResetUsedWords(View view)
	{
		MyApplication app = (MyApplication)getApplication();
		
		// The reset is written to words.xml at once, so it survives a restart.
		app.getGame().resetUsedWords();
		app.saveWords();
		showMessage(getString(R.string.words_resetted));
	}
	
	public void onGoToWebsite(View view)
	{

		// ACTION_VIEW lets the system choose a browser; startActivity throws
		// ActivityNotFoundException when none can handle the link.
		Uri uri = Uri.parse("http://www.developer.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		
	}
}
