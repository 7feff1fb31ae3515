/*
 * Downloads a file from a URL into AppConstants.APK_DIR on a background thread and mirrors its
 * progress in a custom notification. The thread never touches views; it posts status and
 * byte-count messages to a main-looper Handler, which updates the shared RemoteViews and reposts
 * the notification under one fixed id. showNotification must run before any message arrives,
 * because it creates the views, notification and manager that the handler uses.
 * runProgressSimulation drives the same handler with synthetic counts.
 */
package app.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.misavik.nianhua.R;
import com.misavik.nianhua.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloader {

    /**
     * Total used as the percentage denominator and the progress-bar maximum; it is set from the
     * response's content length, or to 100 by the simulation.
     */
    int fileLength;
    /**
     * Written only by the download thread; the handler reads the count from each message's bundle,
     * not from this field.
     */
    int downloadedBytes = 0;

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PROGRESS = 1;	// 下载中
    private static final int STATUS_FINISHED = 2;	// 下载完成
    private static final int STATUS_FAILED = 3;		// 下载失败

    private int progress;

    private String downloadUrl;
    private String fileName;

    private Activity activity;
    private NotificationManager notificationManager;
    private Notification notification;

    private RemoteViews remoteViews;

    public UpdateDownloader(String downloadUrl, String fileName, Activity activity) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.activity = activity;
    }

    public void start() {
        showNotification(activity);
        startDownloadThread();
    }

    private void startDownloadThread() {
        new DownloadThread().start();
    }

    /**
     * Posts progress messages with counts 1 to 100, each delayed by the same 1000 ms from posting,
     * so they arrive together about a second later; the pass with count 100 also posts the
     * finished message.
     */
    public void runProgressSimulation() {
        showNotification(activity);
        fileLength = 100;
        for (int count = 1; count < fileLength + 1; count++) {
            progress = (int) (((float) count / fileLength) * 100);

            int numwrite = fileLength - count;
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("count", count);
            b.putInt("status", STATUS_PROGRESS);
            msg.setData(b);
            handler.sendMessageDelayed(msg, 1000);// 向Handler发送消息,更新UI

            if (numwrite > 0) {
                continue;
            } else {
                Message finishedMsg = new Message();
                Bundle finishedData = new Bundle();// 存放数据
                finishedData.putInt("status", STATUS_FINISHED);
                finishedMsg.setData(finishedData);
                handler.sendMessageDelayed(finishedMsg, 1000);// 向Handler发送消息,更新UI
                break;
            }
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // The switch reads the status from the bundle rather than from msg.what; a bundle with
            // no status gives 0, which no case handles.
            switch (b.getInt("status")) {
                case STATUS_PROGRESS:
                    int length = b.getInt("count");
                    updateProgress(fileLength, length);
                    break;

                case STATUS_FINISHED:
                    showCompleteNotification(activity);
                    break;

                case STATUS_FAILED:
                    remoteViews.setTextViewText(R.id.tv_download_title, "下载失败");
                    refreshNotification();
                    break;
            }
        }
    };

    private class DownloadThread extends Thread {

        @Override
        public void run() {
            try {
                // Runs only when external storage is mounted; otherwise the thread ends without
                // sending any status, and the notification keeps its first text.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    /* 连接网络 */
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    fileLength = conn.getContentLength();

                    /* 读取服务器资源 */
                    InputStream is = conn.getInputStream();

                    /* 创建存放目录 */
                    File file = new File(AppConstants.APK_DIR);
                    if (!file.exists()) file.mkdirs();

                    /* 创建文件 */
                    File apkFile = new File(AppConstants.APK_DIR, fileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int numwrite;

                    byte[] buf = new byte[1024];
                    // Reads up to 1024 bytes per pass and sends a progress message after every
                    // read, including the last one; a read of -1 at end of stream sends the
                    // finished status and leaves the loop.
                    while (true) {					// 循环读取
                        numwrite = is.read(buf);
                        if (numwrite > 0) downloadedBytes += numwrite;

                        progress = (int) (((float) downloadedBytes / fileLength) * 100);
                        sendStatus(STATUS_PROGRESS);

                        if (numwrite > 0) {
                            fos.write(buf, 0, numwrite);
                        } else {
                            // 下载完成
                            sendStatus(STATUS_FINISHED);
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendStatus(STATUS_FAILED);
            }
        }

        // The handler reads the status and the downloaded byte count from the message's bundle.
        private void sendStatus(int status) {
            // obtainMessage also sets what to the status, and downloadedBytes is copied into the
            // bundle at send time, so each message keeps the count it was sent with.
            Message msg = handler.obtainMessage(status);
            Bundle b = new Bundle();
            b.putInt("status", status);
            b.putInt("count", downloadedBytes);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private Bitmap loadIconBitmap(Activity activity) {
        return BitmapFactory.decodeResource(activity.getResources(), R.mipmap.notification);
    }

    /**
     * Builds the notification around the custom download layout and sets its icon and title text.
     * It stores the manager, views and notification in fields that later updates reuse.
     */
    private void showNotification(Activity activity) {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(loadIconBitmap(activity));

        // create remoteView
        remoteViews = new RemoteViews(activity.getPackageName(), R.layout.download_notification_layout);
        notificationBuilder.setCustomContentView(remoteViews);
        notification = notificationBuilder.build();

        notification.contentView.setImageViewBitmap(R.id.tv_download_icon, loadIconBitmap(activity));
        notification.contentView.setTextViewText(R.id.tv_download_title, "下载更新中");

        // R.string.app_name serves as the notification id, so each later notify call with it
        // replaces this notification.
        notificationManager.notify(R.string.app_name, notification);
    }

    private void updateProgress(long fileLength, long downloadedBytes) {
        // Computed in long arithmetic, so 51 200 of 204 800 bytes shows 25%; the bar takes the raw
        // byte counts, cast to int, as its maximum and position.
        long progress = 100 * downloadedBytes / fileLength;

        remoteViews.setTextViewText(R.id.tv_download_progress, (int) progress + "%");
        remoteViews.setProgressBar(R.id.tv_download_progressBar, (int) fileLength,
                (int) downloadedBytes, false);

        notification.contentView = remoteViews;
        notificationManager.notify(R.string.app_name, notification);
    }

    private void showCompleteNotification(Activity activity) {
        remoteViews.setTextViewText(R.id.tv_download_title, "下载完成，点击打开文件");

        File file = new File(AppConstants.APK_DIR, fileName);
        // The tap action, which opens the file with the package-archive MIME type, is attached
        // only if the file exists, and FLAG_AUTO_CANCEL dismisses the notification on tap. If the
        // file is missing, the title change is never posted.
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            updateIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent update = PendingIntent.getActivity(activity, 0,
                    updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = update;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.contentView = remoteViews;
            notificationManager.notify(R.string.app_name, notification);
        }
    }

    /**
     * Used for the failure case: reposts the notification with its changed title and lets a tap
     * dismiss it.
     */
    private void refreshNotification() {
        notification.contentView = remoteViews;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Starts the package installer for the downloaded file with FLAG_ACTIVITY_NEW_TASK, so it runs
     * in its own task.
     */
    private void installApk() {
        File file = new File(AppConstants.APK_DIR, fileName);
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            activity.startActivity(i);
        }
    }
}
