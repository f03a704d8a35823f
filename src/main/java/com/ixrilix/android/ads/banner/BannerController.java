/*
 * Runs the banner ad cycle for one ad space. runLoop, driven by a RequestTask, alternates between
 * requesting an ad (EReceiveAd) and sleeping out the refresh interval (ERefreshAd), and
 * handleMessage turns the statuses posted by that work into listener callbacks and content on
 * every registered AdView. Image material is downloaded once and saved under AdConfig.imageDir,
 * with url-to-path pairs kept in a private app file, and files under 50000 bytes are also held in
 * a static four-entry memory cache. Impressions, clicks and hotspot taps each send a primary track
 * and then drain a list of third-party track URLs. The pause, suspend and close flags only gate
 * the request step, not a sleep already under way.
 */
package com.ixrilix.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdHttpClient;
import com.ixrilix.android.ads.AdLog;
import com.ixrilix.android.ads.AdSettings;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdType;
import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.GifMaterial;
import com.ixrilix.android.ads.TrackSender;
import com.ixrilix.android.ads.views.AdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class BannerController extends BaseAdController{
	
	// 单例
	public static BannerController instance = null;
	// 广告位ID
	private String adSpaceId;
	
	// 上次更新时间
	private long lastUpdateTime = 0;
	// AdView 引用列表
	private LinkedList adViews = new LinkedList();
	
	// 缓存已下载的图片
	private static HashMap materialCache = new HashMap();
	// 用于淘汰缓存的图片列表（按加入顺序）
	private static ArrayList materialCacheKeys = new ArrayList();
	// 保存已下载图片本地路径和url的映射关系
	private HashMap localImgPaths = new HashMap();
	// 最大可缓存图片数
	private final int maxCachedImages = 4;
	// 最大可缓存图片尺寸
	private final int maxImageBytes = 50 * 1000;
	
	// 素材尺寸
	private int materialWidth = 0;
	/**
	 * Material size in pixels, set once an image decodes. While either value is 0, onAdViewTouch
	 * uses an empty hotspot, so every touch counts as a plain click.
	 */
	private int materialHeight = 0;
	
	// 控制变量
	private boolean receiveEnabled = true;
	/**
	 * Set by pause only when no registered view is visible. Like the next two flags, it stops
	 * runLoop from starting a request but does not cut short a refresh sleep.
	 */
	private boolean paused = false;
	/**
	 * Set by close and cleared by no method here, so once closed the controller never requests
	 * again.
	 */
	private boolean closed = false;
	/**
	 * Set by suspend and, like closed, never cleared in this class.
	 */
	private boolean suspended = false;
	
	public BannerController(Context context) {
		super(context);
	}
	
	
	public BannerController(Context context, String sid) {
		super(context);
		// Unlike setAdSpaceId, this does not call resetQuery, so the query buffer is not seeded
		// with the id here.
		adSpaceId = sid;
	}
	
	/**
	 * 保存本地图片列表
	 */
	private void saveLocalImgList() {
		// Rewrites the whole list file from localImgPaths, one "url|||path" line per entry, in the
		// format loadLocalImgList parses. Failures are only logged, so the file can lag behind the
		// map.
		FileOutputStream fos = null;
		OutputStreamWriter opw = null;
		debugLog.print("saveLocalBannerImgList");
		try {
			fos = context.openFileOutput("ixrilixBNImgs.fc", Activity.MODE_PRIVATE);
			opw = new OutputStreamWriter(fos);
			Set imgkeys = localImgPaths.keySet();
			for (Iterator i = imgkeys.iterator(); i.hasNext();) {
				String imgkey = (String) i.next();
				opw.write(imgkey);
				opw.write("|||");
				opw.write((String) localImgPaths.get(imgkey));
				opw.write("\n");
			}
			opw.flush();
		} catch (Exception ex) {
			debugLog.print(AdUtils.concat("Exceptions in saveLocalBannerImgList, err = ", ex.toString()));
		} finally {
			try{
				if (opw != null)
					opw.close();
				
				if (fos != null)
					fos.close();
			} catch (IOException ioex) { }
			
		}
	}
	
	private void setMaterialSize(int width, int height) {
		materialWidth = width;
		materialHeight = height;
	}
	
	/**
	 * 开始获取广告素材
	 */
	private void loadImgMaterial() {
		// Turns materialUrl into a decoded Bitmap or GifMaterial and posts it with status 1, or
		// posts status 2 on failure. The bytes come, in order of preference, from the memory
		// cache, from the saved file, or from a fresh download.
		AdLog.log("开始  得到素材onGetImgMaterial");
		debugLog.print("++ onGetImgMaterial");
		setState(AdState.EIdle);
		
		InputStream in = null;
		int len = 0;
		BufferedInputStream bufStream=null;
		try {
			String url = materialUrl.toString();
			if (AdType.EAdNONE != adType && AdType.EAdTXT != adType) {
				// A URL with no recorded file is downloaded, which also saves the file and records
				// its path.
				if (!localImgPaths.containsKey(url)) {
					in = downloadBannerImg(url);
					debugLog.print("++ load remote banner img");
				} else {
					if (materialCache.containsKey(url))
						in = new ByteArrayInputStream((byte[]) materialCache.get(url));
					else {
						File file = new File((String)localImgPaths.get(url));
						len = (int)file.length();
						bufStream = new BufferedInputStream(new FileInputStream(file));
						// 读取失败时也要关闭该流
						in = bufStream;
						
						// Only files between 1 and 49999 bytes enter the cache; empty or larger
						// files are decoded straight from the file stream.
						if (len > 0 && len < maxImageBytes){
							// The mark limit is larger than the file, so after readStream consumes
							// the whole file the stream can be reset and decoded again.
							bufStream.mark((int)file.length() + 1);
							byte[] imgData = readStream(bufStream);
							if (imgData != null && imgData.length > 0 && imgData.length < maxImageBytes){								
								// 淘汰最早加入的图片
								if (materialCache.size() >= maxCachedImages) {
									String key = (String) materialCacheKeys.get(0);
									materialCache.remove(key);
									materialCacheKeys.remove(key);
								}
								
								materialCache.put(url, imgData);
								materialCacheKeys.add(url);
							
								// BufferedInputStream supports mark, so the reset branch is taken;
								// the other branch decodes from the cached bytes instead.
								if(bufStream.markSupported())
								{
									bufStream.reset();
									in = bufStream;
								}
								else
								{
									bufStream.close();
									in = new ByteArrayInputStream((byte[]) materialCache.get(url));
								}
							}else{
								in = bufStream;
							}
						}else{
							in = bufStream;
						}
					}
					
					debugLog.print("++ load local banner img");
				}
				
				if (AdType.EAdJPG == adType) {
					Bitmap img = AdUtils.decodeBitmap(in);
					if (img != null) {
						setMaterialSize(img.getWidth(), img.getHeight());
						postStatus(1, img);
					}
					else
						postStatus(2, "JPG AdMaterial is null");
				} else if (AdType.EAdPNG == adType) {
					Bitmap img = AdUtils.decodeBitmap(in);
					if (img != null) {
						setMaterialSize(img.getWidth(), img.getHeight());
						postStatus(1, img);
					} else { 
						postStatus(2, "PNG AdMaterial is null");
					}
				} else if (AdType.EAdGIF == adType) {
					// The GIF is copied into memory byte by byte because GifMaterial.decode takes
					// a whole byte array.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int ch;
					while ((ch = in.read()) != -1) {
						baos.write(ch);
					}
					byte[] data = baos.toByteArray();
					if (data != null) {
						GifMaterial img = GifMaterial.decode(data);
						setMaterialSize(img.getWidth(), img.getHeight());
						postStatus(1, img);
					}
					baos.close();
				}
			}
			
		} catch (Exception ex) {
			AdLog.log("异常  onGetImgMaterial------------------>");
			String errmsg = AdUtils.concat("Failed to get ad material, err = ", ex.toString());
			if (errmsg.contains("Null")) errmsg = errmsg + 1;
			postStatus(2, errmsg);	
			debugLog.print(errmsg);
			Log.e("IxriLixError", errmsg);
		} finally {
			// Closes whichever stream was used, whether it came from the network, the file or the
			// cache.
			AdHttpClient.closeStream(in);
			AdLog.log("结束  得到素材onGetImgMaterial");
			debugLog.print(AdUtils.concat("-- onGetImgMaterial, AdModel = ", adType));
		}
	}
	
	/**
	 * 发送印象统计
	 */
	private void sendImpTrack() {
		// Sends the impression track with code 2. Even if that fails, the finally block then
		// drains the third-party impression list, and the refresh request is posted at the end of
		// that chain.
		debugLog.print("++ onSendImpTrack");
		try {
			TrackSender.sendTrack(trackUrl.toString(), "2", trackParams());
			debugLog.print(AdUtils.concat("send ImpTrack to ", trackUrl.toString()));
		} catch (Exception ex) {
			String errmsg = AdUtils.concat("Exceptions in onSendImpTrack, err = ", ex.toString());
			debugLog.print(errmsg);
			Log.e("IxriLixError", errmsg);
		} finally {
			sendThdImpTrack();
			debugLog.print("-- onSendImpTrack");
		}
	}
	
	/**
	 * 发送第三方印象统计
	 */
	private void sendThdImpTrack() {
		// Sends the last queued URL, removes it, and recurses from finally, so each entry is tried
		// once, from the end of the list to the front, even when some fail. Each ".time_span."
		// placeholder becomes the current time in milliseconds. Once the list is empty and
		// refreshing is on, status 3 is posted to schedule the next ad.
		int length = thdImpTracks.size();
		debugLog.print(AdUtils.concat("++ onSendThdImpTrack, Size of list is ", length));
		if (length > 0) {
			try {
				String track = (String) thdImpTracks.get(length - 1);
				track = track.replace(".time_span.", String.valueOf(System.currentTimeMillis()));
				thdImpTracks.removeLast();
				TrackSender.send(track);
				debugLog.print(AdUtils.concat("send ThdImpTrack to ", track));
			} catch (Exception ex) {
				String errmsg = AdUtils.concat("Failed to onSendThdImpTrack, err = ", ex.toString());
				debugLog.print(errmsg);
				Log.e("IxriLixError", errmsg);
				AdLog.log("异常 发送第三方印象数");
			} finally {
				sendThdImpTrack();
			}
		} else if (AdSettings.refreshInterval != AdSettings.noRefresh) {
			postStatus(3, "RefreshAd");
		}
		debugLog.print("-- onSendThdImpTrack");
	}

	/**
	 * 发送第三方点击统计
	 */
	private void sendThdClkTrack() {
		// Drains the third-party click list in the same way, last entry first, but posts nothing
		// when it runs out.
		int length = thdClkTracks.size();
		debugLog.print(AdUtils.concat("++ onSendThdClkTrack, Size of list is ", length));
		if (length > 0) {
			try {
				String track = (String) thdClkTracks.get(length - 1);
				track = track.replace(".time_span.", String.valueOf(System.currentTimeMillis()));
				thdClkTracks.removeLast();
				TrackSender.send(track);
				debugLog.print(AdUtils.concat("send ThdClkTrack to ", track));
			} catch (Exception ex) {
				String errmsg = AdUtils.concat("Failed to onSendThdClkTrack, err = ", ex.toString());
				debugLog.print(errmsg);
				Log.e("IxriLixError", errmsg);
			} finally {
				sendThdClkTrack();
				debugLog.print("-- onSendThdClkTrack");
			}
		} 
	}

	/**
	 * 发送广告位点击统计
	 */
	private void sendBtnClkTrack() {
		debugLog.print("++ onSendBtnClkTrack");
		try {
			// Code 200 marks a hotspot click; the concatenated clickurl below is built only for
			// the log line.
			TrackSender.sendTrack(trackUrl.toString(), "200", trackParams());
			String clickurl = AdUtils.concat(trackUrl, "200", 
					",0,0,0", trackParams());
			debugLog.print(AdUtils.concat("send BtnClkTrack to ", clickurl));
		} catch (Exception ex) {
			String errmsg = AdUtils.concat("Exceptions in onSendBtnClkTrack, err = ", ex.toString());
			debugLog.print(errmsg);
			Log.e("IxriLixError", errmsg);
		} finally {
			// Refills btnThdClkTracks from btnTrackUrl before draining it, even when the primary
			// track failed.
			AdUtils.parseTrackUrls(btnTrackUrl.toString(), btnThdClkTracks);
			
			sendBtnThdClkTrack();
			debugLog.print("-- onSendBtnClkTrack");
		}
	}

	/**
	 * 发送广告位第三方点击统计
	 */
	private void sendBtnThdClkTrack() {
		// Drains btnThdClkTracks like the other lists, last entry first, but sends each entry
		// through AdHttpClient.sendRequest.
		int length = btnThdClkTracks.size();
		debugLog.print(AdUtils.concat("++ onSendBtnThdClkTrack, Size of list is ", length));
		if (length > 0) {
			try {
				String track = (String) btnThdClkTracks.get(length - 1);
				track = track.replace(".time_span.", String.valueOf(System.currentTimeMillis()));
				btnThdClkTracks.removeLast();
				AdHttpClient.sendRequest(track);
				debugLog.print(AdUtils.concat("send btnthdclktrack to ", track));
			} catch (Exception ex) {
				String errmsg = AdUtils.concat("Failed to onSendBtnThdClkTrack, err = ", ex.toString());
				debugLog.print(errmsg);
				Log.e("IxriLixError", errmsg);
			} finally {
				sendBtnThdClkTrack();
				debugLog.print("-- onSendBtnThdClkTrack");
			}
		}
	}
	

	
	/**
	 * Deletes every file in the image directory whose absolute path is not a value in
	 * localImgPaths.
	 */
	private void deleteUnusedImgs() {
		File dir = new File(AdConfig.imageDir);
		if (dir.exists()) {
			for (File file : dir.listFiles()) {
				if (!localImgPaths.containsValue(file.getAbsolutePath()))
					file.delete();
			}
		}
	}
	
	/**
	 * Rebuilds localImgPaths from the list file, keeping only entries whose file still exists and
	 * is not reported by AdUtils.isTempFile, then prunes unreferenced files. If the list file
	 * cannot be opened, the map keeps its old contents. A line without "|||" (which includes the
	 * one empty line of an empty file) throws after the map was cleared and leaves it partly
	 * filled. In every case deleteUnusedImgs runs from finally.
	 */
	private void loadLocalImgList() {
		debugLog.print("loadLocalBannerImgList");
		FileInputStream fis = null;
		InputStreamReader ipr = null;
		try {
			int len = (int) context.getFileStreamPath("ixrilixBNImgs.fc").length();
			char[] buffer = new char[len];
			fis = context.openFileInput("ixrilixBNImgs.fc");
			ipr = new InputStreamReader(fis);
			ipr.read(buffer);
			String data = new String(buffer);
			localImgPaths.clear();
			String[] items = data.split("\n");
			for (String item : items) {
				int p = item.indexOf("|||");
				String key = item.substring(0, p);
				String value = item.substring(p + 3);
				File file = new File(value);
				if (file.exists() && !AdUtils.isTempFile(file.getName()))
					localImgPaths.put(key, value);
			}
		} catch (Exception ex) {
			debugLog.print(AdUtils.concat("Exceptions in loadLocalBannerImgList , err = ", ex.toString()));
		} finally {
			try {
				if (ipr != null)
					ipr.close();
				if (fis != null)
					fis.close();
				
				deleteUnusedImgs();
			} catch (IOException ex) {
				debugLog.print(AdUtils.concat("Exceptions in loadLocalBannerImgList , err = ", ex.toString()));
			}
		}
	}
	
	/**
	 * Reads to the end in 1 KB chunks. On an IOException it returns the bytes read so far rather
	 * than null, and it never closes the input.
	 */
	private static byte[] readStream(InputStream inStream) {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        try {
			while ((len = inStream.read(buffer)) != -1) {  
			    outStream.write(buffer, 0, len);  
			}
			outStream.close();  
		} catch (IOException e) {
			e.printStackTrace();
		}  
        
        return outStream.toByteArray();  
    }  
	
	/**
	 * 下载图片素材
	 * @param url
	 * @return
	 */
	private InputStream downloadBannerImg(String url) {
		// Saves the download to a timestamped file, records url to path, and returns a stream over
		// that file. received shows whether the network stream was consumed. The finally block
		// reopens the URL when the stream was consumed without a saved copy, or when no stream was
		// obtained at all.
		boolean received = false;
		InputStream inStream = null;
		try {
			AdLog.log("开始下载素材 ");
			debugLog.print(AdUtils.concat("++ start to download Banner Img file", url));
			// If the directory still cannot be created, the unread network stream is returned as
			// it is.
			File dir = new File(AdConfig.imageDir);
			if (!dir.exists())
				dir.mkdirs();
			inStream = AdHttpClient.openStream(url);
			if (dir.exists()) {
				File file = new File(dir, AdUtils.concat(AdUtils.timeStamp("yyyyMMddHHmmss"), "bnImg.tmp"));
				if (file.exists()) file.delete();
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(file);
					byte[] buffer = new byte[16 * 1024];
					int len = 0;
					while ((len = inStream.read(buffer)) > 0) {
						os.write(buffer, 0, len);
						received = true;
					}
				} catch (Exception ex) {
					AdLog.log("异常1  downLoadAndSaveImg------------------>");
					ex.printStackTrace();
					// The partial file is deleted and the exception rethrown, so no path is
					// recorded for it.
					if (file.exists()) file.delete();
					
					throw ex;
				} finally {
					// The network stream is closed only if bytes were read. If reading failed
					// before any bytes arrived, the stream stays open and is returned.
					if (received) {
						AdHttpClient.closeStream(inStream);
					}
					AdUtils.closeQuietly(os);	
				}
				localImgPaths.put(url, file.getAbsolutePath());
				saveLocalImgList();
				inStream = new FileInputStream(file.getAbsolutePath());
				// 已改用本地文件，无需重新请求
				received = false;
			}
		} catch (Exception ex) {
			AdLog.log("异常2 downLoadAndSaveImg------------------>");
			String exInfo = AdUtils.concat("Failed to download Banner Img file, err = ", ex.toString());
			debugLog.print(exInfo);
			Log.e("IxriLixError", exInfo);
		} finally {
			// 网络流已被读取或未能取得时重新请求
			if (received || inStream == null) {
				inStream = AdHttpClient.openStream(url);
			}
		}
		return inStream;
	}
	
	/**
	 * Marks the ad shown and sends its impression. That also drains the third-party impressions
	 * and posts the refresh.
	 */
	@Override
	public final void onDisplayAd() {
		adShown = true;
		sendImpTrack();
		debugLog.print("-- onDisplayAd");
	}
	
	@Override
	public final void onClick() {
		// Opens clickUrl and sends the third-party click tracks. It then calls onClickBanner for
		// each registered non-null view, so a click on one view is reported for all of them.
		AdLog.log("开始点击 onClick");
		debugLog.print("++ onClick");
		openLink(clickUrl.toString(), this);
		
		debugLog.print("-- open browser");
		AdUtils.parseTrackUrls(thdClkTrackUrl.toString(), thdClkTracks);
		sendThdClkTrack();
		debugLog.print("-- onClick");
		AdLog.log("结束点击 onClick");
		// 回调广告点击消息
		if(adViews.size() > 0) {
			for (Iterator it = adViews.iterator(); it.hasNext();){
				AdView value = (AdView) it.next();
				if (listener != null && value != null)
					listener.onClickBanner(value);
			}
		}
		
	}
	
	/**
	 * 处理AdView的触摸事件，点中热区时执行对应动作
	 */
	public final void onAdViewTouch(AdView view, MotionEvent event) {
		// With an action set, the hotspot percentages (0 to 100 of the drawn image) become a
		// rectangle in view coordinates. A touch inside it sends the button track and runs the
		// "down", "sms" or "call" action. Any other touch, or any touch when actionType is empty,
		// is an ordinary onClick. Exceptions, such as a non-numeric hotspot string, are only
		// logged.
		float x = event.getX();
		float y = event.getY();
		try {
			if (actionType.length() > 0) {
				float leftRatio = Float.valueOf(hotspotX.toString()) / 100.0F;
				float topRatio = Float.valueOf(hotspotY.toString()) / 100.0F;
				float widthRatio = Float.valueOf(hotspotWidth.toString()) / 100.0F;
				float heightRatio = Float.valueOf(hotspotHeight.toString()) / 100.0F;
				Rect hotspot;
				if (view.getWidth() != 0 && view.getHeight() != 0 && materialWidth != 0 && materialHeight != 0) {
					int imgHeight;
					int imgWidth;
					int offsetY;
					int offsetX;
					// 素材按比例居中显示时的实际区域
					if (view.getWidth() * 1.0 / view.getHeight() > materialWidth * 1.0 / materialHeight) {
						imgHeight = view.getHeight();
						imgWidth = (int) Math.round(imgHeight * 1.0 / materialHeight * materialWidth);
						offsetY = 0;
						offsetX = (int) Math.round((view.getWidth() - imgWidth) / 2.0);
					} else {
						imgWidth = view.getWidth();
						imgHeight = (int) Math.round(imgWidth * 1.0 / materialWidth * materialHeight);
						offsetX = 0;
						offsetY = (int) Math.round((view.getHeight() - imgHeight) / 2.0);
					}
					int left = offsetX + Math.round(leftRatio * imgWidth);
					int top = offsetY + Math.round(imgHeight * topRatio);
					int width = Math.round(imgWidth * widthRatio);
					int height = Math.round(imgHeight * heightRatio);
					hotspot = new Rect(left, top, width + left, height + top);
				} else {
					// An empty Rect contains no point, so without known sizes every touch falls
					// through to onClick.
					hotspot = new Rect(0, 0, 0, 0);
				}
				if (hotspot.contains((int) x, (int) y)) {
					sendBtnClkTrack();
					if (actionType.toString().equalsIgnoreCase("down")) {
						debugLog.print(AdUtils.concat("++ open ", downloadUrl, " with browser"));
						openBrowser(downloadUrl.toString());
						debugLog.print("-- open browser");
					} else if (actionType.toString().equalsIgnoreCase("sms")) {
						// The listener may handle the SMS itself. If it returns false or throws (a
						// null listener throws too), the SMS is sent here.
						boolean handled;
						try {
							handled = listener.OnRecvSms(view, AdUtils.concat("SMS:", smsContent, " To:", smsNumber));
						} catch (Exception ex) {
							debugLog.print(ex.toString());
							handled = false;
						}
						if (!handled) {
							debugLog.print(AdUtils.concat("++ send sms to number ", smsNumber));
							sendSms(smsNumber.toString(), smsContent.toString());
							debugLog.print("-- send sms");
						}
					} else if (actionType.toString().equalsIgnoreCase("call")) {
						debugLog.print(AdUtils.concat("++ make call to number ", phoneNumber));
						makeCall(phoneNumber.toString());
						debugLog.print("-- make call");
					}
				} else {
					onClick();
				}
			} else {
				onClick();
			}
		} catch (Exception ex) {
			String errmsg = AdUtils.concat("Failed to AdView.onTouchEvent, err = ", ex.toString());
			debugLog.print(errmsg);
		}
	}
	
	/**
	 * 设置广告位id
	 * @param sid
	 */
	public final void setAdSpaceId(String sid) {
		// Resets the query so the next request is built from the new id.
		adSpaceId = sid;
		resetQuery();
	}
	
	@Override
	protected final void onResumeState(){
		paused = false;
	}
	
	/**
	 * Sets paused only when none of the registered views is VISIBLE; otherwise the flag is left as
	 * it was.
	 */
	public final void pause() {
		int visibleCount = 0;
		for (int i = 0; i < adViews.size(); ++i){
			AdView value = (AdView) adViews.get(i);
			if (value.getVisibility() == AdView.VISIBLE)
				visibleCount++;
		}
		
		if (visibleCount <= 0)
			paused = true;
		
		AdLog.log("tryPause  mIsPaused-->"+paused);
	}
	
	public final void resume() {
		paused = false;
		AdLog.log("tryResume  mIsPaused-->"+paused);
	}
	
	/**
	 * Ignores null and duplicate views, but always points the view back at this controller.
	 */
	public final void addAdView(AdView view) {
		if (view != null) {
			if (!adViews.contains(view))
				adViews.add(view);
			
			view.setController(this);
		}
	}
	
	/**
	 * Removing the last view stops the loop through stopLoop.
	 */
	public final void removeAdView(AdView view) {
		if (view != null) {
			if (adViews.contains(view))
				adViews.remove(view);
			
			if (adViews.size() == 0)
				stopLoop();
		}
	}
	
	/**
	 * 获取广告素材的主工作函数
	 */
	@Override
	public final void runLoop(RequestTask task) {
		// Polls the state every 50 ms until stopped or the task is cancelled. EReceiveAd runs one
		// request and sets EIdle first, so the request is not repeated. The loop then idles until
		// handleMessage sets ERefreshAd, which sleeps refreshInterval seconds (30 gives 30000 ms)
		// and returns to EReceiveAd.
		while (!stopped && !task.cancelled) {
			switch (state) {
			case EReceiveAd:
				// While requests are gated off, the state stays EReceiveAd, so this check repeats
				// every 50 ms until the flags allow a request.
				if (receiveEnabled && !paused && !suspended && !closed) {
					AdLog.log("开始接收 Time: " + AdLog.timestamp());
					AdLog.log("开始 banner onReceiveAd ,本SDK版本号为2.6.3");
					debugLog.print("++ onReceiveAd");
					setState(AdState.EIdle);
					InputStream in = null;
					try {
						// 使用广告服务器地址
						if (AdSettings.useAdServer()) {
							String query = buildAdServerQuery();
							if (query != null) {
								AdLog.log("请求地址-->"+AdConfig.adServerUrl);
								debugLog.print(AdUtils.concat("AdserverUrl:", AdConfig.adServerUrl + "?" + query));
								// The query is reset right after it is built, so the next request
								// starts again from the bare ad space id.
								resetQuery();
								in = AdHttpClient.post(AdConfig.adServerUrl, query);
							}
						} else { 
							// 否则使用默认的广告地址
							AdLog.log("请求地址-->http://adserver.example/a.htm");
							String query = buildDefaultQuery();
							debugLog.print(AdUtils.concat("AdserverUrl:", "http://adserver.example/a.htm?" + query));
							in = AdHttpClient.post("http://adserver.example/a.htm", query);
						}
						
						readResponse(in);
						
						// A flag of "0" from the server turns adEnabled off.
						if (adFlag.toString().equalsIgnoreCase("0"))
							adEnabled = false;
						
						// 解析刷新时间
						if(!AdSettings.fixedRefresh) {
							try {
								AdSettings.refreshInterval = Integer.valueOf(refreshIntervalStr.toString());
							} catch (NumberFormatException ex) {
								AdSettings.refreshInterval = AdSettings.defaultRefresh;
							}
						}
						AdLog.log("刷新时间为-->"+AdSettings.refreshInterval);
						AdUtils.parseTrackUrls(thdClkTrackUrl.toString(), thdClkTracks);
						AdUtils.parseTrackUrls(thdImpTrackUrl.toString(), thdImpTracks);
						AdUtils.parseTrackUrls(btnTrackUrl.toString(), btnThdClkTracks);
						
						// 根据素材类型进行处理
						if (AdType.EAdTXT == adType) {
							postStatus(1, textContent.toString());
						} else if (AdType.EAdJPG == adType || AdType.EAdPNG == adType || AdType.EAdGIF == adType) {
							// 开始获取素材
							loadLocalImgList();
							loadImgMaterial();
						} else if (AdType.EAdHTML5 == adType || AdType.EAdIHTML5 == adType) {
							String url = materialUrl.toString();
							// Only the response code is read before the URL is posted; any code
							// other than 200 posts status 2.
							if (null != url && !url.equals("")) {
								try {
									URL localUrl = new URL(url);
									HttpURLConnection con = (HttpURLConnection) localUrl.openConnection();
									int code = con.getResponseCode();
									con.disconnect();
									if (code != 200) {
										AdLog.log("webView url is error");
										postStatus(2, "url is wrong");
									} else {
										postStatus(1, localUrl);
									}
								} catch (Exception e) {
									postStatus(2, "url is wrong");
								}

							} else {
								AdLog.log("webView url is null");
								postStatus(2, "url is null");
							}
						} else {
							// Unknown types end in the catch below, which posts status 2 and calls
							// handleReceiveError.
							throw new Exception("No ads meet the needs of targeting condition");
						}
						
					} catch (Exception ex) {
						String exInfo = AdUtils.concat("Exceptions in onReceiveAd, err = No ads meet the needs of targeting condition");
						postStatus(2, exInfo);	
						debugLog.print(exInfo + "=" + ex.toString());
						Log.e("IxriLixError", exInfo);
						AdLog.log("onReceiveAd error ="+ex.toString());
						handleReceiveError();
					} finally {
						AdHttpClient.closeStream(in);
						debugLog.print("-- onReceiveAd");
						AdLog.log("结束 banner onReceiveAd");
					}
				}
				break;

			case ERefreshAd:
				debugLog.print("++ onRefreshAd");
				AdLog.log("开始准备刷新banner");
				int delay = AdSettings.defaultRefresh;
				try {
					delay = AdSettings.refreshInterval;
				} catch (Exception ex) {
					delay = AdSettings.defaultRefresh;
				} finally {
					try {
						Thread.sleep(delay * 1000);
					} catch (Exception ex) {

					} finally {
						// Set in finally so that even an interrupted sleep goes back to
						// requesting.
						setState(AdState.EReceiveAd);
						debugLog.print(AdUtils.concat("-- onRefreshAd, delay = ", delay));
						AdLog.log("结束准备刷新banner");
					}
				}
				break;
			default:
				break;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handles the statuses posted from the loop: 1 delivers content, 2 reports a failure, 3
		// starts the refresh wait. Listeners get onReceiveAd or onFailedToReceiveAd until the
		// first display sets displayed, and the Refresh variants after that.
		if (msg != null) {
			switch (msg.what) {
			// 展示广告
			case 1:
				if (listener != null) {
					for(Iterator it = adViews.iterator(); it.hasNext();) {
						AdView value = (AdView)it.next();
						if (displayed) {
							try {
								listener.onRefreshAd(value);
							} catch (Exception ex) {
								debugLog.print(ex.toString());
							}
						} else {
							try {
								listener.onReceiveAd(value);
							} catch (Exception ex) {
								debugLog.print(ex.toString());
							}
						}
					}
				}
				
				AdLog.log("开始展示广告 mAdModel->"+adType);
				debugLog.print(AdUtils.concat("++ onDisplayAd, mAdModel = ", adType));
				displayed = true;
				
				if(adViews != null && adViews.size() != 0) {
					for(Iterator it = adViews.iterator(); it.hasNext();) {
						AdView value = (AdView)it.next();
						try {
							// For image types msg.obj carries the Bitmap or GifMaterial; text and
							// HTML5 content is read from the fields.
							if (AdType.EAdTXT == adType) {
								value.setContent(textContent.toString());
							} else if (AdType.EAdJPG == adType || AdType.EAdPNG == adType) {
								value.setContent((Bitmap) msg.obj);
							} else if (AdType.EAdGIF == adType) {
								value.setContent((GifMaterial) msg.obj);
							} else if (AdType.EAdHTML5 == adType) {
								value.setContent_html5(materialUrl.toString());
							} else if (AdType.EAdIHTML5 == adType) {
								value.setContent_ihtml5(materialUrl.toString());
							}
						} catch (Exception e) {
							Log.e("IxriLixError", AdUtils.concat("Failed to DisplayAd, err = ", e.toString()));
							AdLog.log("异常  onDisplayAd---------------->");
						}
					}
					
					// HTML5 types send no impression here. For the others, the impression chain
					// ends by posting status 3, which schedules the refresh.
					if (!(AdType.EAdHTML5 == adType) && !(AdType.EAdIHTML5 == adType)) {
						adShown = true;
						sendImpTrack();
						debugLog.print("-- onDisplayAd");
					}
					
					AdLog.log("结束展示图片 mAdModel->"+adType);
				} else {
					debugLog.print(AdUtils.concat("Failed to DisplayAd, err = ", "no AdView is visible"));
					// With no views, nothing is shown and the loop goes straight to the refresh
					// wait.
					adShown = false;
					setState(AdState.ERefreshAd);
				}
				break;
			// 刷新广告
			case 3:
				setState(AdState.ERefreshAd);
				break;
			// 接收错误信息
			case 2:
				if (listener != null) {
					for(Iterator it = adViews.iterator(); it.hasNext();) {
						AdView value = (AdView)it.next();
					
						if (displayed) {
							try {
								listener.onFailedToRefreshAd(value);
							} catch (Exception ex) {
								debugLog.print(ex.toString());
							}
						} else {
							try {
								listener.onFailedToReceiveAd(value);
							} catch (Exception ex) {
								debugLog.print(ex.toString());
							}
						}
					}
				}
				adShown = false;
				// The interval is parsed again, so a failed request still follows the server's
				// value. With noRefresh the state is left unchanged and the loop stays idle.
				if (!AdSettings.fixedRefresh) {
					try {
						AdSettings.refreshInterval = Integer.valueOf(refreshIntervalStr.toString());
					} catch (NumberFormatException ex) {
						AdSettings.refreshInterval = AdSettings.defaultRefresh;
					}
				}
				if (AdSettings.refreshInterval != AdSettings.noRefresh)
					setState(AdState.ERefreshAd);
				break;
				
			default: break;
			}
		}
		
		// Drops any further queued messages with the same code, so a burst of identical statuses
		// is handled once.
		if (msg != null)
			messageHandler.removeMessages(msg.what);

		return true;
	}
	
	@Override
	protected final String getFcFileName() {
		return getFileNameFor("ixrilixFC.fc");
	}
	
	@Override
	protected final void resetQuery() {
		// Empties the shared query buffer and seeds it with the ad space id.
		query.setLength(0);
		query.append(adSpaceId);
	}
	
	/**
	 * 关闭广告
	 */
	public final void close() {
		// Clears the static instance as well, but the loop itself is not stopped here.
		closed = true;
		// 清除单例
		instance = null;
	}
	
	/**
	 * 暂停广告
	 */
	public final void suspend(){
		suspended = true;
	}
	
	/**
	 * 设置单例
	 * @param controller
	 */
	public static void setInstance(BannerController controller){
		instance = controller;
	}
}
