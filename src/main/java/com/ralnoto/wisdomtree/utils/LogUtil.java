/*
 * Writes per-playback video logs to files on external storage and later uploads them one at a
 * time. initMod picks the mode and, for the video mode, starts a new log file for the signed-in
 * user, and setVideoLog appends lines or "|"-separated entries to it. checkVideoLog queues every
 * file in the user's folder, and sendVideoLogs reads the head on a pool thread. The content is
 * posted back to this Handler as message 2, which sends it. A message 1 holding a JSON reply with
 * code "1" deletes that file and moves on to the next.
 */
package com.ralnoto.wisdomtree.utils;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * One shared instance comes from init. The videoFile, sb and files fields are reused across calls
 * rather than passed along.
 */
public class LogUtil extends Handler {
    public static int logVideo=1;
    private String urlLog;
    private int logMod;
    private static LogUtil logUtil;
    private File videoFile;
    private StringBuffer sb;
    private Type vlType;
    private Gson gson;
    /**
     * The user's logs live in a subfolder named "." plus the userId hashCode, which may be
     * negative, e.g. ".-1234/".
     */
    private String cachePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/WisdomTree/CacheLog/VideoLog/";
    private ArrayList<File> files;

    public LogUtil(){
        urlLog= IP.OTHER+"/able-videolog/appvideolog/videolog";
    }
    public static LogUtil init(){
        if(logUtil==null)
            logUtil=new LogUtil();
        return logUtil;
    }
    /**
     * params[0] is the mode. For the video mode, params[1] says whether to start a new file, and
     * params[2..4] must then be the videoId, ip and phoneInfo strings. If it is false, later
     * writes append to the file that is already set.
     */
    public LogUtil initMod(Object... params){
        logMod=(int)params[0];
        if(logMod==logVideo&&(boolean)(params[1]))
            initVideoLogFile((String)params[2],(String)params[3],(String)params[4]);
        return this;
    }

    //建立视频日志文件
    private void initVideoLogFile(String videoId,String ip,String phoneInfo){
        if(!TextUtils.isEmpty(AbleApplication.userId)&& FileUtil.isSDCard()){
            //文件夹名取userId的hashCode
            String path=cachePath+"."+ AbleApplication.userId.hashCode()+"/";
            FileUtil.makeFile(path);
            // nextInt(8999999) yields 0..8999998, so ran is always 7 digits, 1000000..9999998.
            String ran=(1000000+(new Random().nextInt(8999999)))+"";
            //文件名命名规则：随机数+时间戳_userid_videoid
            long sys=System.currentTimeMillis();
            // The name joins ran and the millisecond timestamp with no separator, then
            // "_userId_videoId". checkName relies on this shape.
            String name=ran+sys+"_"+ AbleApplication.userId+"_"+videoId;
            videoFile=new File(path+name);
            if(videoFile.exists())
                videoFile.delete();
            //第1行：随机数+时间戳+视频编号+userid+IP，第2行：系统信息
            String contentA=ran+sys+"+"+videoId+"+"+AbleApplication.userId+"+"+ip+"+";
            // These two calls write the header lines. Each one reopens the file in append mode.
            setVideoLog(1,contentA);
            setVideoLog(2,phoneInfo);
        }
    }

    //追加写入日志内容：type为3时以"|"分隔，其它以换行结尾
    public LogUtil setVideoLog(int type,String content){
        if(!TextUtils.isEmpty(AbleApplication.userId)&& FileUtil.isSDCard()){
            FileOutputStream fos = null;
            try {
                // Append mode keeps every earlier entry, so a log builds up across calls.
                fos = new FileOutputStream(videoFile, true);
                fos.write(content.getBytes());
                if (type != 3)
                    fos.write("\n".getBytes());
                else if (type == 3)
                    fos.write("|".getBytes());
                fos.flush();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this;
    }

    /**
     * Reads the whole file off the calling thread. The upload itself starts from handleMessage, so
     * it runs on the thread that owns this Handler.
     */
    private void getVideoLog(final File f)
    {
        LogUtil.init();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                InputStreamReader reader = null;
                try {
                    if (sb == null)
                        sb = new StringBuffer();
                    // sb is reused between reads, so it is cleared before each file.
                    sb.setLength(0);
                    FileInputStream fis = new FileInputStream(f);
                    reader = new InputStreamReader(fis);
                    char[] b = new char[1024 * 2];//2K chars
                    int count;
                    while ((count = reader.read(b)) != -1)
                        sb.append(b, 0, count);
                    Message m = logUtil.obtainMessage();
                    m.what = 2;
                    Bundle data = new Bundle();
                    data.putString("name", f.getName());
                    data.putString("content", sb.toString());
                    m.setData(data);
                    LogUtil.this.sendMessage(m);
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void checkVideoLog()
    {
        if(!TextUtils.isEmpty(AbleApplication.userId)&& FileUtil.isSDCard())
        {
            String path=cachePath+"."+ AbleApplication.userId.hashCode()+"/";
            File logDir=new File(path);
            if(logDir.exists())
            {
                File[] fs=logDir.listFiles();
                if(files==null) files=new ArrayList<File>();
                for(int i=0;fs!=null&&i<fs.length;i++)
                    files.add(fs[i]);
            }
            // Runs even when the folder is missing, so any files already queued still get sent.
            sendVideoLogs();
        }
    }

    private void sendVideoLogs(){
        // files works as a queue: only the head is sent, and a sendable head is removed only after
        // a successful response; heads that cannot be sent are dropped from the queue.
        while(files!=null&&files.size()>0)
        {
            File f=files.get(0);
            // Only the head is read, and the loop stops there. Heads that are not regular files or
            // fail checkName are removed without being deleted from disk.
            if(f!=null&&f.isFile()&&checkName(f.getName()))
            {
                getVideoLog(f);
                break;
            }
            files.remove(0);
        }
    }

    private boolean delVideoLog(File file)
    {
        return file.exists()?file.delete():false;
    }

    //文件名需包含userId且恰有两个下划线
    private boolean checkName(String name)
    {
        // A minimum length of 24 covers the 20-plus-character prefix and the two underscores. A
        // userId or videoId that contains "_" changes the count, so such files are rejected.
        return !TextUtils.isEmpty(name)&&name.length()>23&& AbleApplication.userId!=null&&name.indexOf(AbleApplication.userId)!=-1&&name.length()-name.replace("_","").length()==2;
    }

    private void sendVideoLog(String name,String content)
    {
        HashMap<String,String> hm=new HashMap<String, String>();
        hm.put("f",name);
        hm.put("c",content);
        // Passes this Handler, the URL and the form fields f (file name) and c (content).
        ThreadPoolUtils.execute(this,urlLog,hm,1);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (vlType == null)
                vlType = new TypeToken<VideoLogResponse>() {
                }.getType();
            if (gson == null)
                gson = new Gson();
            VideoLogResponse vlr = null;
            try {
                vlr = gson.fromJson((String) msg.obj, vlType);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // Only a reply that parses and has code "1" deletes the head and advances the queue.
            // Any other reply leaves the head queued, and nothing more is sent until checkVideoLog
            // runs again.
            if (vlr!=null&& "1".equals(vlr.code)) {
                delVideoLog(files.get(0));
                files.remove(0);
                sendVideoLogs();
            }
        } else if (msg.what == 2) {
            Bundle data = msg.getData();
            sendVideoLog(data.getString("name"),data.getString("content"));
        }
        super.handleMessage(msg);
    }
    /**
     * Gson fills code from the JSON reply by reflection.
     */
    private class VideoLogResponse
    {
        private String code;
    }
}
