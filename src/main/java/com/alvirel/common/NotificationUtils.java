/*
 * Builds and posts Android notifications from a plain settings holder, the nested Builder, whose
 * fields callers fill before passing it in. getNotification turns those settings into a
 * Notification with a tap PendingIntent and, on Android O and later, a channel;
 * displayNotification posts it, and CleanNotification cancels by id. showProgress keeps one
 * platform Notification.Builder in a field, set up from the first settings it receives, and
 * reposts it under the settings id on each call to move a progress bar. getImportance maps the
 * settings importance code to a channel importance for both paths.
 */
package com.alvirel.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NotificationUtils {
    private Context context;
    /**
     * Fetched once here; posting and cancelling all go through this manager.
     */
    private NotificationManager notificationManager;
    public NotificationUtils(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * Mutable settings holder; every field starts at an empty string, null or zero, so an unset
     * field reaches the platform builder with that value. The int codes for importance, type and
     * style only gain meaning in getImportance and getNotification.
     */
    public static class Builder{
        public void setTitle(String title) {
            this.title = title;
        }
        public String getTitle() {
            return title;
        }
        String title = "";
        public void setContent(String content) {
            this.content = content;
        }
        public String getContent() {
            return content;
        }
        String content = "";
        public void setIntent(Intent intent) {
            this.intent = intent;
        }
        public Intent getIntent() {
            return intent;
        }
        /**
         * Without an intent getNotification returns null and nothing is shown, while showProgress
         * only skips the tap action.
         */
        Intent intent = null;
        public void setId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        /**
         * Serves both as the id given to notify and cancel and as the PendingIntent request code,
         * so two notifications with the same id replace each other.
         */
        int id = 0;
        public void setFlags(int flags) {
            this.flags = flags;
        }
        public int getFlags() {
            return flags;
        }
        /**
         * Assigned over Notification.flags after build in getNotification, replacing whatever
         * flags the platform builder set; showProgress does not read it.
         */
        int flags = 0;
        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }
        public String getChannelId() {
            return channelId;
        }
        String channelId = "";
        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }
        public String getChannelName() {
            return channelName;
        }
        String channelName = "";
        public void setImportance(int importance) {
            this.importance = importance;
        }
        public int getImportance() {
            return importance;
        }
        int importance = 0;
        public void setProgress(int progress) {
            this.progress = progress;
        }
        public int getProgress() {
            return progress;
        }
        /**
         * Read by showProgress against a fixed maximum of 100, so 45 draws the bar 45 percent
         * full.
         */
        int progress  = 0 ;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        int icon = 0 ;

        /**
         * 1 selects a service PendingIntent, 2 a broadcast one and any other value an activity
         * one; showProgress always uses an activity.
         */
        int Type = 0;

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        /**
         * 1 adds the expanded big-text layout on Jelly Bean and later; other values keep the plain
         * layout.
         */
        int Style = 0 ;

        public int getStyle() {
            return Style;
        }

        public void setStyle(int style) {
            Style = style;
        }
    }
    /**
     * Created on the first showProgress call and reused afterwards, so icon, title, channel and
     * tap intent come from the first Builder passed in; later calls only change the text and
     * progress.
     */
    Notification.Builder progressBuilder = null;
    public void showProgress(Builder builder){
        try{
            if(progressBuilder == null){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    int importance = getImportance( builder);
                    String channelId = builder.getChannelId();
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, builder.getChannelName(), importance);
                    // The channel sound is cleared so the repeated notify calls that advance the
                    // bar stay silent.
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                    progressBuilder = new Notification.Builder(context, channelId);
                }else{
                    progressBuilder =  new Notification.Builder(context);
                }
                progressBuilder.setSmallIcon(builder.getIcon());
                progressBuilder.setContentTitle(builder.getTitle());
                // Ongoing keeps the user from swiping the bar away, and with auto-cancel off a tap
                // does not remove it either.
                progressBuilder.setOngoing(true) ;
                if (builder.getIntent() != null) {
                    PendingIntent contentIntent = PendingIntent.getActivity(context, builder.getId(), builder.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
                    progressBuilder.setContentIntent(contentIntent);
                }
                progressBuilder.setAutoCancel(false);
            }
            progressBuilder.setContentText(builder.getContent()) ;
            // Indeterminate is false, so the bar shows the exact value out of 100.
            progressBuilder.setProgress(100,builder.getProgress(),false) ;
            Notification notification = null ;
            // build() exists from Jelly Bean on; older platforms only offer getNotification().
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                notification = progressBuilder.build() ;
            }else{
                notification = progressBuilder.getNotification() ;
            }
            // Reposting under the same id replaces the shown notification instead of adding
            // another.
            notificationManager.notify(builder.getId(),notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps code 0 to IMPORTANCE_LOW, 1 to IMPORTANCE_HIGH and every other value, such as 2 or -1,
     * to IMPORTANCE_DEFAULT; an untouched Builder therefore gives a low-importance channel.
     */
    private int getImportance(Builder builder) {
        int importance = builder.getImportance() ;
        if(importance==0){
            importance = NotificationManager.IMPORTANCE_LOW;
        }else
        if(importance==1){
            importance = NotificationManager.IMPORTANCE_HIGH;
        }else{
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        return importance;
    }

    public void displayNotification(Builder builder) {
        Notification notification = getNotification(builder);
        displayNotification(builder.getId(),notification);
    }

    /**
     * A null notification, which getNotification returns when no intent is set, is ignored;
     * posting failures are only printed.
     */
    public void displayNotification(int id,Notification notification) {
        if(notification==null){
            return;
        }
        try{
            notificationManager.notify(id,notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Notification getNotification(Builder builder) {
        Notification notification = null;
        if(builder.getIntent()==null){
            Log.e("Finals", "displayNotification Intent == null");
            return null;
        }
        PendingIntent contentIntent = null;
        // The Builder id is the request code and FLAG_UPDATE_CURRENT is set, so an existing
        // PendingIntent for the same id and intent has its extras replaced with the new ones.
        if(builder.getType()==1){
            contentIntent = PendingIntent.getService(context, builder.getId(), builder.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }else if(builder.getType()==2){
            contentIntent = PendingIntent.getBroadcast(context, builder.getId(), builder.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            contentIntent = PendingIntent.getActivity(context, builder.getId(), builder.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder notificationBuilder =null ;
        // On O and later a channel must exist before posting, so one is created from the Builder
        // channel id, name and mapped importance on each call.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            String channelId = builder.getChannelId();
            NotificationChannel notificationChannel = new NotificationChannel(channelId, builder.getChannelName(), getImportance(builder));
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(context,channelId);
        }else{
            notificationBuilder =  new Notification.Builder(context);
        }
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(builder.getIcon());
        notificationBuilder.setContentTitle(builder.getTitle());
        notificationBuilder.setContentText(builder.getContent());
        notificationBuilder.setWhen(System.currentTimeMillis());
        //长文本样式
        if(builder.getStyle()==1&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(builder.getContent());
            bigTextStyle.setBigContentTitle(builder.getTitle());
            notificationBuilder.setStyle(bigTextStyle);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        }else{
            notification =notificationBuilder.getNotification();
        }
        // Assigning rather than adding discards the flags build() set; with the default 0 the
        // notification keeps no flags, while Notification.FLAG_AUTO_CANCEL would make a tap remove
        // it.
        notification.flags = builder.getFlags() ;
        return notification;
    }

    /**
     * Removes the notification posted under id, the same id given to the Builder; failures are
     * only printed.
     */
    public void CleanNotification(int id){
        if(notificationManager!=null){
            try{
                notificationManager.cancel(id);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
