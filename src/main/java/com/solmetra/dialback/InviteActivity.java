/*
 * Shows invite options and shares an invite text carrying the user's uuid through the Umeng social
 * SDK to WeChat, WeChat Moments, QQ, QZone, Sina Weibo or SMS. onCreate sends a logged-out user to
 * LoginActivity, reads account and uuid from preferences, wires the option views to onClick and
 * registers the platform handlers with the SDK before any share can start. Each click builds
 * platform-specific content, sets it on the single shared mController and posts it. The post
 * listener then either opens InviteSuccessActivity or reports the share to the server through
 * ShareTask. onActivityResult passes SSO results back to the SDK, and onDestroy clears the
 * controller's listeners.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.solmetra.dialback.model.HttpShareResponseBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 邀请
 */

public class InviteActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Page name given to MobclickAgent; the same value goes to onPageStart and onPageEnd so the
     * two calls pair up for this screen.
     */
    private final String umengPageName = "InviteActivity";
    private View inviteRecord;
    private View layoutWeixin;
    private View layoutQq;
    private View layoutMessage;
    private View layoutShareWeixin;
    private View layoutShareQqspace;
    private View layoutShareWeibo;
    private PreferencesWrapper wrapper;
    private String account;
    private String uuid;
    /**
     * Holds the last server reply to a share report; it is written on ShareTask's background
     * thread.
     */
    private HttpShareResponseBean httpShareResponseBean;
    /**
     * One social-service controller shared by every share option. Each click replaces its share
     * media, so the content posted is whichever was set just before postShare.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        wrapper = new PreferencesWrapper(this);
        // The login flag in preferences decides whether this screen may be used; a logged-out user
        // is sent to LoginActivity and this screen is finished.
        if (!wrapper.getBoolean("is_login")) {// 没登录
            final Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
        }
        account = wrapper.getString("account");
        // uuid is formatted into every invite text and is sent in ShareTask's report, so it is
        // loaded before any click can happen.
        uuid = wrapper.getString("uuid");

        inviteRecord = findViewById(R.id.invite_record);
        layoutWeixin = findViewById(R.id.layout_weixin);
        layoutQq = findViewById(R.id.layout_qq);
        layoutMessage = findViewById(R.id.layout_message);
        layoutShareWeixin = findViewById(R.id.layout_share_weixin);
        layoutShareQqspace = findViewById(R.id.layout_share_qqspace);
        layoutShareWeibo = findViewById(R.id.layout_share_weibo);

        inviteRecord.setOnClickListener(this);
        layoutWeixin.setOnClickListener(this);
        layoutQq.setOnClickListener(this);
        layoutMessage.setOnClickListener(this);
        layoutShareWeixin.setOnClickListener(this);
        layoutShareQqspace.setOnClickListener(this);
        layoutShareWeibo.setOnClickListener(this);
        // Platform handlers are registered once per screen here, so they are in the SDK before the
        // user can tap a share option.
        addSMS();
        addWXPlatform();
        addQQQZonePlatform();
        addSinaPlatform();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking runs only when DialBackApplication.UMENG is set; onPause ends the page
        // started here.
        if (DialBackApplication.UMENG) {
            MobclickAgent.onPageStart(umengPageName);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DialBackApplication.UMENG) {
            MobclickAgent.onPageEnd(umengPageName);
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Closes the screen and returns to the one below it.
     */
    public void onBackClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. WeChat and QQ successes open InviteSuccessActivity,
        // Moments, QZone and Weibo successes are reported through ShareTask, and SMS results are
        // ignored.
        final int id = v.getId();
        if (id == R.id.invite_record) {
            Intent it = new Intent(this, InviteRecondActivity.class);
            startActivity(it);
        } else if (id == R.id.layout_weixin) {
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            // invite_content takes uuid as its format argument, so the shared text carries this
            // user's id.
            weixinContent.setShareContent(getString(R.string.invite_content, uuid));
            mController.setShareMedia(weixinContent);
            mController.postShare(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    // 200 is the SDK's success code; any other code leaves the user on this screen
                    // with no message.
                    if (eCode == 200) {
                        final Intent it = new Intent(InviteActivity.this, InviteSuccessActivity.class);
                        startActivity(it);
                    }
                }
            });
        } else if (id == R.id.layout_qq) {
            QQShareContent qqShareContent = new QQShareContent();
            // QQ content gets the plain-text variant of the invite plus a title and a target url,
            // and the url is also formatted with uuid.
            qqShareContent.setShareContent(getString(R.string.invite_content_txt, uuid));
            qqShareContent.setTitle(getString(R.string.invite_content_title));
            qqShareContent.setTargetUrl(getString(R.string.invite_content_website, uuid));
            mController.setShareMedia(qqShareContent);

            mController.postShare(this, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    if (eCode == 200) {
                        final Intent it = new Intent(InviteActivity.this, InviteSuccessActivity.class);
                        startActivity(it);
                    }
                }
            });
        } else if (id == R.id.layout_message) {
            SmsShareContent sms = new SmsShareContent();
            sms.setShareContent(getString(R.string.invite_content, uuid));
            mController.setShareMedia(sms);
            // Neither callback acts, so an SMS share neither opens the success screen nor is
            // reported to the server.
            mController.postShare(InviteActivity.this, SHARE_MEDIA.SMS, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                }
            });
        } else if (id == R.id.layout_share_weixin) {
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(getString(R.string.invite_content, uuid));
            mController.setShareMedia(circleMedia);
            mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    if (eCode == 200) {
                        // Reports a Moments share as type 1, without a progress dialog.
                        new ShareTask(false).execute(1);
                    }
                }
            });
        } else if (id == R.id.layout_share_qqspace) {
            QZoneShareContent qzone = new QZoneShareContent();
            // QZone uses the _1 variants of the text, url and title strings rather than the ones
            // used for QQ.
            qzone.setShareContent(getString(R.string.invite_content_1, uuid));
            qzone.setTargetUrl(getString(R.string.invite_content_website_1, uuid));
            qzone.setTitle(getString(R.string.invite_content_title_1));
            mController.setShareMedia(qzone);
            mController.postShare(this, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    if (eCode == 200) {
                        new ShareTask(false).execute(2);
                    }
                }
            });
        } else if (id == R.id.layout_share_weibo) {

            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setShareContent(getString(R.string.invite_content, uuid));
            mController.setShareMedia(sinaContent);
            mController.postShare(InviteActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    // Weibo is the only option that toasts its outcome: the platform's name
                    // followed by a success or failure text. On success it also reports type 3.
                    String showText = platform.toString();
                    if (eCode == 200) {
                        showText += "平台分享成功222";
                        new ShareTask(false).execute(3);
                    } else {
                        showText += "平台分享失败";
                    }
                    ToastUtil.showToast(InviteActivity.this, showText);
                }
            });
        }

    }

    /**
     * 添加短信平台
     */
    private void addSMS() {
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        // Registers the SMS handler so that SHARE_MEDIA.SMS posts have a target.
        smsHandler.addToSocialSDK();
    }

    /**
     * 添加微信平台分享
     */
    private void addWXPlatform() {
        // The same app id and secret feed both WeChat handlers below.
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(InviteActivity.this, appId, appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(InviteActivity.this, appId, appSecret);
        // setToCircle(true) makes this second handler the Moments target used by
        // SHARE_MEDIA.WEIXIN_CIRCLE, while the first one serves plain WeChat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 添加QQ与QQ空间平台支持
     */
    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(InviteActivity.this, appId, appKey);
        // The QQ handler gets a fixed target url here, while onClick also sets a uuid-based url on
        // each QQShareContent it posts.
        qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(InviteActivity.this, appId, appKey);
        // QZone reuses the QQ app id and key.
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 添加新浪平台
     */
    private void addSinaPlatform() {
        // Sina is attached as an SSO handler on the controller's config instead of through
        // addToSocialSDK.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        // Only a request code that belongs to a registered SSO handler returns a handler. Other
        // results are left to the superclass alone.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listeners held in the controller's configuration when the screen is
        // destroyed.
        mController.getConfig().cleanListeners();
    }

    /**
     * 分享上报，类型：1为微信朋友圈，2为QQ空间，3为新浪微博
     */
    private class ShareTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Decides whether onPreExecute opens the shared progress dialog and onPostExecute
         * dismisses it. Both read this one flag, so a dialog opened before the request is closed
         * after it.
         */
        private boolean showProgress = false;

        public ShareTask(boolean showProgress) {
            super();
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                CommonUtils.creatProgressDialog(InviteActivity.this, getString(R.string.opertioning_tip));
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // params[0] is the share type from the class comment; this runs off the main thread.
            httpShareResponseBean = HttpUtils.share(uuid, params[0]);
            // Returns null when no reply came back, the server's error text when the succeed code
            // is not CODE_SUCCESS, and "1" on success.
            if (httpShareResponseBean == null) {
                return null;
            } else {
                if (!HttpUtils.CODE_SUCCESS.equals(httpShareResponseBean.getResponse().getSucceed())) {
                    return httpShareResponseBean.getResponse().getErrorInfo();
                } else {
                    return "1";
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (showProgress) {
                CommonUtils.dismissProgressDialog();
            }
            if (TextUtils.isEmpty(result)) {
            } else if ("1".equals(result)) {
            }
        }
    }

}
