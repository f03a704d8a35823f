/*
 * Shows a paged list of apps the user can download, install and launch to earn score, and moves
 * each app through numeric status values: 0 or 2 start a download, 1 pauses it, 3 installs the
 * fetched package, and 4 or 5 launch it. List data and load errors arrive as messages on
 * DataHandler, and the footer reveals further pages through RefreshHandler. A DownloadStartThread
 * registers a Downloader, whose progress, completion and failure come back as messages handled by
 * DownloadHandler on the main thread. The downloaders map and downloaderQueue are shared between
 * that thread and the UI, and only the queue head downloads. After an install or launch, onResume
 * re-checks package state to update buttons and drop finished offers, and a broadcast on ACTION
 * re-reads the score.
 */
package net.bradavo.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.bradavo.show.MainLoadCavasAdapter.OnButtonClickedListener;
import net.bradavo.show.MainLoadCavasAdapter.OnItemViewClickedListener;
import net.bradavo.show.obj.Apps;
import net.bradavo.show.obj.Params;
import net.bradavo.show.util.L;
import net.bradavo.show.util.Util;

public class MainLoadCavasActivity extends Activity {
    
    // 下载线程和界面线程共用
    Map downloaders = Collections.synchronizedMap(new HashMap());
    /**
     * FIFO of Downloaders in start order; only the head is downloading, and removing the head is
     * what lets the next one start.
     */
    Queue downloaderQueue = new ConcurrentLinkedQueue();
    
    /**
     * Button backgrounds loaded once in onCreate; the action button shows the one matching the
     * app's status: download for 0, pause while 1, continue for 2, install for 3, run for 4 and 5.
     */
    Drawable downloadNormal;
    Drawable pauseNormal;
    Drawable installNormal;
    Drawable runNormal;
    Drawable continueNormal;
    public static WeakReference appMapReference;
    ScoreManager scoreManager;
    boolean isRunning = false;
    /**
     * 1-based number of the next page to show; both list handlers show nextPage*pageSize items and
     * then advance it.
     */
    int nextPage = 1;
    private int serverPage = 0;
    /**
     * Full list from the last successful load; the adapter may hold only a prefix of it as a
     * subList view.
     */
    ArrayList appList;
    
    /**
     * Action the score receiver listens on; downloadComplete sends it when a download earns score.
     */
    public final static String ACTION = "com.admogo.offer.broadcastreceiverregister.SENDBROADCAST";

    /**
     * Relative to the external storage root; packages are stored under this path plus the host
     * package name, as pkName.apk.
     */
    public final static String CACHE_PATH = "Mogo/Offer/Cache/";
    
    /**
     * Identifies results coming back from the detail screen in onActivityResult.
     */
    public final static int OFFER_DETAIL_REQUEST_CODE = 66;
    
    Button backBtn;
    TextView scoreText;
    TextView titleText;
    ListView listView;
    
    /**
     * App and row whose detail screen was opened; onActivityResult consumes them, and onResume
     * handles them if it did not.
     */
    Apps detailShownApp;
    MainLoadCavasItemView detailShownItemView;
    
    /**
     * Last app launched from the list, checked and cleared on the next onResume.
     */
    Apps runningApp;
    MainLoadCavasItemView runningItemView;
    
    /**
     * Kept so actionButtonClick can check isRunning and avoid starting a second start thread.
     */
    DownloadStartThread downloadThread;
    
    /**
     * Parallel lists, matched by index, of packages handed to the installer and their rows (null
     * when the row was off screen); onResume inspects and then clears them.
     */
    ArrayList installingApps = new ArrayList();
    ArrayList installingAppViews = new ArrayList();
    
    DataLoader dataLoader;
    
    Activity activity;
    // Offer view
    MainLoadCavasView offerView;
    MainLoadCavasAdapter adapter;
    TextView curProgressText;
    private BroadcastReceiver myReceiver;
    /**
     * Guards against repeated taps: actionButtonClick clears it on entry and each handled branch
     * sets it back; for status 0 and 2 that is usually done by DownloadStartThread as it exits.
     */
    volatile boolean actionBtnEnable = true;
    
    /**
     * The receiver is made once here so onCreate registers and onDestroy unregisters the same
     * instance.
     */
    public MainLoadCavasActivity() {
        super();
        myReceiver = new ScoreReceiver();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the manager's static key so onCreate can put it back if that field is empty when
        // the activity is recreated.
        outState.putString("ADMOGO_KEY", MainLoadCavasManager.ADMOGO_KEY);
        super.onSaveInstanceState(outState);
    }
    
    
    /**
     * Handlers created in field initializers bind to the thread that builds the activity, the main
     * thread, so messages posted from DownloadStartThread run their UI updates there.
     */
    Handler refreshHandler = new RefreshHandler();
    
    Handler handler = new DataHandler();
    
