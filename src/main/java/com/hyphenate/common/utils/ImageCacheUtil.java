/*
 * Keeps a disk copy of remote images under the app's external Pictures directory, at a path built
 * from the image URL and AppConstants.IMAGE_HOST via StringUtil.removeStart. getRealPathByUrl ties
 * the steps together: it derives the local path, checks for a cached file and creates parent
 * directories if needed. It then downloads with a blocking OkHttp call and writes the bytes to a
 * temporary file that is renamed into place. The result is the local path, or "" when the download
 * or write fails.
 */
package com.hyphenate.common.utils;

import android.content.Context;
import android.os.Environment;

import com.hyphenate.common.constants.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 将图片的地址换一个方式储存，按照url的指定路径生成对应的sd卡中的对应的地址
 */
public class ImageCacheUtil {

    public static final String TAG = "ImageCacheUtil";

    public static void checkAndGanerateParentDirectory(String fileUrl) {
        File file = new File(fileUrl);
        // mkdirs creates every missing ancestor, not just the direct parent.
        if (!file.getParentFile().exists() && !file.getParentFile().isDirectory()) {
            file.getParentFile().mkdirs();
        }
    }

    public static Boolean checkImageCacheByUrl(String fileUrl) {

        File file = new File(fileUrl);

        if (!file.exists()) {
            return false;
        }

        // A directory at the image path counts as no cache and is deleted so the file can be
        // written there. File.delete removes only an empty directory.
        if (file.isDirectory()) {
            file.delete();
            return false;
        }

        return true;
    }

    public static boolean createFile(String fileUrl, InputStream inputStream) {

        boolean result = true;
        FileOutputStream fos = null;
        File tempFile = null;

        try {
            // The whole response is buffered in memory before any file exists. A read failure,
            // wrapped in a RuntimeException by readInputStream, is caught below while tempFile is
            // still null and simply returns false.
            byte[] data = readInputStream(inputStream);
            // Writing to a timestamped sibling first means the target name appears only after a
            // complete write, so checkImageCacheByUrl never sees a partly written image.
            tempFile = new File(fileUrl + "_" + System.currentTimeMillis());
            fos = new FileOutputStream(tempFile);
            fos.write(data);
        } catch (Exception e) {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (tempFile != null) {
                tempFile.delete();
            }

            return false;
        } catch (Throwable e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }

            throw e;
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 写入完成后将临时文件重命名为目标文件
        if (tempFile.exists()) {
            File finalFile = new File(fileUrl);
            // The result rests on renameTo; if it fails, the temporary file stays on disk and
            // false is returned.
            if (tempFile.renameTo(finalFile)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }

        return result;
    }

    public static String getImageRealPathOnPhone(String url, Context mContext){
        // The removeStart result is appended directly, with no separator added between it and the
        // directory path.
        String formatUrl = StringUtil.removeStart(url, AppConstants.IMAGE_HOST);
        String realUrl = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()
                + formatUrl;
        return realUrl;
    }

    @Deprecated
    public static String getRealPathByUrl(String url, Context mContext) {

        String fileUrl = getImageRealPathOnPhone(url, mContext);

        // 如果不存在
        if (!checkImageCacheByUrl(fileUrl)) {

            checkAndGanerateParentDirectory(fileUrl);

            System.out.println("图片缓存不存在,获取网络图片并保存");
            // Runs the network request and file write on the calling thread.
            boolean saveSuccess = saveImageByUrl(url, fileUrl);

            if (!saveSuccess) {
                return "";
            }

        } else {
            System.out.println("图片缓存存在，直接获取本地图片:" + fileUrl);
        }

        return fileUrl;

    }


    /**
     * Closes the stream on success only; read errors are logged and rethrown as an unchecked
     * exception.
     */
    public static byte[] readInputStream(InputStream inStream) {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // Reads 1024-byte chunks until read returns -1, so the whole stream ends up in memory.
            while ((len = inStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }

            inStream.close();
        } catch (Exception e) {

            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return bout.toByteArray();
    }


    //保存图片到手机指定的路径
    public static boolean saveImageByUrl(String path, String url) {

        // Here path is the remote address requested and url is the local file written. A
        // non-success status closes the body and returns false, and any exception, network or
        // file, is printed and returns false. A new OkHttpClient is built on every call.
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().get()
                    .url(path)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return false;
            }
            // On success the body stream goes to createFile, whose readInputStream closes it after
            // reading.
            return createFile(url, response.body().byteStream());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
