/*
 * Sets up the process and holds shared state. onCreate publishes the instance in the static
 * application field, registers feedback push, installs the push message and notification-click
 * handlers, starts T9Service and configures analytics when UMENG is set. Push messages carrying a
 * feedback id or a notice are recorded, flagged in preferences and announced by broadcast. The
 * contact list and map, plus the main activity reference, are kept here for other components to
 * share.
 */
package com.solmetra.dialback;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.provider.DialbackNotify;
import com.solmetra.dialback.service.T9Service;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DialBackApplication extends Application {

    public static final int FreeCash = 20;

    public static final String APPNAME = "DialBack.apk";
    public static DialBackApplication application;
    
    /**
     * Public and mutable; screens such as DepositRecondActivity check it before each analytics
     * call.
     */
    public static boolean UMENG = true;

    public static boolean UMENG_DEBUG = false;
    
    public static boolean FreeCashSuccess = false;
    
    public static boolean SHOWUPDATE = false;
    
    /**
     * These two actions are broadcast only after the matching preference flag, has_feedback or
     * has_sysmsg, has been set, so a receiver can read the flag at once.
     */
    public static final String ACTION_FEEDBACK_SYNC = "action.feedback.sync";
    
    public static final String ACTION_SYSMSG_SYNC = "action.sysmsg.sync";
    
    private List<ContactBean> contactBeanList;
    
    private HashMap<String, ContactBean> contactBeanHash;
    
    private Activity mainActivity;
    
    private PushAgent mPushAgent;
    
    private PreferencesWrapper wrapper;
    
    public List<ContactBean> getContactBeanList() {
        return contactBeanList;
    }

    /**
     * The old list is cleared in place before the field is replaced, so any code still holding the
     * previous reference sees it empty.
     */
    public void setContactBeanList(List<ContactBean> contactBeanList) {
        if (this.contactBeanList != null) {
            this.contactBeanList.clear();
        }
        this.contactBeanList = contactBeanList;
    }

    public HashMap<String, ContactBean> getContactBeanHash() {
        return contactBeanHash;
    }

    /**
     * Same clear-then-replace rule as the list setter.
     */
    public void setContactBeanHash(HashMap<String, ContactBean> contactBeanHash) {
        if (this.contactBeanHash != null) {
            this.contactBeanHash.clear();
        }
        this.contactBeanHash = contactBeanHash;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        wrapper = new PreferencesWrapper(this);
        FeedbackPush feedbackPush = FeedbackPush.getInstance(this);
        feedbackPush.init(FeedbackCustomActivity.class, true);
        setPushMessageAndHandler();
        Intent service = new Intent(this, T9Service.class);
        startService(service);
        if (UMENG) {
            AnalyticsConfig.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.updateOnlineConfig(this);
            if (UMENG_DEBUG) {
                MobclickAgent.setDebugMode(true);
            }
        }
    }

    private void setPushMessageAndHandler() {
        mPushAgent = PushAgent.getInstance(this);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The work is posted to a Handler bound to the calling thread's looper, so this
                // method returns before the message is parsed.
                new Handler().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        boolean isClickOrDismissed = true;
                        try {
                            // A custom field that is missing or not JSON, or a missing feedback_id
                            // key, throws and is swallowed, which falls through to tracking.
                            JSONObject json = new JSONObject(msg.custom);
                            String feedback_id = json.getString("feedback_id");
                            // A non-empty feedback id raises the flag, broadcasts, and returns
                            // without tracking the message.
                            if (!TextUtils.isEmpty(feedback_id)) {
                                wrapper.putInt("has_feedback", 1);
                                sendBroadcast(new Intent(ACTION_FEEDBACK_SYNC));
                                return;
                            }
                        } catch (Exception e) {
                        }
                        // isClickOrDismissed stays true here, so each message that reaches this
                        // point is recorded as clicked.
                        if (isClickOrDismissed) {
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only messages whose custom text is exactly "notice" are stored; all others go
                // straight to the default notification.
                if ("notice".equals(msg.custom)) {
                    int type = 0;
                    try {
                        // type stays 0 when extra is null, the key is absent or the value is not a
                        // number.
                        type = Integer.parseInt(msg.extra.get("type"));
                    } catch (Exception e) {
                    }
                    Uri uri = context.getContentResolver().insert(DialbackNotify.CONTENT_URI,
                            DialbackNotify.toContentValues(msg.msg_id, msg.title, msg.text, type,
                                    msg.getRaw().toString()));
                    // The flag and broadcast follow only a successful insert, which is signalled
                    // by a non-null row uri.
                    if (uri != null) {
                        wrapper.putInt("has_sysmsg", 1);
                        sendBroadcast(new Intent(ACTION_SYSMSG_SYNC));
                    }
                }
                switch (msg.builder_id) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:

                        break;
                    default:
                        break;
                }
                // Notices and other messages alike get the library's default notification.
                return super.getNotification(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent intent = new Intent(context, SystemMessageListActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("msgid", msg.msg_id);
                startActivity(intent);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Keeps a strong reference to the given activity until another call replaces it.
     */
    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }
    
    public Activity getMainActivity() {
        return mainActivity;
    }
}
