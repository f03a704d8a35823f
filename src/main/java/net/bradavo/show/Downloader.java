/*
 * Downloads one app's file over HTTP into a ".tmp" file, splitting it into byte ranges that worker
 * threads fetch, and records each range's progress through DownloadDao so that a later run can
 * resume. Call getDownloaderInfors first: it resolves redirects and the file size, then either
 * reloads the saved ranges or creates the temp file and new ranges, and it fills infos. download
 * then starts one MyThread per range. Workers read the shared state to stop on pause, write into
 * the temp file at their own offsets, and report progress, failure and success to mHandler, with
 * the Apps object in msg.obj.
 */
package net.bradavo.show;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.L;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

//文件下载器
public class Downloader
{
    private String urlstr;
    private List infos;
    volatile int state = INIT; // pause() on the UI thread, read by the download thread
    Handler mHandler;
    private int fileSize;
    DownloadDao dao;
    public String downloadURL ;
    String finalFileName;
    String localfile;

    private final static int INIT = 1;
    private final static int DOWNLOADING = 2;
    private final static int PAUSE = 3;
    /**
     * Number of ranges and worker threads; with 1, the whole file is a single range.
     */
    int threadcount = 1;
    /**
     * Counts workers that ended with an exception, so that failure is reported once this count
     * reaches threadcount.
     */
    int closedThreadNum = 0;
    Apps app;
    /**
     * Sent back to the handler in arg1 on failure and in arg2 on progress and success.
     */
    int itemViewTag;
    public Downloader(Apps app, String filename, Context context, Handler mHandler)
    {
    	closedThreadNum = 0;
    	L.e("lofile", "/"+filename);
    	this.app = app;
    	urlstr = app.url;
    	
        downloadURL = urlstr;
        this.finalFileName = filename;
        // Data goes into the ".tmp" file and is renamed to the final name only when a worker
        // reaches the end of its stream.
        this.localfile = filename + ".tmp";
        this.mHandler = mHandler;
        dao = new DownloadDao(context);
    }

    /**得到下载内容的大小*/
    private void init()
    {
        HttpURLConnection connection = null;
        try
        {
        	// Redirects are followed by hand because instance redirects are switched off. Each 302
        	// replaces downloadURL with its Location, and workers later fetch that final address,
        	// while urlstr stays the key for the database rows.
        	boolean needRedirection = true;
	    	boolean isFirst = true;
	    	while(needRedirection){
	    		URL url;
	    		if(isFirst){
	    			url = new URL(urlstr);
	    			isFirst = false;
	    		}
	    		else
	    			url = new URL(downloadURL);
	    		
	    		connection = (HttpURLConnection) url.openConnection();
	            connection.setReadTimeout(30*1000);
	            connection.setConnectTimeout(30*1000);
	            connection.setRequestMethod("GET");
	            connection.setInstanceFollowRedirects(false);

	            int number = connection.getResponseCode();
	            L.v("offer",">>>>>>>>>>"+number);
	            // Only 302 loops; any other code ends the loop, and that response's content length
	            // is used.
	            if (number == 302) {//新路径
	            	String newLocatin = connection.getHeaderField("Location");
	            	downloadURL = newLocatin;
	            	L.v("offer",">>>>>2url>"+urlstr);
	            	connection.disconnect();
	            	connection = null;
	            	needRedirection = true;
	            	continue;
	            }
	            else
	            	needRedirection = false;
	    	}
            // getContentLength gives -1 when the header is absent. If an exception is thrown
            // before this line, fileSize keeps its previous value.
            fileSize = connection.getContentLength();

            connection.disconnect();

        } catch (Exception e)
        {
            e.printStackTrace();
            if (connection != null)
                connection.disconnect();
        }
    }

    private boolean isFirst(String urlstr)
    {
    	// True when no saved rows exist for this URL.
    	return !dao.isHasInfors(urlstr);
    }

    /**将下载状态恢复为初始状态*/
    public void reset()
    {
    	state = INIT;
    }
    
