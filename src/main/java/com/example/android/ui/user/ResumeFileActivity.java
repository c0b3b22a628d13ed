/*
 * Shows a resume document from a URL inside a TbsReaderView, downloading it into a local cache
 * first when no copy is there. onCreate reads the "resumeUrl" extra and the cache directory,
 * embeds the reader view, then calls initDoc. initDoc looks in downloadDir for a file named after
 * the URL's last segment. If the file is there, it opens it at once. Otherwise a pooled thread
 * enqueues an OkHttp request whose callback streams the body into a ".tmp" file, moves the
 * progress bar, then on the UI thread renames the file and hands it to displayFile. Every failure
 * path ends in showToast, which also hides the progress bar.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 加载网络文档
public class ResumeFileActivity extends EpinBaseActivity implements TbsReaderView.ReaderCallback {
    public static final String TAG = "ResumeFileActivity";
    public TbsReaderView mTbsReaderView;
    public RelativeLayout mRelativeLayout;
    public String resumeImageUrl;
    public String downloadDir;
    public BGAProgressBar progressBar;
    /**
     * Scratch directory on external storage, passed to the reader as "tempPath". displayFile
     * creates it on demand with mkdir, which only creates the last path level.
     */
    public String tbsReaderTemp =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/TbsReaderTemp/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited isResuming flag is set, none of the views or fields below are set up.
        if(isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_resume_image);
        Button button_return = (Button) findViewById(R.id.bt_return);
        progressBar = (BGAProgressBar) findViewById(R.id.show_image_loading);
        // The return button always reports RESULT_OK with an empty Intent, whether or not the
        // document loaded.
        button_return.setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        });
        resumeImageUrl = getIntent().getStringExtra("resumeUrl");
        // The same directory serves as the cache initDoc checks and as the place onResponse writes
        // to, so a finished download is found again on the next launch.
        downloadDir = AppConstants.getFileCacheDirForResume(this);
        mTbsReaderView = new TbsReaderView(this, this);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.tbsView);
        mTbsReaderView.setBackgroundColor(getResources().getColor(com.hyphenate.easeui.R.color.colorWhite));
        mRelativeLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // initDoc must come after the reader view is created and attached, because both of its
        // branches end in displayFile, which uses mTbsReaderView.
        initDoc();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader view when the screen is torn down.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * Builds the Bundle the reader needs ("filePath" plus the scratch "tempPath"), then asks
     * preOpen whether this extension can be opened. A false result is treated as the plugin still
     * loading, and the user gets a retry toast instead.
     */
    final void displayFile(String filePath, String fileName) {
        File mFile = new File(tbsReaderTemp);
        if (!mFile.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            boolean mkdir = mFile.mkdir();
            if (!mkdir) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        Log.i("print", "filePath:" + filePath);
        Log.i("print", "tempPath:" + tbsReaderTemp);
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tbsReaderTemp);

        // The extension comes from getFileType, so "/cv.pdf" asks preOpen about "pdf".
        boolean bool = mTbsReaderView.preOpen(getFileType(fileName), false);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.i("print", formatter.format(new Date()) + ",查看文档---" + bool);
        if (bool) {
            // An exception from openFile is only logged, so the activity stays open with an empty
            // reader.
            try {
                mTbsReaderView.openFile(bundle);
            } catch (Exception e) {
                Log.i("print", formatter.format(new Date()) + ",打开文件失败，" + filePath, e);
            }
        } else {
            System.out.println(formatter.format(new Date()) + ", preOpen is false, 请稍等");
            showToast("插件正在加载中，请稍后重试");
        }
    }

    /**
     * Returns the text after the last '.', or "" when there is no dot. For example, "a.b.docx"
     * gives "docx", "resume" gives "", and "cv." also gives "".
     */
    private String getFileType(String paramString) {

        Log.i("print", "paramString:" + paramString);
        String suffix = "";
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.i("print", "i <= -1");
            return suffix;
        }

        suffix = paramString.substring(i + 1);
        Log.i("print", "paramString.substring(i + 1)------>" + suffix);
        return suffix;

    }

    private void initDoc() {
        int index = resumeImageUrl.lastIndexOf("/");
        String fileName = resumeImageUrl.substring(index);
        File resumeFullPath = new File(downloadDir, fileName);
        System.out.println("本地附件简历:"+ resumeFullPath.getPath());
        // Any existing file with this name is reused as it is, with no request made.
        if(resumeFullPath.exists()) {
            Log.i("print","本地存在");
            progressBar.setVisibility(View.GONE);
            displayFile(resumeFullPath.toString(), fileName);
        } else{
            Log.i("print","本地不存在");
            //启动线程下载文件, 线程池方式
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                // A new client is built for each download. The "Connection: close" header asks the
                // server not to keep the connection open after the response.
                OkHttpClient client = new OkHttpClient(); //创建OkHttpClient对象
                //创建请求
                Request request = new Request.Builder()
                        .url(resumeImageUrl)
                        .addHeader("Connection","close")
                        .build();
                //将request封装为call
                Call call = client.newCall(request);
                //异步执行call
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "附件简历加载失败.", e);
                        String toastMsg = "附件简历加载失败，请稍后重试";
                        // UnknownHostException and SocketException get the no-network message;
                        // every other IOException gets the generic retry message.
                        if(e instanceof UnknownHostException || e instanceof SocketException) {
                            toastMsg = "没有网络连接，请稍后重试";
                        }
                       showToast(toastMsg);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        long total = 0; //总进度
                        InputStream is = null;
                        byte[] buf = new byte[2048]; //缓存区
                        int len = 0;
                        FileOutputStream fos = null;
                        File tempFile = null;
                        String downloadFileName = null;
                        //若没有File文件夹则创建
                        File downloadDirFile = new File(downloadDir);
                        // If mkdir fails, that is only logged; the FileOutputStream below then
                        // throws and control lands in the catch block.
                        if(!downloadDirFile.exists()) {
                            boolean mkdir = downloadDirFile.mkdir();
                            if (!mkdir) {
                                Log.i("print", "创建/TbsReaderTemp失败！！！！！");
                            }
                        }
                        try {
                            if (!response.isSuccessful()) {
                                Log.e(TAG, "download failed : HTTP " + response.code());
                                response.body().close();
                                showToast("附件简历加载失败，请稍后重试");
                                return;
                            }
                            is = response.body().byteStream(); //获取响应体输入流
                            long currentLen = response.body().contentLength(); //获取响应体长度
                            Log.i("print", "下载文件之后，文件的名称：" + resumeImageUrl.substring(resumeImageUrl.lastIndexOf("/") + 1));
                            // Here the name has no leading slash (lastIndexOf + 1), and ".tmp" is
                            // appended. Until the rename, initDoc's existence check cannot mistake
                            // a partial download for a cached file.
                            downloadFileName = resumeImageUrl.substring(resumeImageUrl.lastIndexOf("/") + 1) + ".tmp";
                            tempFile = new File(downloadDir, downloadFileName);
                            fos = new FileOutputStream(tempFile);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                total += len;
                                // Percentage of bytes read so far. For example, total 1024 of a
                                // contentLength of 4096 gives 0.25 × 100 = 25.
                                int progress = (int)((total * 1.0f / currentLen) * 100);
                                // progress is a fresh effectively-final local each loop, so each
                                // posted lambda keeps its own value.
                                runOnUiThread(() -> progressBar.setProgress(progress));
                                Log.e(TAG, "download progress : " + progress);
                            }
                            fos.flush();
                            Log.e(TAG, "download success");
                            final String finalFileName = downloadFileName;
                            final File finalTempFile = tempFile;
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                // Strips the suffix again, so "cv.pdf.tmp" becomes "cv.pdf".
                                String newFileName = finalFileName.substring(0, finalFileName.lastIndexOf(".tmp"));
                                File newFile = new File(downloadDir, newFileName);
                                // 下载结束,将下载暂存文件替换为最终的下载文件
                                finalTempFile.renameTo(newFile);
                                // The download can finish after the user has left, so the file is
                                // only opened while the activity is still alive.
                                if(!ResumeFileActivity.this.isFinishing() && !ResumeFileActivity.this.isDestroyed())
                                    displayFile(newFile.toString(), newFileName);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "download failed : " + e.getMessage());
                            showToast("附件简历加载失败，请稍后重试");
                        } finally {
                            // Each stream is closed on its own, and close errors are ignored, so a
                            // failure closing one still lets the other close.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });
            });
        }
    }

    /**
     * Safe to call from any thread. It hops to the UI thread both to show the message and to hide
     * the progress bar, so every error path also ends the loading indicator.
     */
    final void showToast(String msg) {
        runOnUiThread(() -> {
            Utility.showToastMsg(msg, this);
            progressBar.setVisibility(View.GONE);
        });
    }
}
