package com.weldator.filecloudmanage.utlis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weldator.filecloudmanage.R;

/**
 * Posts download and upload progress and result notifications, all on the single channel
 * "downloader_channel".
 */
public class NotificaionUtil {
    private static NotificaionUtil instance;
    private NotificationManagerCompat notificationManagerCompat;
    private Context context;

    public NotificaionUtil(Context context) {
        this.context = context;
        notificationManagerCompat = NotificationManagerCompat.from(context);
    }

    /**
     * Lazily created. It keeps whichever context the first call passes, and later contexts are
     * ignored.
     */
    public static NotificaionUtil getInstance(Context context) {
        if (instance == null) instance = new NotificaionUtil(context);
        return instance;
    }

    /**
     * Pass the same idNotification on every update so the bar updates in place. At 100 or more,
     * the progress notification is removed and a success result is posted instead.
     */
    public void showNotificaionProgess(int idNotification, boolean isDowload, int progess, String nameDowload) {
        NotificationCompat.Builder mBuilder = createNotificationBuilder(context);
        //tiêu đề thông báo
        mBuilder.setContentTitle(nameDowload);
        mBuilder.setTicker(nameDowload);

        //thông báo luôn đc hiển thị
        mBuilder.setOngoing(true);
        //không tự xóa khi người dùng click vào
        mBuilder.setAutoCancel(false);
        //ảnh hiển thị tượng trưng
        mBuilder.setSmallIcon(isDowload ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_upload);

        //phần trăm tiến trình
        mBuilder.setContentText(progess + "%");
        // The maximum is fixed at 100, so progess is a percent. For example, 45 shows "45%" with
        // the bar filled to 45 of 100.
        mBuilder.setProgress(100, progess, false);

        notificationManagerCompat.notify(idNotification, mBuilder.build());
        //khi hoàn thành tải
        if (progess >= 100) {
            //hủy bỏ thông báo
            notificationManagerCompat.cancel(idNotification);
            showNotificationResult(isDowload, true, nameDowload);
        }
    }

    //hủy thông báo tiến trình và hiển thị thông báo thất bại
    public void showNotificationResultFail(int notificaionId, boolean isDowload, String nameFile) {
        // The ongoing progress notification is cancelled first so it does not stay alongside the
        // failure result.
        notificationManagerCompat.cancel(notificaionId);
        showNotificationResult(isDowload, false, nameFile);
    }

    /**
     * hiển thị thông báo hoàn thành một vụ gì đó
     *
     * @param isDowload đánh dấu dowload hay upload
     * @param isSuccess thành công hay thất bại
     * @param nameFile  tên file
     */
    public void showNotificationResult(boolean isDowload, boolean isSuccess, String nameFile) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(context);
        mBuilder.setContentTitle(context.getString(R.string.finish_dowload));

        // The error icon is used whenever isSuccess is false, whatever isDowload is.
        int icon = isSuccess ? isDowload ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_notify_error;
        mBuilder.setSmallIcon(icon);

        // This replaces the finish title set above, so the file name is what shows.
        mBuilder.setContentTitle(nameFile);

        //thông báo không cố định
        mBuilder.setOngoing(false);

        //tự xóa khi người dùng click vào
        mBuilder.setAutoCancel(true);

        String result = context.getString(isSuccess ? R.string.done : R.string.fail);
        mBuilder.setContentText(result);

        //thanh tiến trình
        mBuilder.setProgress(0, 0, false);

        // The id comes from the clock truncated to int, so each result gets its own notification
        // instead of replacing the last one.
        notificationManagerCompat.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    /**
     * From Android 8.0 a notification needs an existing channel. The channel id here must match
     * the one given to the builder below.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context) {
        //từ android oreo(8.0) trở lên
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //tạo 1 channel cho thông báo
            String channelId = "downloader_channel";
            String channelName = "dowload file";

            //thông báo ở mức độ bt
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            //tạo 1 channel cho thông báo
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

            //hiển thị thông báo lên màn hình khóa (thường là ko hiển thị ìa)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Importance is lowered to IMPORTANCE_LOW before creation, so the channel is created
            // low, not default. Creating an existing channel again does not change its importance.
            if (notificationManager != null) {
                //đặt mức độ ưu tiên của thông báo
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);

                //tạo kênh
                notificationManager.createNotificationChannel(channel);

            }

        }
        //builder mới
        return new NotificationCompat.Builder(context, "downloader_channel");
    }
}
