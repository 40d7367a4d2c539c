/*
 * Turns start intents into one-shot timed notifications that are keyed by a string and kept in
 * static maps. Each intent passes from onStartCommand to processNotificationRequest, which either
 * cancels by key or calls registerForNotification. That method computes the fire time and stores a
 * ScheduledFuture in keyFutureMap. When a timer fires, showNotification posts only if the app is
 * not in the foreground, removes the key, and re-registers the same message when loop is "1".
 * Cancelling and registering both change the two maps together.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ixronia.cookiemania.gp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NotificationService extends Service {
    private NotificationManager mNotificationManager;
    /**
     * No shown code changes this id, so each notify call replaces any notification from this
     * service still in the tray.
     */
    private static int notificationID = 100;   //通知栏的通知ID
    /**
     * These maps are static and shared by every service instance. They hold state only in process
     * memory, and only the synchronized methods touch them: Android runs one instance at a time.
     */
    private static Map<String, Map<String, String>> keyMessageMap = new HashMap<String, Map<String, String>>();
    /**
     * processNotificationRequest treats a key in this map as a pending timer. cancelNotification
     * removes the key, and so does showNotification after it fires.
     */
    private static Map<String, ScheduledFuture<?>> keyFutureMap = new HashMap<String, ScheduledFuture<?>>();

    @Override
    public void onCreate() {
        // 获取通知管理器来管理notification的各种属性
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        processNotificationRequest(intent);
        // START_NOT_STICKY means a killed service is not restarted with a null intent. The
        // in-memory timers are not rebuilt either.
        return Service.START_NOT_STICKY;
    }

    private synchronized void processNotificationRequest(final Intent intent) {
        // -1 is the default when the extra is absent, so intents without a type are dropped.
        int service_type = intent.getIntExtra("service_type", -1);
        if (-1 != service_type) {
            String key = intent.getStringExtra("key");
            String pushtime = intent.getStringExtra("pushtime");
            String addtime = intent.getStringExtra("addtime");
            String loop = intent.getStringExtra("loop");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            // The map is built for every request but is used only when scheduling.
            final Map<String, String> message = new HashMap<String, String>();
            message.put("key", key);
            message.put("pushtime", pushtime);
            message.put("addtime", addtime);
            message.put("loop", loop);
            message.put("title", title);
            message.put("content", content);
            if (1 == service_type) {
                // cancel Notification
                cancelNotification(key);
            } else {
                // A repeated request for a pending key keeps the first timer and its time. Only
                // "life" is replaced, so its countdown restarts from the newest request.
                if (!keyFutureMap.containsKey(key)) {
                    registerForNotification(message);
                } else if (key.equals("life")) {
                    //如果是循环体力事件，重新注册
                    cancelNotification("life");
                    registerForNotification(message);
                }
            }
        }
    }

    /**
     * The delay is the computed fire time minus now, and it can be negative. For example, at 14:30
     * with pushtime "09:00" and addtime "0", the date is today at 09:00, and a negative delay
     * makes the task run at once.
     */
    private synchronized void registerForNotification(final Map<String, String> message) {
        final String key = message.get("key");
        String pushTime = message.get("pushtime");
        String addTime = message.get("addtime");
        keyMessageMap.put(key, message);
        Date date = getNotificationDateForTimer(key, pushTime, addTime);
        if (null == date) {
            return;
        }
        long startTime = date.getTime() - System.currentTimeMillis();
        // Each registration gets its own one-thread scheduler. Calling shutdown right after
        // schedule still lets the queued delayed task run under the default policy, after which
        // the thread ends. Cancelling the stored future still stops it.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        ScheduledFuture<?> future = scheduler.schedule(new Runnable() {

            @Override
            public void run() {
                // This runs on the scheduler's thread, not the main thread.
                showNotification(message);
            }

        }, startTime, TimeUnit.MILLISECONDS);

        keyFutureMap.put(key, future);
        scheduler.shutdown();
    }

    private synchronized void cancelNotification(String key) {
        if (keyFutureMap.containsKey(key)) {
            // cancel(false) does not interrupt a running task. When showNotification calls this
            // for its own key, the cancel has no effect, but the map entries are still removed.
            keyFutureMap.get(key).cancel(false);
            keyFutureMap.remove(key);
            keyMessageMap.remove(key);
        }
    }

    private synchronized void cancelAllNotifications() {
        Iterator<Map.Entry<String, ScheduledFuture<?>>> iterator = keyFutureMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ScheduledFuture<?>> entry = iterator.next();
            String key = entry.getKey();
            entry.getValue().cancel(false);
            // Removing through the iterator avoids the ConcurrentModificationException that
            // keyFutureMap.remove would throw during the loop.
            iterator.remove();
            keyMessageMap.remove(key);
        }

    }

    /**
     * Starts from now with seconds set to zero, adds addTime minutes, and for any key but "life"
     * overwrites the hour and minute with pushTime "H:m". For example, at 10:20 with addTime
     * "1440" and pushTime "08:30", the result is tomorrow at 08:30. Non-numeric parts throw
     * NumberFormatException, and a pushTime without ":" throws ArrayIndexOutOfBoundsException.
     */
    private static Date getNotificationDateForTimer(String key, String pushTime, String addTime) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The minute field may pass 59, and the lenient Calendar rolls it over. For example, 23:50
        // plus "15" gives 00:05 on the next day.
        cal.set(year, month, day, hour, minute + Integer.parseInt(addTime), 0);
        Date date = cal.getTime();
        // 非体力事件使用固定的推送时间（时:分）
        if (!"life".equals(key)) {
            String[] pushTimeParts = pushTime.split(":");
            // Date.setHours and setMinutes work in the default time zone and keep the day that the
            // offset already chose.
            date.setHours(Integer.parseInt(pushTimeParts[0]));
            date.setMinutes(Integer.parseInt(pushTimeParts[1]));
        }
        return date;
    }

    /**
     * This is called on the scheduler thread and is not synchronized itself. The
     * cancelNotification and registerForNotification calls it makes are synchronized.
     */
    private void showNotification(Map<String, String> message) {
        // 判断游戏是否在后台运行
        boolean inBackground = isAppInBackground(this);
        String key = message.get("key");
        String loop = message.get("loop");
        // In the foreground nothing is shown, but the entry is still removed and a loop goes on.
        if (inBackground) {
            String title = message.get("title");
            String content = message.get("content");

            //调用系统通知
            //获取通知构造器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    //默认的响铃、呼吸灯和振动
                    .setDefaults(Notification.DEFAULT_ALL)
                    //呼吸灯LED显示的颜色(ARGB：蓝色，灯亮持续时间，灯灭等待时间)
                    .setLights(Color.BLUE, 5000, 1000)
                    //点击后通知消息自动消失
                    .setAutoCancel(true)
                    //锁屏上显示完整内容
                    .setVisibility(Notification.VISIBILITY_PUBLIC);

            //设置启动的Activity（AppActivity）
            //用setFlags()方法设置多组标志的组合
            Intent intent = new Intent(this, AppActivity.class);
            //如果目标Activity不正在运行，启动它并设置一个新任务；如果正在运行，则清除其上方的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //构建返回栈  “back”行为
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            //加入返回栈
            stackBuilder.addParentStack(AppActivity.class);
            //向返回栈加入一个intent，使它永远排在栈顶
            stackBuilder.addNextIntent(intent);
            //获取PendingIntent，已存在时用新intent的extras更新
            PendingIntent pending = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping the notification opens AppActivity on top of its parent stack. The existing
            // PendingIntent for request code 0 is reused and gets updated extras.
            builder.setContentIntent(pending);

            // 发一个通知, notificationID是一个int
            // 第二个参数Notifcation实例
            mNotificationManager.notify(notificationID, builder.build());
        }

        //移除此次推送
        cancelNotification(key);
        //循环推送
        if ("1".equals(loop)) {
            // Re-registering computes a new fire time from the moment of firing. For example, key
            // "daily" with addtime "1440" and pushtime "08:30" fires at 08:30 and is scheduled
            // again for 08:30 the next day.
            registerForNotification(message);
        }
    }

    //判断AndroidApp在后台还是前台
    private boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The app counts as background unless a check below finds its package in front.
        boolean isInBackground = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上处理
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            // On API 21 and up, the app is in front when any process with foreground importance
            // lists this package.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                //前台程序
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            //5.0以下处理
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            // Below API 21, only the top activity of the most recent task is compared with this
            // package.
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

}