    Handler mHandler = new DownloadHandler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-empty key extra in the intent overrides the static key; the saved-state key below
        // is used only if the static is still empty.
        Intent intent = getIntent();
        if (intent != null) {
            String key = intent.getStringExtra("key");
            L.e("key1.5", "/" + key);
            if (key != null && !"".equals(key)) {
                MainLoadCavasManager.ADMOGO_KEY = key;
            }
        }
        L.e("key2", "/" + MainLoadCavasManager.ADMOGO_KEY);
        L.e("on", "create");
        // Test mode is on only when the first line of testMode.cof under external storage,
        // trimmed, is 1. A missing file is created empty, so readLine gives null and mode 0. Any
        // exception is swallowed, leaving DataLoader.testMode as it was, and nothing here runs
        // without mounted storage.
        try {
            //测试模式
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File direct = Environment.getExternalStorageDirectory();
                String testDirectPath = direct.getAbsoluteFile() + "/Mogo/Offer/";
                File testDirect = new File(testDirectPath);
                if (testDirect != null && !testDirect.exists()) {
                    testDirect.mkdirs();
                }
                File testFile = new File(testDirectPath + "testMode.cof");
                if (testFile != null && !testFile.exists()) {
                    testFile.createNewFile();
                }

                FileReader reader = new FileReader(testFile);
                BufferedReader r = new BufferedReader(reader);
                String testFlag = r.readLine();
                L.e("testMod///" + testFlag);
                if (testFlag != null && "1".equals(testFlag.trim())) {
                    DataLoader.testMode = 1;
                } else {
                    DataLoader.testMode = 0;
                }
                r.close();
                reader.close();
            }
        } catch (Exception e) {
        }
        
        activity = this;
        if (DataLoader.testMode == 1) {
            Toast.makeText(activity, "您正在使用测试模式", Toast.LENGTH_LONG).show();
        }
        
        L.e("mogo key", "/" + MainLoadCavasManager.ADMOGO_KEY);
        if (savedInstanceState != null) {
            String oldKey = savedInstanceState.getString("ADMOGO_KEY");
            if ((MainLoadCavasManager.ADMOGO_KEY == null || "".equals(MainLoadCavasManager.ADMOGO_KEY)) && oldKey != null && !"".equals(oldKey)) {
                MainLoadCavasManager.ADMOGO_KEY = oldKey;
            }
        }
        L.e("mogo key2", "/" + MainLoadCavasManager.ADMOGO_KEY);
        scoreManager = new ScoreManager(this.activity);
        // Icons are read from files packaged with the classes through getResourceAsStream, not
        // from Android resources.
        downloadNormal= Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/download_normal.png"));
        pauseNormal = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/pause_normal.png"));
        installNormal = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/install_normal.png"));
        runNormal = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/run_normal.png"));
        continueNormal = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/continue_normal.png"));

        offerView = new MainLoadCavasView(activity);
        // First run only: stores default display params such as page size 10 and score rate 1.0 so
        // later Config reads have values; cs keeps whatever the config already holds.
        Config config = new Config(activity);
        L.v("offer", "isInited/" + config.isInited());
        if (!config.isInited()) {
            Params params = new Params();
            params.title = "下载免费应用赚积分";
            params.pageSize = 10;
            params.scoreName = "分";
            params.ss = 0;
            params.cs = config.getInt("cs");
            params.scoreRate = 1.0f;
            params.sd = "";
            params.us = 1;
            config.setParams(params);
        }
        // refreshTitle runs before the view is shown and again after each successful load, so the
        // title follows the stored config.
        offerView.refreshTitle();
        activity.setContentView(offerView);
        backBtn = offerView.backBtn;
        backBtn.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                activity.finish();
            }
        });
        scoreText = offerView.scoreText;
        titleText = offerView.titleText;
        listView = offerView.listView;
        //注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // Maximum priority for ACTION; each receipt calls refreshScore.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver, filter);
        appList = new ArrayList();
        // The loader gets DataHandler, which handles a list result as what 1, an error as what -1
        // and a score as what 2.
        dataLoader = new DataLoader(activity, handler);
        dataLoader.setServerPage(-1);
        dataLoader.getJsonString();
        // The adapter starts on the empty appList; DataHandler and RefreshHandler swap in a prefix
        // or the whole list later.
        adapter = new MainLoadCavasAdapter(activity, appList, listView);
        listView.setAdapter(adapter);
        
        offerView.footerView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // Shows the footer's loading state, then RefreshHandler reveals one more page and
                // marks the footer complete.
                offerView.footerView.load();
                refreshHandler.sendEmptyMessage(1);
                L.v("offer", "refresh");
            }
        });
        adapter.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            
            public void onClick(MainLoadCavasAdapter adapter, Apps apps,
                    final MainLoadCavasItemView itemView, final int position) {
                L.v("xxx", "xxx");
                // Taps on a row are ignored while its download runs (status 1).
                if (apps.status == 1) {
                    return;
                }
                if (!dataLoader.hasDetail(apps)) {
                    Toast.makeText(activity, "未找到此应用的详细信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The app and row are remembered so the detail screen's result, or onResume, can
                // act on them.
                Intent intent = new Intent(activity, MainLoadCavasDetailActivity.class);
                intent.putExtra("Apps", apps);
                activity.startActivityForResult(intent, OFFER_DETAIL_REQUEST_CODE);
                detailShownApp = apps;
                detailShownItemView = itemView;
            }
        });
        adapter.setOnButtonClickedListener(new OnButtonClickedListener() {
            
            @Override
            public void onClick(final MainLoadCavasAdapter adapter,
                    final MainLoadCavasItemView itemView, final Apps apps,
                    final int position) {
                L.v("yyy", "yyy/" + apps.status);
                // fromDetail 0 means the first progress message will refresh this row.
                actionButtonClick(apps, itemView, 0);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Score may have changed while another app or screen was in front.
        refreshScore();
        boolean listDataChanged = false;
        // Re-checks each package sent to the installer. Status 3 that is now installed becomes 4,
        // or 5 when the recorded curact is 3, and is removed from the list when its action is at
        // most 3. Status 5 that is no longer installed falls back to 3 if the apk is still cached,
        // else 0.
        AppRecordDao appRecordDao = new AppRecordDao(this);
        for (int i = 0; i < installingApps.size(); i++) {
            Apps a = (Apps) installingApps.get(i);
            // Entries with no matching view are skipped so index i stays valid for both parallel
            // lists.
            if (i >= installingAppViews.size()) {
                continue;
            }
            MainLoadCavasItemView itemView = (MainLoadCavasItemView) installingAppViews.get(i);
            String pkName = a.pkName;
            if (a.status == 3) {
                boolean isInstalled = Util.isAppInstalled(activity, pkName);
                if (isInstalled) {
                    a.status = 4;
                    a.curact = appRecordDao.getCurAct(a.pkName);
                    if (a.curact == 3) {
                        a.status = 5;
                    }
                    if (itemView != null) {
                        itemView.actionBtn.setBackgroundDrawable(runNormal);
                    }
                    if (a.action <= 3) {
                        adapter.remove(a);
                        listDataChanged = true;
                    }
                }
            } else if (a.status == 5) {
                boolean isInstalled = Util.isAppInstalled(activity, pkName);
                if (!isInstalled) {
                    boolean isApkExists = Util.isAppDownloadeds(activity, a);
                    if (isApkExists) {
                        a.status = 3;
                        if (itemView != null) {
                            itemView.actionBtn.setBackgroundDrawable(installNormal);
                        }
                    } else {
                        a.status = 0;
                        if (itemView != null) {
                            itemView.actionBtn.setBackgroundDrawable(downloadNormal);
                        }
                    }
                }
                // Example: with [A,B,C] and A at status 5, removing index 0 shifts B to 0, and i--
                // makes the loop test B next.
                installingApps.remove(i);
                installingAppViews.remove(i);
                i--; // 下一个应用已移到位置i
            }
        }
        // Whatever is left, such as a status 3 app not yet installed, is forgotten; the lists only
        // cover one return from the installer.
        if (installingApps.size() > 0) {
            installingApps.clear();
            installingAppViews.clear();
        }
        if (listDataChanged) {
            adapter.notifyDataSetChanged();
        }
        // A launched app moves from 4 to 5 on first return; an offer with action at most 3 leaves
        // the list then, one with action 4 leaves when it returns again at status 5.
        if (runningApp != null && runningItemView != null) {
            boolean isInstalled = Util.isAppInstalled(activity, runningApp.pkName);
            if (isInstalled) {
                if (runningApp.status == 4) {
                    runningApp.status = 5;
                    if (runningApp.action <= 3) {
                        adapter.remove(runningApp);
                    }
                } else if (runningApp.status == 5) {
                    if (runningApp.action == 4) {
                        adapter.remove(runningApp);
                    }
                }
            }
            runningApp = null;
            runningItemView = null;
        }
        // Applies only when onActivityResult has not cleared these, which it does for result codes
        // 0, 1 and 2; Android calls onActivityResult before onResume when the detail screen
        // returns.
        if (detailShownApp != null && detailShownItemView != null) {
            if (detailShownApp.status == 3) {
                boolean isInstalled = Util.isAppInstalled(activity, detailShownApp.pkName);
                if (isInstalled) {
                    detailShownApp.status = 4;
                    detailShownApp.curact = appRecordDao.getCurAct(detailShownApp.pkName);
                    if (detailShownApp.curact == 3) {
                        detailShownApp.status = 5;
                    }
                    detailShownItemView.actionBtn.setBackgroundDrawable(runNormal);
                    if (detailShownApp.action <= 3) {
                        adapter.remove(detailShownApp);
                    }
                    
                }
            } else if (detailShownApp.status == 5) {
                boolean isInstalled = Util.isAppInstalled(activity, detailShownApp.pkName);
                if (!isInstalled) {
                    boolean isApkExists = Util.isAppDownloadeds(activity, detailShownApp);
                    if (isApkExists) {
                        detailShownApp.status = 3;
                        detailShownItemView.actionBtn.setBackgroundDrawable(installNormal);
                    } else {
                        detailShownApp.status = 0;
                        detailShownItemView.actionBtn.setBackgroundDrawable(downloadNormal);
                    }
                }
            }
            detailShownApp = null;
            detailShownItemView = null;
        }
        // Always redraws, covering status changes above even when no row was removed.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        Downloader downloader;
        // 暂停所有下载
        Set set = downloaders.keySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            downloader = (Downloader) downloaders.get(url);
            if (downloader != null) {
                downloader.pause();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results only count when a detail screen was opened from this list.
        if (detailShownApp != null && detailShownItemView != null) {
            // Code 1 starts the download when status is 0 or 2; fromDetail 1 keeps the first
            // progress message from touching the row.
            if (requestCode == OFFER_DETAIL_REQUEST_CODE && resultCode == 1) {
                if (detailShownApp.status == 0 || detailShownApp.status == 2) {
                    actionButtonClick(detailShownApp, detailShownItemView, 1);
                }
                detailShownApp = null;
                detailShownItemView = null;
            } else if (requestCode == OFFER_DETAIL_REQUEST_CODE && resultCode == 2) {
                adapter.remove(detailShownApp);
                adapter.notifyDataSetChanged();
                detailShownApp = null;
                detailShownItemView = null;
            } else if (requestCode == OFFER_DETAIL_REQUEST_CODE && resultCode == 0) {
                if (data != null) {
                    Apps app = (Apps) data.getSerializableExtra("App");
                    detailShownApp.status = app.status;
                    detailShownApp.curact = app.curact;
                    if (detailShownApp.status == 3) {
                        detailShownItemView.actionBtn.setBackgroundDrawable(installNormal);
                    } else if (detailShownApp.status == 4 || detailShownApp.status == 5) {
                        detailShownItemView.actionBtn.setBackgroundDrawable(runNormal);
                    }
                }
                detailShownApp = null;
                detailShownItemView = null;
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Dispatches a tap on an app's action button by status. fromDetail is 1 when started from the
     * detail screen and 0 from the list; it only travels into the first progress message.
     */
    final void actionButtonClick(Apps apps, MainLoadCavasItemView itemView, int fromDetail) {
        L.v(actionBtnEnable);
        if (!actionBtnEnable) {
            return;
        } else {
            actionBtnEnable = false;
        }
        // Only one download at a time: a start while any downloader exists is dropped and the
        // button re-enabled.
        if (apps.status == 0 || apps.status == 2) {
            if (downloaders.size() >= 1) {
                actionBtnEnable = true;
                return;
            }
            // Status and icon change at once; the thread then registers the downloader and
            // re-enables the button when it exits.
            apps.status = 1;
            itemView.actionBtn.setBackgroundDrawable(pauseNormal);
            // No new thread while one is running; the running thread re-enables the button as it
            // exits.
            if (downloadThread == null || !downloadThread.isRunning) {
                downloadThread = new DownloadStartThread(apps, itemView, fromDetail);
                downloadThread.start();
            }
        } else if(apps.status == 1) {
            if (apps.status == 1) {
                apps.status = 2;
                itemView.progress.setVisibility(View.VISIBLE);
                itemView.progressText.setVisibility(View.VISIBLE);
                itemView.scoreDesArea.setVisibility(View.GONE);
                itemView.actionBtn.setBackgroundDrawable(continueNormal);
            }
            // Pausing removes the downloader from both map and queue; if it was the head, the new
            // head starts. The app stays at status 2, so a later tap builds a new Downloader for
            // the same url.
            Downloader downloader = (Downloader) downloaders.get(apps.url);
            if (downloader != null) {
                downloader.pause();
                Downloader removed = (Downloader) downloaders.remove(apps.url);
                boolean downloading = (downloaderQueue.peek() == removed);
                downloaderQueue.remove(removed);
                if (downloading) {
                    downloader = (Downloader) downloaderQueue.peek();
                    if (downloader != null) {
                        downloader.download();
                    }
                }
            }
            actionBtnEnable = true;
        } else if (apps.status == 3) {
            // The monitor service gets the package name, the tap time and the app before the
            // package is checked.
            Intent serviceIntent = new Intent(activity, MonitorService.class);
            serviceIntent.putExtra("package_name", apps.pkName);
            serviceIntent.putExtra("package_time", System.currentTimeMillis());
            serviceIntent.putExtra("apps", apps);
            startService(serviceIntent);
            // 检查已下载的安装包，完好则安装
            File sdCardDir = null;
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
                sdCardDir = Environment.getExternalStorageDirectory();// 获取sd卡目录
            }
            if (sdCardDir == null) { // 没有sd卡时无法安装，安装包留待sd卡重新挂载
                Toast.makeText(this.activity, "您没有安装SD卡, 无法安装", Toast.LENGTH_SHORT).show();
                actionBtnEnable = true;
                return;
            }
            String path = sdCardDir.getAbsolutePath() + "/" + CACHE_PATH + "/" + activity.getApplicationContext().getPackageName() + "/";
            File CDir = new File(path);
            if (CDir != null && !CDir.exists()) {
                CDir.mkdirs();
            }
            // Rejects a pkName whose .apk path resolves outside the cache folder, and resets the
            // app to status 0.
            if (!isInCacheDir(path, apps.pkName + ".apk")) {
                Toast.makeText(this.activity, "安装包损坏, 请重新下载", Toast.LENGTH_SHORT).show();
                apps.status = 0;
                itemView.actionBtn.setBackgroundDrawable(downloadNormal);
                actionBtnEnable = true;
                return;
            }
            File file = new File(path + apps.pkName + ".apk");
            // A null archive info means the file could not be read as a package; it is deleted and
            // the app reset to 0 so the next tap downloads again.
            PackageInfo packageArchiveInfo = this.getPackageManager().getPackageArchiveInfo(path + apps.pkName + ".apk", PackageManager.GET_ACTIVITIES);
            
            if (packageArchiveInfo == null) {
                Toast.makeText(this.activity, "安装包损坏, 请重新下载", Toast.LENGTH_SHORT).show();
                if (file != null) {
                    file.delete();
                    apps.status = 0;
                    itemView.actionBtn.setBackgroundDrawable(downloadNormal);
                    actionBtnEnable = true;
                    return;
                }
            }
            // After handing the file to the installer, the app and row are queued so onResume can
            // see whether the install went through.
            Install install = new Install(this.activity);
            install.install(file);

            installingApps.add(apps);
            installingAppViews.add(itemView);
            actionBtnEnable = true;
        } else if (apps.status == 4 || apps.status == 5) {
            // Launching records progress: curact 2 becomes 3 and curact 3 becomes 4, each stored,
            // reported with sendCount and checked for score; other values launch without changes.
            // runningApp lets onResume update the list on return.
            Launch launch = new Launch(activity);
            launch.LaunchAppByPackageName(apps.pkName);
            runningApp = apps;
            runningItemView = itemView;
            AppRecordDao appRecordDao = new AppRecordDao(this);
            apps.curact = appRecordDao.getCurAct(apps.pkName);
            L.v("offer", "status/" + apps.status + "/" + apps.curact);
            if (apps.curact == 3) {
                appRecordDao.updateCurAct(apps.pkName, 4);
                apps.curact = 4;
                dataLoader.sendCount(apps, 4);
                ScoreManager sm = new ScoreManager(activity);
                sm.checkPlusScore(apps, 4);
            } else if (apps.curact == 2) {
                apps.curact = 3;
                appRecordDao.updateCurAct(apps.pkName, 3);
                dataLoader.sendCount(apps, 3);
                ScoreManager sm = new ScoreManager(activity);
                sm.checkPlusScore(apps, 3);
            }
            actionBtnEnable = true;
        }
    }
    
    // 查询积分并显示
    final void refreshScore() {
        // The score source follows the server id; when it matches neither branch, 0 is shown.
        ScoreManager sm = new ScoreManager(activity);
        int score = 0;
        if(MainLoadCavasManager.serverID == DataLoader.SERVER_MOGO) {
            score = sm.getScore();
        }else if (DataLoader.serverID == DataLoader.SERVER_YIJIFEN_GENERAL) {
            score = sm.getYJFScore();
        }
        String sn = new Config(activity).getString("sn");
        
        String content = score + " " + sn;
        
        // Example: score 120 gives content "120 " followed by sn; characters 0 to 3 get size 16
        // and the rest size 12, both passed through Util.getScreenPixels.
        Spannable span = new SpannableString(content);
        span.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(activity, 16)), 0, ("" + score).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(activity, 12)), ("" + score).length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        scoreText.setText(span);
    }
    
    // 下载完成后校验安装包，安装并记录
    public void downloadComplete(Apps apps, MainLoadCavasItemView itemView) {
        // The stored download record for this url is dropped first; the context comes from the row
        // when it is on screen.
        new DownloadDao(itemView != null ? itemView.context : activity).delete(apps.url);
        File sdCardDir = null;
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            sdCardDir = Environment.getExternalStorageDirectory();
        }
        if (sdCardDir == null) { // 下载完成时sd卡已卸载，无法校验安装包，需重新下载
            Toast.makeText(this.activity, "您没有安装SD卡, 无法安装", Toast.LENGTH_SHORT).show();
            apps.status = 0;
            if (itemView != null) {
                itemView.actionBtn.setBackgroundDrawable(downloadNormal);
            }
            return;
        }
        String path = sdCardDir.getAbsolutePath() + "/" + CACHE_PATH + "/" + activity.getApplicationContext().getPackageName() + "/";
        File CDir = new File(path);
        if (CDir != null && !CDir.exists()) {
            CDir.mkdirs();
        }
        // Same path check as in actionButtonClick; a bad name resets the app to 0 without
        // installing.
        if (!isInCacheDir(path, apps.pkName + ".apk")) {
            Toast.makeText(this.activity, "安装包损坏, 请重新下载", Toast.LENGTH_SHORT).show();
            apps.status = 0;
            if (itemView != null) {
                itemView.actionBtn.setBackgroundDrawable(downloadNormal);
            }
            return;
        }
        File file = new File(path + apps.pkName + ".apk");
        PackageInfo packageArchiveInfo = this.getPackageManager().getPackageArchiveInfo(path + apps.pkName + ".apk", PackageManager.GET_ACTIVITIES);
        if (packageArchiveInfo != null) {
            // pkName is replaced by the name read from the archive, so the service, the record and
            // onResume's isAppInstalled checks use the package's own name.
            apps.pkName = packageArchiveInfo.applicationInfo.packageName;
            if (file != null) {
                Install install = new Install(this.activity);
                install.install(file);
                installingApps.add(apps);
                installingAppViews.add(itemView); // 不在屏幕上时为null，两个列表按位置对应
            }
            // curact 1 marks the download-and-install step; it is reported and recorded, and a
            // score gain broadcasts ACTION so ScoreReceiver refreshes the display.
            apps.curact = 1;
            dataLoader.sendCount(apps, 1);
            new AppRecordDao(activity).recoredApp(apps);
            if (new ScoreManager(this).checkPlusScore(apps, 1)) {
                sendBroadcast(new Intent(ACTION));
            }
            Intent serviceIntent = new Intent(activity, MonitorService.class);
            serviceIntent.putExtra("package_name", apps.pkName);
            serviceIntent.putExtra("package_time", System.currentTimeMillis());
            serviceIntent.putExtra("apps", apps);
            startService(serviceIntent);
        } else {
            // An unreadable archive is deleted and the app reset to 0 so it can be fetched again.
            Toast.makeText(this.activity, "安装包损坏, 请重新下载", Toast.LENGTH_SHORT).show();
            if (file != null) {
                file.delete();
                apps.status = 0;
                if (itemView != null) {
                    itemView.actionBtn.setBackgroundDrawable(downloadNormal);
                }
            }
        }
    }
    
    /**
     * True only when dir/fileName, after resolving dot segments and links, stays inside dir.
     * Example: dir /a/b and name ../c.apk resolve to /a/c.apk, which lacks the /a/b/ prefix, so
     * false; the added separator keeps /a/bc from matching /a/b. An IOException also gives false.
     */
    private boolean isInCacheDir(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(dir, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    // 加载下一页
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Example with ps 10 and 25 apps: nextPage 1 shows 10, 2 shows 20, and 3 shows all 25
            // and disables the footer. An empty list takes the middle branch at once and only
            // disables the footer.
            int pageSize = new Config(activity).getInt("ps");
            if (appList.size() > nextPage * pageSize) {
                // subList is a view over appList, so the adapter sees the first nextPage pages
                // without a copy.
                List list = appList.subList(0, pageSize * nextPage);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                offerView.footerView.complete();
                nextPage++;
            } else if (appList.size() <= pageSize * (nextPage - 1)) {
                offerView.footerView.complete();
                offerView.setFooterViewEnable(false);
            } else {
                adapter.setList(appList);
                adapter.notifyDataSetChanged();
                offerView.footerView.complete();
                nextPage++;
                offerView.setFooterViewEnable(false);
            }
        }
    }
    
    // 处理列表数据加载结果
    class DataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<String> passServerList = null;
            L.v("offer", "what/" + msg.what);
            // what 1 carries the full list in obj and the page size in arg1; it replaces appList.
            if (msg.what == 1) {
                appList = (ArrayList) msg.obj;
                int pageSize = msg.arg1;
                // Debug output only: for the server id checked here, a dialog shows the error, the
                // server, the elapsed ms and each passed server; other servers get a toast with
                // the server url.
                if (L.debug) {
                    if (DataLoader.serverID == DataLoader.SERVER_MOGO) {
                        Bundle data = msg.getData();
                        String serverUrl;
                        String error;
                        long time;
                        ArrayList<String> passServerExceptionList;
                        if (data != null) {
                            error = data.getString("Error");
                            serverUrl = data.getString("ServerURL");
                            time = data.getLong("Time");
                            passServerList = data.getStringArrayList("PassServerList");
                            passServerExceptionList = data.getStringArrayList("PassServerExceptionList");
                        } else {
                            serverUrl = "";
                            error = "";
                            passServerExceptionList = null;
                            time = 0L;
                        }
                        if (passServerList == null) {
                            passServerList = new ArrayList<String>();
                        }
                        if (passServerExceptionList == null) {
                            passServerExceptionList = new ArrayList<String>();
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append("\n");
                        // Exception entries are paired with servers by index; a server with no
                        // entry gets only blank lines.
                        for (int i = 0; i < passServerList.size(); i++) {
                            builder.append(passServerList.get(i));
                            builder.append("\n");
                            if (i < passServerExceptionList.size()) {
                                builder.append(passServerExceptionList.get(i));
                            }
                            builder.append("\n\n");
                        }
                        AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        dialog.setTitle("Error Message:");
                        dialog.setMessage(error + "\n\n" + "当前服务器：" + serverUrl
                                + "\n所用时间：" + time
                                + "ms\n\n途经服务器：" + builder.toString());
                        dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        });
                        // The dialog is not shown while the activity is finishing.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        Bundle data = msg.getData();
                        String serverUrl = data != null ? data.getString("ServerURL") : "";
                        Toast.makeText(activity, "Server:\n" + serverUrl, Toast.LENGTH_SHORT).show();
                    }
                }
                // Hides the spinner and error and shows the empty text; the list itself is only
                // filled when the us config value is nonzero.
                offerView.emptyProgress.setVisibility(View.GONE);
                offerView.emptyText.setVisibility(View.VISIBLE);
                offerView.emptyErrorText.setVisibility(View.GONE);
                if (new Config(activity).getInt("us") != 0) {
                    // Same paging rule as RefreshHandler but with the page size from arg1; with
                    // nextPage 1, size 10 and 8 apps, all 8 are shown and the footer disabled.
                    if (appList.size() > nextPage * pageSize) {
                        List list = appList.subList(0, nextPage * pageSize);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        offerView.footerView.complete();
                        nextPage++;
                    } else if (appList.size() <= (nextPage - 1) * pageSize) {
                        offerView.footerView.complete();
                        offerView.setFooterViewEnable(false);
                    } else {
                        adapter.setList(appList);
                        adapter.notifyDataSetChanged();
                        offerView.footerView.complete();
                        offerView.setFooterViewEnable(false);
                        nextPage++;
                    }
                    offerView.refreshTitle();
                }
            } else if (msg.what == -1) {
                // what -1: arg1 is the status code and obj the exception, if any; an exception
                // text containing "timed out" or "Timeout" turns the code into 123.
                int statusCode = msg.arg1;
                Exception e = (Exception) msg.obj;
                if (e != null) {
                    String error = e.toString();
                    if (error.contains("timed out") || error.contains("Timeout")) {
                        statusCode = 123;
                    }
                }
                L.e("statusCode", "/" + statusCode);
                String errorText;
                String reloadText;
                boolean clickable;
                // Only -1 and 123 offer a reload link; codes 601 to 605 and any other code show
                // text alone, and clicking it does nothing.
                switch (statusCode) {
                    case -1:
                        errorText = "请求失败，请检查您的设备，";
                        reloadText = "重新加载";
                        clickable = true;
                        break;
                    case 123:
                        errorText = "请求超时，请";
                        reloadText = "重新加载";
                        clickable = true;
                        break;
                    case 601:
                        errorText = "请求失败，参数不完整，错误代码601";
                        reloadText = "";
                        clickable = false;
                        break;
                    case 602:
                        errorText = "请求失败，请求验证失败，错误代码602";
                        reloadText = "";
                        clickable = false;
                        break;
                    case 603:
                        errorText = "请求失败， HASH数据验证失败，错误代码603";
                        reloadText = "";
                        clickable = false;
                        break;
                    case 604:
                        errorText = "请求失败，用户积分不足，错误代码604";
                        reloadText = "";
                        clickable = false;
                        break;
                    case 605:
                        errorText = "请求失败，无效APP，错误代码605";
                        reloadText = "";
                        clickable = false;
                        break;
                    default:
                        errorText = "请求失败，服务器异常";
                        reloadText = "";
                        clickable = false;
                        break;
                }
                final boolean finalClickable = clickable;
                offerView.emptyErrorText.setVisibility(View.VISIBLE);
                // The error part is grey and the reload part underlined, shown as one line.
                offerView.emptyErrorText.setText(Html.fromHtml("<font color='#aaaaaa'>" + errorText + "</font><u>" + reloadText + "</u>"));
                offerView.emptyErrorText.setOnClickListener(new OnClickListener() {
                    
                    public void onClick(View v) {
                        if (finalClickable) {
                            offerView.emptyProgress.setVisibility(View.VISIBLE);
                            offerView.emptyText.setVisibility(View.GONE);
                            offerView.emptyErrorText.setVisibility(View.GONE);
                            // Reload shows the spinner again and repeats the same request; its
                            // result comes back to this handler.
                            dataLoader.getJsonString();
                        }
                    }
                });
                offerView.emptyProgress.setVisibility(View.GONE);
                offerView.emptyText.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                Log.e("offerdebug", "msg.what == 2");
                // what 2: obj is an Integer score shown as plain text, without the spans
                // refreshScore uses.
                int score = (Integer) msg.obj;
                scoreText.setText(String.valueOf(score));
            }
        }
    }
    
    // 处理下载进度、完成和失败
    class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what 3 is completion, with the row tag in arg2. The finished downloader leaves the
            // map, the queue head is polled since only the head downloads, and the next one
            // starts; then status 3 is set and downloadComplete installs.
            if (msg.what == 3) {
                Apps apps = (Apps) msg.obj;
                String url = apps.url;
                int tag = msg.arg2;
                Downloader downloader = (Downloader) downloaders.get(url);
                L.e("xxxxxxxxxxxxxxxxxxxxxxxx/" + downloader);
                if (downloader != null) {
                    downloader.delete(url);
                    downloader.reset();
                }
                downloaders.remove(url);
                downloaderQueue.poll();
                Downloader next = (Downloader) downloaderQueue.peek();
                if (next != null) {
                    next.download();
                }
                apps.status = 3;
                // Rows are found by tag because the list reuses views; a row scrolled off screen
                // gives null and only the app data changes.
                MainLoadCavasItemView itemView = (MainLoadCavasItemView) listView.findViewWithTag(tag);
                if (itemView != null) {
                    itemView.progress.setVisibility(View.GONE);
                    itemView.progressText.setVisibility(View.GONE);
                    itemView.scoreDesArea.setVisibility(View.VISIBLE);
                    itemView.actionBtn.setBackgroundDrawable(installNormal);
                }
                downloadComplete(apps, itemView);
            } else if (msg.what == 2) {
                // what 2 is the first progress report from DownloadStartThread: arg1 is the row
                // tag and arg2 fromDetail; rows started from the detail screen are not touched
                // here.
                Apps a = (Apps) msg.obj;
                int position = msg.arg1;
                int fromDetail = msg.arg2;
                MainLoadCavasItemView itemView = (MainLoadCavasItemView) listView.findViewWithTag(position);
                if (itemView != null && fromDetail != 1) {
                    itemView.progress.setVisibility(View.VISIBLE);
                    itemView.progressText.setVisibility(View.VISIBLE);
                    itemView.scoreDesArea.setVisibility(View.GONE);
                    ProgressBar progress = itemView.progress;
                    progress.setMax(a.maxLength);
                    progress.setProgress(a.curProgress);
                    itemView.progressText.setText(a.curProgressD + "% 已下载");
                }
            } else if (msg.what == 1) {
                // what 1 is a progress tick with the row tag in arg2; progress is read from the
                // Downloader itself, and nothing changes while the row is off screen.
                Apps app = (Apps) msg.obj;
                String url = app.url;
                int tag = msg.arg2;
                MainLoadCavasItemView itemView = (MainLoadCavasItemView) listView.findViewWithTag(tag);
                if (itemView != null) {
                    Downloader downloader = (Downloader) downloaders.get(url);
                    if (downloader != null) {
                        LoadInfo loadInfo = downloader.getDownloaderInfors();
                        app.maxLength = loadInfo.getFileSize();
                        app.curProgress = loadInfo.getComplete();
                        // Rounds to two decimals: 2560 of 10240 gives 0.25*10000 = 2500, so 25.0;
                        // 1 of 3 gives 3333, so 33.33. A zero size gives NaN, which rounds to 0.0,
                        // or infinity, which the cap makes 100.
                        double percent = (Math.round((loadInfo.getComplete() * 1.0 / loadInfo.getFileSize()) * 10000)
                                * 1.0 / 100);
                        if (percent > 100) {
                            percent = 100;
                        }
                        app.curProgressD = percent;
                        ProgressBar progress = itemView.progress;
                        if (progress != null) {
                            progress.setMax(app.maxLength);
                            progress.setProgress(app.curProgress);
                        }
                        TextView progressText = itemView.progressText;
                        if (progressText != null && progress != null) {
                            progressText.setText(percent + "% 已下载");
                        }
                    }
                }
            } else if (msg.what == -1) {  // 下载错误
                // arg2 1 means no mounted storage, anything else a general failure; arg1 is the
                // row tag.
                if (msg.arg2 == 1) {
                    Toast.makeText(activity, "您没有安装SD卡, 无法下载", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
                Apps a = (Apps) msg.obj;
                // The partial file and its record are deleted, the downloader leaves both map and
                // queue, and the app returns to status 0 so the next tap starts over.
                Downloader downloader = (Downloader) downloaders.get(a.url);
                if (downloader != null) {
                    downloader.getUpdateFile().delete();
                    downloader.delete(a.url);
                    downloader.reset();
                    downloaderQueue.remove(downloader);
                }
                downloaders.remove(a.url);
                a.status = 0;
                int tag = msg.arg1;
                MainLoadCavasItemView itemView = (MainLoadCavasItemView) listView.findViewWithTag(tag);
                if (itemView != null) {
                    itemView.progress.setVisibility(View.GONE);
                    itemView.progressText.setVisibility(View.GONE);
                    itemView.scoreDesArea.setVisibility(View.VISIBLE);
                    itemView.actionBtn.setBackgroundDrawable(downloadNormal);
                }
            }
        }
    }
    
    /**
     * Any ACTION broadcast, including the one downloadComplete sends, re-reads the score.
     */
    class ScoreReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshScore();
        }
    }
    
    // 下载线程
    class DownloadStartThread extends Thread {
        Apps app;
        MainLoadCavasItemView itemView;
        private int fromDetail;
        /**
         * Volatile so actionButtonClick on the UI thread sees it; set true at the start of run and
         * false before each return.
         */
        public volatile boolean isRunning = false;
        
        public DownloadStartThread(Apps apps, MainLoadCavasItemView itemView, int fromDetail) {
            super();
            app = apps;
            this.itemView = itemView;
            this.fromDetail = fromDetail;
        }
        
        /**
         * Runs off the UI thread and reaches the UI only through mHandler messages, but sets
         * actionBtnEnable and isRunning directly before each of its returns.
         */
        public void run() {
            isRunning = true;
            // 得到下载管理Downloader线程对象
            Downloader downloader = (Downloader) downloaders.get(app.url);
            
            // A new Downloader is built only when none exists for the url; a pause removes the
            // entry, so continuing after a pause also comes here.
            if (downloader == null) {
                if(!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED) ){
                    // No mounted storage: reports what -1 with arg2 1 so the handler shows the
                    // storage message.
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = app;
                    msg.arg1 = Util.parseInt(itemView.getTag());
                    msg.arg2 = 1;
                    mHandler.sendMessage(msg);
                    isRunning = false;
                    actionBtnEnable = true;
                    return;
                }
                
                File direct = Environment.getExternalStorageDirectory();
                String path = direct.getAbsolutePath() + "/" + CACHE_PATH + "/" + activity.getApplicationContext().getPackageName() + "/";
                File testDirect = new File(path);
                if (testDirect != null && !testDirect.exists()) {
                    testDirect.mkdirs();
                }
                // Same path check as in install; a failure reports a general download error with
                // arg2 0.
                if (!isInCacheDir(path, app.pkName + ".apk")) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = app;
                    msg.arg1 = Util.parseInt(itemView.getTag());
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    isRunning = false;
                    actionBtnEnable = true;
                    return;
                }
                // The downloader gets the row tag and mHandler, is stored by url and joins the
                // queue tail.
                downloader = new Downloader(app,path + app.pkName + ".apk", activity, mHandler);
                downloader.setItemViewTag(Util.parseInt(itemView.getTag()));
                downloaders.put(app.url, downloader);
                downloaderQueue.add(downloader);
                L.e("TAG2", "/" + itemView.getTag());
            }
            downloader.setApp(app);
            // 接着完成没下载完的任务
            if (downloader.isdownloading()) {
                isRunning = false;
                actionBtnEnable = true;
                return;
            }
            L.e("start", "/startThread");
            // Saved progress is reported once so the row shows it before new bytes arrive; the
            // percent uses the same two-decimal rounding as DownloadHandler.
            LoadInfo loadInfo = downloader.getDownloaderInfors();
            
            app.maxLength = loadInfo.getFileSize();
            app.curProgress = loadInfo.getComplete();
            double percent = (Math.round((loadInfo.getComplete() * 1.0 / loadInfo.getFileSize()) * 10000)
                    * 1.0 / 100);
            percent = percent > 100 ? 100 : percent;
            app.curProgressD = percent;
            int tag = Util.parseInt(itemView.getTag());
            Message msg = new Message();
            msg.obj = app;
            msg.arg1 = tag;
            msg.arg2 = fromDetail;  // 从积分墙首页和更新界面开始下载时要先刷新，从详情界面开始下载时不需要先刷新
            msg.what = 2;
            mHandler.sendMessage(msg);
            
            // Only a lone queue entry starts here; otherwise it waits until the head is removed,
            // and completion and pause both start the new head.
            if (downloaderQueue.size() == 1) {
                Downloader first = (Downloader) downloaderQueue.peek();
                first.download();
            }
            
            actionBtnEnable = true;
            isRunning = false;
        }
    }
    
}
