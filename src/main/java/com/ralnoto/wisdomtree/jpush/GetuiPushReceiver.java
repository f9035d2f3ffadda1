/*
 * Handles push SDK broadcasts. A payload action turns the byte payload into text for
 * handleMessage, and a client-id action registers one tag through setGetuiTags. handleMessage
 * posts plain text as it is; for JSON carrying functionName it reads param.fromType to pick a
 * branch that may build extras, clear stored school keys, reset stored times or set flags, and
 * send app broadcasts. Every branch except live_comment ends in sendNotification, which wraps the
 * Intent in a broadcast PendingIntent and posts it under a time-derived id. The audio service,
 * builder and notification manager are created lazily and cached in fields of the receiver
 * instance.
 */
package com.ralnoto.wisdomtree.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.maincourse.MainCourseFragment;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver {

    public static final String JPUSH_SEND = "wisdomtree_notification";// 推送
    public static final String MESSAGE = "message";// 私信
    public static final String LIVE_COMMENT = "live_comment";

    private AudioManager audioManager;
    /**
     * Created once and reused, so settings from earlier calls, such as defaults, stay on it unless
     * they are overwritten.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Time in ms of the last call that entered the sound/vibration block. It starts at 0, so the
     * first call on this instance always enters it.
     */
    private long lastNotifiyTime;
    private NotificationManager manager;
    private Notification notification;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when "action" is absent, which falls to default; a null extras bundle
        // would throw before that.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset, as new String(byte[]) does.
                    String data = new String(payload);
                    handleMessage(data, context);
                }
                break;
            case 10002:
                // 获取到clientId后设置标签
                setGetuiTags(context.getApplicationContext());
                break;
            default:
                break;
        }
    }

    private void handleMessage(String msg, Context context) {
        Intent i = new Intent();
        // A plain substring test, so any text containing functionName, even inside content, takes
        // the JSON path. All other text becomes the notification body unchanged, with an empty
        // Intent.
        if (!msg.contains("functionName")) {// 如果不是h5返回的数据
            sendNotification(context, msg, i);
        } else {
            String functionName = null;
            JSONObject job = null, param = null;
            String fromType = null, content = null;
            // If parsing throws, job, functionName and param all stay null and fromType stays
            // null. No branch below then matches, so the message is dropped without a
            // notification.
            try {
                job = new JSONObject(msg);
                if (job == null) return;
                if (!job.isNull("functionName"))
                    functionName = job.getString("functionName");
                if (!job.isNull("param")) param = job.getJSONObject("param");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (param != null) {
                try {
                    if (!param.isNull("fromType")) fromType = param.getString("fromType");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // fromType is checked before functionName, so a message with fromType 11 to 16 takes
            // these branches whatever its functionName is. A JSON message matching no branch posts
            // nothing.
            if ("11".equals(fromType)) {// 推荐文章推送
                NewForumFragment am = new NewForumFragment();
                // ArticleDailyDto is an inner class of NewForumFragment, so a fragment instance is
                // built only to create it.
                NewForumFragment.ArticleDailyDto dto = am.new ArticleDailyDto();
                if (param != null) {
                    try {
                        if (!param.isNull("h5Url")) dto.articleLink = param.getString("h5Url");
                        // The numeric fields fall back to 0 when the value cannot be read as a
                        // number. The string fields stay unset when absent.
                        if (!param.isNull("Id")) try {
                            dto.id = param.getLong("Id");
                        } catch (Exception e) {
                            e.printStackTrace();
                            dto.id = 0L;
                        }
                        if (!param.isNull("title")) dto.title = param.getString("title");
                        if (!param.isNull("imageUrl")) dto.imageAddress = param.getString("imageUrl");
                        if (!param.isNull("contentDetail")) dto.content = param.getString("contentDetail");
                        if (!param.isNull("readCount")) try {
                            dto.readCount = param.getInt("readCount");
                        } catch (Exception e) {
                            e.printStackTrace();
                            dto.readCount = 0;
                        }
                        if (!param.isNull("likeCount")) try {
                            dto.likeCount = param.getInt("likeCount");
                        } catch (Exception e) {
                            e.printStackTrace();
                            dto.likeCount = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The dto travels as an extra on the JPUSH_SEND broadcast fired when the
                // notification is tapped. Its title becomes the notification text and is null if
                // it was absent.
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                i.putExtra("articleDailyDto", dto);
                sendNotification(context, dto.title, i);
            } else if ("12".equals(fromType)) {// 学校解绑
                // Removes the stored school binding keys before the login status broadcast, so
                // listeners of that broadcast see the cleared state.
                AbleApplication.config.clearDelete("schoolId");
                AbleApplication.config.clearDelete("isAuth");
                AbleApplication.config.clearDelete("schoolIdName");
                Action.sendLoginStatusChangeBroadcast(context);
                try {
                    // getString throws when content is missing, which leaves content null for the
                    // notification text.
                    if (job != null) content = job.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                sendNotification(context, content, i);
            } else if ("13".equals(fromType)) {// 树下更新提醒
                try {
                    if (job != null) content = job.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sets the flag before the broadcast so receivers of that broadcast can read it.
                AbleApplication.config.setNotice("TREE_DOWN_DOT", true);
                Action.sendTreeDownUpdataBroadcast(context);
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                sendNotification(context, content, i);
            } else if ("14".equals(fromType)) {// 学校课程推送
                try {
                    if (job != null) content = job.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                i.putExtra("fromType", fromType);
                sendNotification(context, content, i);
            } else if ("15".equals(fromType)) {// 轮播推送
                MainCourseInfoJson.Banner vpInfo = new MainCourseInfoJson.Banner();
                if (param != null) if (!param.isNull("url")) try {
                    vpInfo.htmlFive = param.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (job != null) vpInfo.title = job.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The fixed fallback title is used only when content is missing; a missing url
                    // leaves htmlFive null.
                    vpInfo.title = "智慧树";
                }
                try {
                    // Resets the stored list time to 0. Then, when the static fragment reference
                    // is set, it calls getBannerAndCourse on it.
                    SharedPreferenceUtil.putLong("newAllCourseListTime", 0L, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (MainCourseFragment.mainCourseFragment != null) {
                    MainCourseFragment.mainCourseFragment.getBannerAndCourse();
                }
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                i.putExtra("vpInfo", vpInfo);
                i.putExtra("fromType", fromType);
                sendNotification(context, vpInfo.title, i);
            } else if ("16".equals(fromType)) {// 教务营销推送 即刻弹广告页
                // 重置为 0
                if (AbleApplication.config != null) {
                    // Resets adMarketingTime to 0 only when config is loaded.
                    AbleApplication.config.setTimeLong("adMarketingTime", 0);
                }
                // Defaults to a single space, so receivers get a non-empty serviceUrl even when
                // param has no url.
                String serviceUrl = " ";// 广告内容页url
                if (param != null) if (!param.isNull("url")) try {
                    serviceUrl = param.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (job != null) content = job.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                i.putExtra("fromType", fromType);
                i.putExtra("serviceUrl", serviceUrl);
                sendNotification(context, content, i);
            } else if (!TextUtils.isEmpty(functionName) && functionName.equals(LIVE_COMMENT)) {
                // 评论不在这里处理
            } else if (MESSAGE.equals(functionName)) {// 私信推送
                try {
                    if (job != null) content = job.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Both calls share one try. If setTime throws, the broadcast is skipped, but
                    // the notification below still posts.
                    AbleApplication.config.setTime("my_page_newMessageCountTime", 0);
                    Action.updateUserInfoBroadcast(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i = new Intent(GetuiPushReceiver.JPUSH_SEND);
                sendNotification(context, content, i);
            }
        }
    }

    /**
     * Builds and posts one notification whose tap broadcasts i. The title is the app name, and msg
     * fills both the ticker and the content text.
     */
    private void sendNotification(Context context, String msg, Intent i) {
        if (audioManager == null) {
            audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        }

        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.small_icon).setAutoCancel(true);
        }
        // Hashes the current millisecond as text. Two calls in the same millisecond share a
        // request code, and FLAG_CANCEL_CURRENT then cancels the earlier PendingIntent if its
        // Intent matches.
        int requestCode = (System.currentTimeMillis() + "").hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker(msg);
        mBuilder.setContentText(msg);
        mBuilder.setContentIntent(pendingIntent);

        // Defaults are set only when more than 2000 ms have passed since the last call that
        // entered this block. With lastNotifiyTime 10000, a call at 11500 skips it and one at
        // 12001 enters it. In silent mode no defaults are set here.
        if (System.currentTimeMillis() - lastNotifiyTime > 2000) {
            lastNotifiyTime = System.currentTimeMillis();
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                // 静音
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // 声音
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                // 振动
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }

        notification = mBuilder.build();

        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The id also comes from the time's hash, so notifications posted in different
        // milliseconds normally appear side by side rather than replacing each other.
        manager.notify((System.currentTimeMillis() + "").hashCode(), notification);
    }

    /**
     * Registers a single tag for this client. The serial number passed to setTag is the current
     * time as text, and the SDK's int result is returned but onReceive ignores it.
     */
    private int setGetuiTags(Context context) {
        Tag tag = new Tag();
        tag.setName("a-toAllZHSStudents");//所有智慧树学生
        Tag[] tagParam = new Tag[1];
        tagParam[0] = tag;
        return PushManager.getInstance().setTag(context, tagParam, System.currentTimeMillis() + "");//设置新的Tag
    }
}
