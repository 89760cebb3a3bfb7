/*
 * Downloads one file over HTTP into a download directory while a horizontal ProgressDialog shows
 * progress, then reports the saved path or a failure through a DownLoadEvent. downLoad builds a
 * Handler and the dialog, then starts a worker thread that runs getFileFromServer. The worker
 * posts a DOWN_ code to the Handler, and the Handler calls the callback. The static is_downing
 * flag is shared by every instance: downLoad sets it, the dialog's cancel listener clears it, and
 * both the read loop and the worker check it.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class DownLoadHelper {

    public static String TAG = DownLoadHelper.class
            .getSimpleName();

    private static boolean is_downing = false;


    public Context context;
    private File dirCache;
    private String dirName = "";
    private String fileName;
    /**
     * Message codes the worker thread sends to the Handler in downLoad; only their being distinct
     * matters.
     */
    private final int DOWN_SUCCESS = 3, DOWN_ERROR = 4, DOWN_CANCEL = 5;
    private Thread thread;
    private String title = "";
    /**
     * When true, downLoad reports an existing file of the same name in dirCache as a success, with
     * no request and no dialog.
     */
    private boolean useCache = false;



    public DownLoadHelper(Context context) {
        this.context = context;
        this.useCache = false;
        this.MkDirCache();
    }

    /**
     * Rebuilds dirCache from the configured download directory plus dirName, so it must run again
     * whenever dirName changes.
     */
    private void MkDirCache() {
        dirCache = FileHelper.MkDirs(AppConfig.get(context).getCurrDownLoadDir()
                + "/" + dirName);

    }

    // 设置下载文件夹
    public void setDirName(String dirName) {
        this.dirName = dirName;
        this.MkDirCache();
    }

    // 创建下载提示弹出框内容
    public void setTitle(String title){
        this.title = title;
    }

    // 是否使用缓存文件,不用就重新下载
    public void setUseCacheFile(boolean useCache){
        this.useCache = useCache;
    }


    public void downLoad(final String url_filePath,DownLoadEvent downLoadEvent) {
        // The name is the text after the last slash, so a URL ending in /b.apk gives b.apk. A URL
        // ending in a slash gives an empty name, and downLoad returns without calling either
        // callback.
        fileName = url_filePath.substring(url_filePath.lastIndexOf("/") + 1);
        if (fileName == null || fileName.isEmpty()) {
            return;
        }

        if(useCache){
            File file = new File(dirCache, fileName);
            if (file.exists()) {
                downLoadEvent.success(file.getPath());
                return ;
            }
        }

        // 处理下载结果
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DOWN_ERROR:
                        Log.d(DownLoadHelper.TAG,  "下载失败:"+url_filePath);
                        downLoadEvent.fail();
                        break;
                    case DOWN_SUCCESS:
                        Log.d(DownLoadHelper.TAG, "下载成功:"+url_filePath);
                        String filePath = msg.obj.toString();
                        downLoadEvent.success(filePath);
                        break;
                    case DOWN_CANCEL:
                        Log.d(DownLoadHelper.TAG, "下载取消:"+url_filePath);
                        break;
                }
            }
        };

        // 设置弹出框
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(title);
        pd.show();
        // Set before the worker starts; otherwise a flag left cleared by an earlier cancel would
        // stop the read loop at once.
        is_downing = true;


        // 下载文件
        new Thread() {
            public void run() {
                try {
                    String filePath =  getFileFromServer(url_filePath,pd);
                    // The worker pauses three seconds before reading is_downing. A cancel during
                    // this pause is reported as DOWN_CANCEL, and the completed file stays in
                    // dirCache.
                    sleep(3000);
                    if(is_downing) {
                        Message msg = new Message();
                        msg.what = DOWN_SUCCESS;
                        msg.obj = filePath;
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = DOWN_CANCEL;
                        msg.obj = "";
                        handler.sendMessage(msg);
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();

        // A cancel from the dialog clears is_downing. The read loop then stops, and the partial
        // file is removed from dirCache.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                is_downing = false;
                UtilHelper.MessageShow(context,"下载取消");
            }
        });
    }


    /**
     * Streams the response body into dirCache in 1 KB chunks, under the URL's last path segment,
     * and sets the dialog's progress to the running byte total. Returns the file's path, and any
     * I/O exception propagates to the worker as DOWN_ERROR.
     */
    private String getFileFromServer(String url_filePath, ProgressDialog pd)
            throws Exception {
        URL url = new URL(url_filePath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(5000);
            // getContentLength opens the connection and returns -1 when the server sends no
            // length.
            pd.setMax(conn.getContentLength()); // 设置进度条的大小
            InputStream is = conn.getInputStream();
            File file = new File(dirCache, url_filePath.substring(url_filePath.lastIndexOf("/") + 1));
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len=0, total = 0;
            boolean complete = false;
            try {
                // 取消下载时停止读取
                while ((len = bis.read(buffer)) != -1 && is_downing) {
                    fos.write(buffer, 0, len);
                    total += len; // 记录目前的进度
                    pd.setProgress(total);
                }
                // The loop ends either at end of stream, where len is -1, or because is_downing
                // was cleared, where len still holds the size of an unwritten chunk. Only the
                // first case counts as complete; an exception inside the loop also leaves complete
                // false.
                complete = len == -1;
            } finally {
                try {
                    fos.close();
                } finally {
                    bis.close();
                    is.close();
                    if (!complete) {
                        file.delete();
                    }
                }
            }
            return file.getPath();
        } finally {
            conn.disconnect();
        }
    }

    public interface DownLoadEvent {
        void success(String filePath) ;
        void fail() ;
    };


}