    public void createTempFile(){
    	try{
    		File theFile = new File(localfile);
    		if(!theFile.exists())
    			theFile.createNewFile();
            RandomAccessFile randOut = new RandomAccessFile(theFile,"rwd");
            // Pre-sizing the file lets each worker seek to its own range and write it in any
            // order.
            randOut.setLength(fileSize);
            randOut.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        
    }
    
    public void delete(String urlstr){
    	L.e("delete", "."+urlstr);
    	dao.delete(urlstr);
    }
    
    public void download(){
    	if( infos != null){
    		L.e("start", "///"+state);
    		// This guard stops a second set of threads from starting while one set is running.
    		// After a pause, threads restart from the completed sizes held in infos.
    		if(state != DOWNLOADING){
    			state = DOWNLOADING;
    			L.e("start", "///");
    			for (int i = 0; i < infos.size(); i++)
    	        {
    	            DownloadInfo info = (DownloadInfo)infos.get(i);
    	            new MyThread(this, info.getThreadId(), info.getStartPos(),
    	                               info.getEndPos(), info.getCompeleteSize(), info.getUrl()).start();
    	        }
    		}
        	
        }
    }

    /**
     * 先获取文件大小，再判断数据库中是否已有该地址的下载记录：
     * 有则返回已有的下载信息，否则创建临时文件并生成新的下载记录。
     * **/
    public LoadInfo getDownloaderInfors()
    {
    	init();
        if (!isFirst(urlstr))
        {
            infos = dao.getInfos(urlstr);
            L.e("TAG", "not isFirst size=" + infos.size());
            int size = 0;
            int compeleteSize = 0;
            for (int i = 0; i < infos.size(); i++)
            {
                DownloadInfo info = (DownloadInfo)infos.get(i);
                compeleteSize += info.getCompeleteSize();
                // Ranges are inclusive at both ends, so the range 0 to 999 adds 1000.
                size += info.getEndPos()-info.getStartPos()+1;
            }
            
            // When no usable range length is left, the old rows are deleted and the download
            // starts from scratch.
            if(size <=0){
            	delete(urlstr);
            	return getFirstDownloaderInfors();	
            }else{

            	return new LoadInfo(size, compeleteSize, urlstr);
            }
        } else
        {
            return getFirstDownloaderInfors();
        }
    }
    
    public LoadInfo getFirstDownloaderInfors(){
    	 createTempFile();

        // For example, fileSize 1000 and threadcount 3 give range 333, so thread 0 gets 0 to 332,
        // thread 1 gets 333 to 665, and the last thread gets 666 to 999.
        int range = fileSize / threadcount;
        infos = new ArrayList();
            for (int i = 0; i < threadcount - 1; i++)
            {
                DownloadInfo info = new DownloadInfo(i, i * range, (i + 1) * range - 1, 0, fileSize, urlstr);
                infos.add(info);
            }

            // The last range ends at fileSize minus 1, so it absorbs the remainder of the integer
            // division.
            DownloadInfo info = new DownloadInfo(
                threadcount - 1, 
                (threadcount - 1) * range, 
                fileSize - 1, 
                0, 
                fileSize, 
                urlstr);
            infos.add(info);
        dao.saveInfos(infos);
        LoadInfo loadinfo = new LoadInfo(fileSize, 0, urlstr);
        return loadinfo;
    }
    
    public boolean isdownloading(){
    	if(state == DOWNLOADING){
    		return true;
    	}
    	return false;
    }
    
    public void pause(){
    	// Workers check state after each read and stop without renaming the file, and their saved
    	// completed sizes let a later run resume.
    	state = PAUSE;
    }
    
    public File getUpdateFile(){
    	return new File(localfile);
    }
    
    
    public void setApp(Apps app){
    	this.app = app;
    }
    public void setItemViewTag(int tag){
    	itemViewTag = tag;
    	
    }

    /**
     * Worker for one byte range, sharing the outer downloader's URL, files, dao, handler and
     * state.
     */
    public static class MyThread extends Thread{
        private int startPos;
        private int endPos;
        private int compeleteSize;
        final Downloader downloader;
    	private String urlstr;
    	private int threadId;

    	public MyThread(Downloader downloader, int threadId, int startPos, int endPos, int compeleteSize, String urlstr){

    		this.downloader = downloader;
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.compeleteSize = compeleteSize;
            this.urlstr = urlstr;
        }

        @Override
        public void run(){
            InputStream is = null;
            RandomAccessFile threadfile = null;
            HttpResponse response = null;
            HttpGet httpget = null;
            DefaultHttpClient httpclient = null;
            try{
    			BasicHttpParams httpParams = new BasicHttpParams();
    			HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
    			HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
    			httpclient = new DefaultHttpClient(httpParams);
    		    httpget = new HttpGet(downloader.downloadURL);
    			// The request starts after the bytes already written, for example start 0,
    			// completed 4096 and end 999999 give "bytes=4096-999999".
    			httpget.setHeader("Range",  "bytes="+(startPos+compeleteSize)+"-"+endPos);

    		    response = httpclient.execute(httpget);
                threadfile = new RandomAccessFile(downloader.localfile, "rwd");

                threadfile.seek(startPos+compeleteSize);
                L.e("response.getStatusLine().getStatusCode()", "/"+response.getStatusLine().getStatusCode());
                // Any status other than 206, including a full 200 body, is reported as failure
                // (what = -1) before anything is written.
                if(response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT){
                	Message msg = Message.obtain();
                	msg.what = -1;//下载失败
                	msg.obj = downloader.app;
                	msg.arg1 = downloader.itemViewTag;
    				downloader.mHandler
    						.sendMessage(msg);
                	return;
                }
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();

                byte[] buf = new byte[4096];
                int offset = 0;
                int count = 0;
                boolean completed = true;
                while ((offset = is.read(buf)) != -1)
                {
            		// The buffer just read is dropped on pause, and because the stored completed
            		// size excludes it, a resume requests those bytes again.
            		if (downloader.state == PAUSE){
            			completed = false;
            			break;
            		}

                    L.e("xxx", "/"+threadId+"/"+offset+"/"+urlstr);

                    threadfile.write(buf, 0, offset);
                    compeleteSize += offset;
                    // The database is updated after every buffer, so the stored progress matches
                    // the bytes written; "rwd" mode writes the file content synchronously.
                    downloader.dao.updataInfos(threadId, compeleteSize, urlstr);
                    count++;
                    // A progress message (what = 1) goes out every 10 buffers, about 40 KB.
                    if(count%10 == 0){

                    	Message msg = Message.obtain();
                    	msg.what = 1;//下载进度在变
                    	msg.obj = downloader.app;
                    	msg.arg2 = downloader.itemViewTag;
        				downloader.mHandler
        						.sendMessage(msg);
        				count = 0;
                    }
                }
                if(completed){
                	File temp = new File(downloader.localfile);
                	temp.renameTo(new File(downloader.finalFileName));
                	if(temp != null && temp.exists()){
                		temp.delete();
                	}

                	Message msg = Message.obtain();
                	msg.what = 3;//下载成功
                	msg.obj = downloader.app;
                	msg.arg2 = downloader.itemViewTag;
    				downloader.mHandler
    						.sendMessage(msg);
                }
            }catch (Exception e){
        		// The failure message is sent only once the count reaches threadcount, and state
        		// returns to INIT so that download can start threads again.
        		downloader.closedThreadNum++;
        		if(downloader.closedThreadNum >= downloader.threadcount){//所有线程都异常结束
        			downloader.state = INIT;
        			
		        	Message msg = Message.obtain();
	            	msg.what = -1;//下载失败
	            	msg.obj = downloader.app;
	            	msg.arg1 = downloader.itemViewTag;
					downloader.mHandler
							.sendMessage(msg);
        		}
        		e.printStackTrace();
            }
            finally{
            	// Closes the stream and the file, and shuts down the client's connection manager,
            	// each only if it was opened.
            	try{
		            if(is != null)
		                is.close();
		            if(threadfile != null)
		                threadfile.close();
		            if(httpclient != null)
		            	httpclient.getConnectionManager().shutdown();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
        }
    }
}
