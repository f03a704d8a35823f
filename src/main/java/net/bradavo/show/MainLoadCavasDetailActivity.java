/*
 * Shows one offered app's detail screen and turns the app's download or install state into a
 * single action button and an activity result for the caller. onCreate reads the Apps object from
 * the launching intent, fills the view, and asks DataLoader for extra detail, which comes back
 * through handler as message 1. The button either hands control back to the caller, installs the
 * cached APK, or launches the installed app and advances its recorded progress. onResume re-checks
 * install state after the user returns from the installer or the launched app, and may finish with
 * a result.
 */
package net.bradavo.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import net.bradavo.show.obj.AppDetail;
import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.Util;

public class MainLoadCavasDetailActivity extends Activity{

	/**
	 * Built in onCreate; the buttons and text views cached below are all taken from it, so it must
	 * exist before they are read.
	 */
	MainLoadCavasDetailView offerDetailView;
	Apps app;
	Activity activity;
	TextView scoreText;
	TextView titleText;
	Button backBtn;
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	HashMap iconCache = new HashMap();
	Drawable defaultIcon;
	/**
	 * Created with handler, so its detail reply arrives on the UI thread as message what == 1.
	 */
	DataLoader dataLoader;
	/**
	 * Set when the app is launched from the button, and read then cleared in the next onResume to
	 * decide whether launching completed the offer.
	 */
	boolean isRunded=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Restores the static key only when the static copy is empty, so a value already set in
		// this process is never overwritten by saved state.
		if(savedInstanceState!=null){
			String key=savedInstanceState.getString("ADMOGO_KEY");
			if((MainLoadCavasManager.ADMOGO_KEY==null||"".equals(MainLoadCavasManager.ADMOGO_KEY))&&key!=null&&!"".equals(key)){
						MainLoadCavasManager.ADMOGO_KEY=key;
			}
		}
		activity = this;
		Intent intent = getIntent();
		if(intent!=null){
			app = (Apps)intent.getSerializableExtra("Apps");
		}
		// Without an Apps extra nothing can be shown, so the screen closes before any view or
		// loader is created.
		if(app==null){
			this.finish();
			return;
		}
		dataLoader = new DataLoader(activity,handler);
		dataLoader.getDetailJsonString(app.id, app.nwid, app.serverID);
		defaultIcon = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/default_icon.png"));
		offerDetailView = new MainLoadCavasDetailView(activity);
		activity.setContentView(this.offerDetailView);
		this.offerDetailView.refreshTitle();
		this.backBtn = this.offerDetailView.backBtn;
		this.backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				closeDetail();
			}});
		this.scoreText = this.offerDetailView.scoreText;
		this.titleText = this.offerDetailView.titleText;
		this.offerDetailView.iconImage.setImageDrawable(defaultIcon);
		this.offerDetailView.appNameText.setText(app.appName);

		// The text may hold the literal string "null", which is blanked so Html.fromHtml does not
		// render it.
		if(app.actdes==null||"null".equalsIgnoreCase(app.actdes)){
			app.actdes = "";
		}

		Config config = new Config(activity);
		String scoreName = config.getString("sn");
		float scoreTimes = new Config(activity).getFloat("st");
		// A zero score shows only the text; otherwise the score is scaled by the float stored
		// under "st" and truncated, e.g. 1.5 × 10 shows 15.
		if(app.score==0){
			offerDetailView.scorePayText.setText(Html.fromHtml(app.actdes));
		}else{
			offerDetailView.scorePayText.setText(Html.fromHtml(app.actdes+"\u9001"+"<font color='#ff5500'>"+(int)(scoreTimes*app.score)+"</font>"+scoreName));
		}
		// Only a stored value of exactly 1 shows the line; INVISIBLE keeps its layout space.
		int showFlag = config.getInt("ss");
		if(showFlag==1){
			this.offerDetailView.scorePayText.setVisibility(View.VISIBLE);
		}else{
			this.offerDetailView.scorePayText.setVisibility(View.INVISIBLE);
		}

		loadIconImage(app.icon,this.offerDetailView.iconImage);

		// Button states 0–3 map from status 0, 2, 3 and 4 or 5; any other status leaves the view's
		// default button.
		if(app.status==0){
			//开始下载
			this.offerDetailView.refreshDownloadBtn(0, 0);
		}else if(app.status==2){
			//继续下载
			this.offerDetailView.refreshDownloadBtn(1, 0);
		}else if(app.status==3){
			//下载完毕可安装
			this.offerDetailView.refreshDownloadBtn(2,app.asize);
		}else if(app.status==4||app.status==5){
			//安装完毕可启动
			this.offerDetailView.refreshDownloadBtn(3,app.asize);
		}
		this.offerDetailView.downloadBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Not yet downloaded: result 1 tells the caller to start or resume the download
				// itself.
				if(app.status==0||app.status==2){
					activity.setResult(1);
					activity.finish();
				}else if(app.status==3){
					// The monitor service is started before the storage check, so it still runs
					// when installation is then refused.
					Intent monitorServer = new Intent(activity,MonitorService.class);
					monitorServer.putExtra("package_name", app.pkName);
					monitorServer.putExtra("package_time",System.currentTimeMillis());
					monitorServer.putExtra("apps", app);
					startService(monitorServer);
					File fileSdcardDir = null;
					String sdcardState = Environment.getExternalStorageState();
					if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
						fileSdcardDir = Environment.getExternalStorageDirectory();
					}
					if(fileSdcardDir==null){
						Toast.makeText(activity, "您没有安装SD卡, 无法安装", Toast.LENGTH_SHORT).show();
						return;
					}
					// The APK is expected in a per-host-package cache directory on external
					// storage, named after the app's package; the directory is created if absent.
					String filepath = fileSdcardDir.getAbsolutePath()+"/"+"Mogo/Offer/Cache/"+"/"+activity.getApplicationContext().getPackageName()+"/";
					File dir = new File(filepath);
					if(dir!=null && !dir.exists()){
						dir.mkdirs();
					}
					File f = new File(filepath+app.pkName+".apk");
					Install install = new Install(activity);
					install.install(f);
				}else if(app.status==4||app.status==5){
					//启动应用
					isRunded=true;
					// Launching counts as an action: curact 2 becomes 3 and is reported as 3,
					// curact 3 becomes 4 and is reported as 4, each followed by a score check;
					// other values change nothing.
					new Launch(activity).LaunchAppByPackageName(app.pkName);
					AppRecordDao recorDao = new AppRecordDao(activity);
					app.curact = recorDao.getCurAct(app.pkName);
					if(app.curact==3){
						app.curact+=1;
						recorDao.updateCurAct(app.pkName, app.curact);
						dataLoader.sendCount(app, 4);
						new ScoreManager(activity).checkPlusScore(app, app.curact);
					}else if(app.curact==2){
						app.curact+=1;
						recorDao.updateCurAct(app.pkName, app.curact);
						dataLoader.sendCount(app, 3);
						new ScoreManager(activity).checkPlusScore(app, app.curact);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closeDetail so the caller always gets the possibly updated Apps object
		// with result 0.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			closeDetail();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses a cached drawable when present; otherwise loads asynchronously, and a failed load (null
	 * drawable) falls back to the default icon.
	 */
	private void loadIconImage(String imageUrl, final ImageView view){
		Drawable drawable = (Drawable)iconCache.get(imageUrl);
		if(drawable==null){
			 asyncImageLoader.loadDrawable(-1,imageUrl, new AsyncImageLoader.ImageCallback() {
                 public void imageLoaded(Drawable imageDrawable, String imageUrl, int flag) {
                	 if(view!=null){
                		 if(imageDrawable!=null){
                             view.setImageDrawable(imageDrawable);
                		 }else{
                			 view.setImageDrawable(defaultIcon);
                		 }
                		 
                	 }
                 }
             });
		}else{
			if(drawable!=null){
       		 view.setImageDrawable(drawable);
 		}
		}
	}

	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 1:
				
				AppDetail appDetail = null;
				// For this server type the detail already came with the Apps object, so msg.obj is
				// ignored.
				if(MainLoadCavasManager.serverID==DataLoader.SERVER_YIJIFEN_GENERAL){
					appDetail = app.appDetail;
				}else{
					appDetail = (AppDetail)msg.obj;
				}
				// A zero size from the detail falls back to the list entry's size before the
				// button label uses it.
				if(appDetail.asize==0){
					appDetail.asize = app.asize;
				}
				if(app.status==0){
					//开始下载
					offerDetailView.refreshDownloadBtn(0,appDetail.asize);
				}else if(app.status==2){
					//继续下载
					offerDetailView.refreshDownloadBtn(1,appDetail.asize);
				}
				// The fetched description is used only when it is non-blank, not "null", differs
				// from the existing one and is not the placeholder text; otherwise the existing
				// description stays.
				if(appDetail.appDes!=null&&!"".equals(appDetail.appDes.trim())&&!"null".equalsIgnoreCase(appDetail.appDes.trim())&&!app.desction.equals(appDetail.appDes)&&!"\u6682\u65e0\u7b80\u4ecb".equalsIgnoreCase(appDetail.appDes.trim())){
					offerDetailView.descText.setText((appDetail.appDes));
				}else{
					offerDetailView.descText.setText((app.desction));
				}
				
				// The icon field is a comma-separated list of image URLs fed to the gallery; an
				// empty or "null" value leaves the gallery hidden.
				if(appDetail.appIcon!=null&&!"".equals(appDetail.appIcon.trim())&&!"null".equalsIgnoreCase(appDetail.appIcon.trim())){
					String iconArr[] = appDetail.appIcon.split(",");
					if(iconArr.length>0){
						
						GalleryAdapter galleryAdapter = new GalleryAdapter(activity,iconArr,offerDetailView.gallery);
						offerDetailView.gallery.setAdapter(galleryAdapter);
						offerDetailView.showGallery();
					}
				}
				break;
			}
			
		}
	};

	private void refreshScore(){
		int score = new ScoreManager(activity).getScore();
		String scoreName = new Config(activity).getString("sn");
		String scoreStr = score + " "+scoreName;
		SpannableString spannableString = new SpannableString(scoreStr);

		// The number and the name get different sizes: for 120 the span 0–3 is 16 and the rest,
		// from 3, is 12.
		spannableString.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(activity, 16)),0,(score+"").length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(activity, 12)),(score+"").length(),scoreStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.scoreText.setText( spannableString );
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshScore();
		
		// Status is reconciled here because the user may have installed, launched or removed the
		// app while this screen was paused.
		AppRecordDao ardao = new AppRecordDao(activity);
		String pkName = app.pkName;
		app.curact = ardao.getCurAct(app.pkName);
		// A downloaded app now installed becomes 4, or 5 if its progress is already 3; an action
		// value up to 3 means installing completes it, so the screen returns result 2.
		if(app.status==3){
			if(Util.isAppInstalled(activity,pkName)){
				app.status=4;
				app.curact = ardao.getCurAct(app.pkName);
				if(app.curact==3){
					app.status=5;
				}
				offerDetailView.refreshDownloadBtn(3,app.asize);
				if(app.action<=3){
					activity.setResult(2);
					activity.finish();
				}
			}
		}else if(app.status==5){
			// Status 5 but uninstalled falls back to 3 if the APK file remains, else to 0.
			if(!Util.isAppInstalled(activity,pkName)){
				if(Util.isAppDownloadeds(activity,app)){
					app.status = 3;
					offerDetailView.refreshDownloadBtn(2,app.asize);
				}else{
					app.status = 0;
					offerDetailView.refreshDownloadBtn(0,app.asize);
				}
			}
		}
		// After a launch, status 4 advances to 5 and finishes for action up to 3, while status 5
		// finishes only for action 4.
		if(isRunded){
			boolean flag = Util.isAppInstalled(activity, app.pkName);
			if(flag){
				if(app.status == 4){
					app.status = 5;
					if(app.action<=3){
						activity.setResult(2);
						activity.finish();
					}
				}else if(app.status == 5){
					if(app.action==4){
						activity.setResult(2);
						activity.finish();
					}
				}
			}
			isRunded=false;
		}
	}
	
	/**
	 * Saves the static key so a recreated process can restore it in onCreate.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("ADMOGO_KEY", MainLoadCavasManager.ADMOGO_KEY);
		super.onSaveInstanceState(outState);
	}


	public void closeDetail(){
		Intent intent = new Intent();
		intent.putExtra("App", app);
		activity.setResult(0, intent);
		this.finish();
	}

}
