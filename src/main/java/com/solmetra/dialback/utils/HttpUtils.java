/*
 * Wraps each server operation in a static method that turns plain arguments into a request bean,
 * sends it through one shared DialbackClient, and parses the returned JSON text into the matching
 * response bean with Gson. Every method runs the same steps in the same order: fill a nested
 * Request object, attach it to the outer request bean, call the client method of the same name,
 * print the raw text, then parse it. Any exception along that path is caught and printed, and the
 * method returns null, so callers must check for null before reading the result. The CODE_ string
 * constants list result values grouped by leading digit, as the section comments mark.
 */
package com.solmetra.dialback.utils;

import com.google.gson.Gson;
import com.solmetra.dialback.model.HttpBalanceRequestBean;
import com.solmetra.dialback.model.HttpBalanceResponseBean;
import com.solmetra.dialback.model.HttpCallStateRequestBean;
import com.solmetra.dialback.model.HttpCallStateResponseBean;
import com.solmetra.dialback.model.HttpCreateOrderRequestBean;
import com.solmetra.dialback.model.HttpCreateOrderResponseBean;
import com.solmetra.dialback.model.HttpDepositRecondRequestBean;
import com.solmetra.dialback.model.HttpDepositRecondResponseBean;
import com.solmetra.dialback.model.HttpDepositRequestBean;
import com.solmetra.dialback.model.HttpDepositResponseBean;
import com.solmetra.dialback.model.HttpDownloadStatRequestBean;
import com.solmetra.dialback.model.HttpDownloadStatResponseBean;
import com.solmetra.dialback.model.HttpExchangeRequestBean;
import com.solmetra.dialback.model.HttpExchangeResponseBean;
import com.solmetra.dialback.model.HttpFreeCashRequestBean;
import com.solmetra.dialback.model.HttpFreeCashResponseBean;
import com.solmetra.dialback.model.HttpGetAccountRequestBean;
import com.solmetra.dialback.model.HttpGetAccountResponseBean;
import com.solmetra.dialback.model.HttpInviteRecondRequestBean;
import com.solmetra.dialback.model.HttpInviteRecondResponseBean;
import com.solmetra.dialback.model.HttpLastVersionRequestBean;
import com.solmetra.dialback.model.HttpLastVersionResponseBean;
import com.solmetra.dialback.model.HttpLoginRequestBean;
import com.solmetra.dialback.model.HttpLoginResponseBean;
import com.solmetra.dialback.model.HttpPhoneBillRequestBean;
import com.solmetra.dialback.model.HttpPhoneBillResponseBean;
import com.solmetra.dialback.model.HttpPointsRecondRequestBean;
import com.solmetra.dialback.model.HttpPointsRecondResponseBean;
import com.solmetra.dialback.model.HttpRegisterRequestBean;
import com.solmetra.dialback.model.HttpRegisterResponseBean;
import com.solmetra.dialback.model.HttpResetPasswdRequestBean;
import com.solmetra.dialback.model.HttpResetPasswdResponseBean;
import com.solmetra.dialback.model.HttpShareRequestBean;
import com.solmetra.dialback.model.HttpShareResponseBean;
import com.solmetra.dialback.model.HttpSignRequestBean;
import com.solmetra.dialback.model.HttpSignResponseBean;

/**
 * 操作http服务器的工具类
 */

public class HttpUtils {

    //1-操作成功
    public final static String CODE_SUCCESS = "1";
    //1xxxx-服务器
    public final static String CODE_DATA_NONE        ="10000";
    /**
     * Like every code in this class these are String values, so comparisons against them need
     * equals rather than ==.
     */
    public final static String CODE_DATA_ERROR       ="10001";
    public final static String CODE_DECRYPT_FAILED   ="10002";
    //2xxxx-APP端
    public final static String CODE_PASSWD_TOO_LONG ="20001";
    public final static String CODE_ACCOUNT_REPEAT  ="20000";   //已经有用户注册
    public final static String CODE_VALIDATE_ERROR  ="20003";   //验证码错误
    public final static String CODE_LOGIN_FAILED    ="20004";   //登入失败
    public final static String CODE_PHONE_REPEAT    ="20005";   //注册的时候这个手机号已经存在
    public final static String CODE_ACCOUNT_TYPE_ERROR ="20002";
    public final static String CODE_INVITE_ERROR        ="20006";   //邀请人不存在
    public final static String CODE_INVITE_PEOPLE_OVER  ="20007";   //达到邀请人数上限
    //3xxxx-卡密相关
    public final static String CODE_CARD_ERROR      ="30000";    //这卡密不存在
    public final static String CODE_CARD_USED       ="30001";    //这卡密已经使用过了，重复使用
    public final static String CODE_CARD_INVALID    ="30002";    //失效
    //4xxxx-已送过免费卡的
    public final static String CODE_GIVED           ="40000";   //已经送过免费卡
    public final static String CODE_GIVE_OVER       ="40001";   //已经送完
    //5xxxx-下载和更新
    public final static String CODE_PACKAGE_ERROR   ="50000";   //软件包名不匹配
    public final static String CODE_DOWNLOAD_ARGS   ="50001";
    //6xxxx-积分相关
    public final static String CODE_POINT           ="60000";
    //7xxxx-签到相关
    public final static String CODE_SIGN_IN         ="70000";
    //8xxxx-分享相关
    public final static String CODE_SHARED          ="80000";   //该源已分享过了
    //9xxxx-余额相关
    public final static String CODE_PHONE_STATE_ON  ="95000";
    /**
     * The 9xxxx group starts at 95000, not 90000; both of its values share the 95xxx prefix.
     */
    public final static String CODE_PHONE_NO_MONEY  ="95001";   //话机余额不足

    /**
     * One client instance is created when the class loads and every method below sends through it,
     * so any state it keeps is shared by all calls.
     */
    private static DialbackClient dialbackClient = new DialbackClient();


    /**
     * Sends all five arguments as given; none is checked here before it is set on the request.
     */
    public static HttpRegisterResponseBean register(String uuid, String phone, String password, String invitecode, String channel)
    {
        // Starts as null so that an exception thrown before parsing finishes leaves null as the
        // return value.
        HttpRegisterResponseBean respbean = null;

        try
        {
            HttpRegisterRequestBean reqbean  = new HttpRegisterRequestBean();
            // The arguments go onto the nested Request object, not onto the outer bean; the outer
            // bean only carries it through setRequest.
            HttpRegisterRequestBean.Request request = new HttpRegisterRequestBean.Request();
            request.setUuid(uuid);
            request.setPhone(phone);
            request.setPassword(password);
            request.setInvitecode(invitecode);
            request.setChannel(channel);
            reqbean.setRequest(request);
            // Returns the raw response text; whatever the client throws is handled by the catch
            // below.
            String result = dialbackClient.register(reqbean);
            // The raw text is printed before parsing, so it shows up on standard output even when
            // parsing then fails.
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            // Gson maps JSON fields onto the bean by field name; a null result string gives null,
            // and malformed text throws JsonSyntaxException, which the catch turns into a null
            // return.
            respbean = gson.fromJson(result, HttpRegisterResponseBean.class);
        }
        catch (Exception e)
        {
            // Prints the stack trace and falls through, so the caller sees only a null result, not
            // the exception.
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Unlike register, no uuid is sent; the account is identified by phone and password alone.
     */
    public static HttpLoginResponseBean login(String phone, String password)
    {
        HttpLoginResponseBean respbean = null;

        try
        {
            HttpLoginRequestBean reqbean = new HttpLoginRequestBean();
            HttpLoginRequestBean.Request request = new HttpLoginRequestBean.Request();
            request.setPhone(phone);
            request.setPassword(password);
            reqbean.setRequest(request);
            String result = dialbackClient.login(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            // Same parse step as register: null text or a failed parse ends in a null return.
            respbean = gson.fromJson(result, HttpLoginResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Sends the uuid together with the card number; the card number string is forwarded without
     * any format check here.
     */
    public static HttpDepositResponseBean deposit(String uuid, String cardno)
    {
        HttpDepositResponseBean respbean = null;

        try
        {
            HttpDepositRequestBean reqbean = new HttpDepositRequestBean();
            HttpDepositRequestBean.Request request = new HttpDepositRequestBean.Request();
            request.setUuid(uuid);
            request.setCardno(cardno);
            reqbean.setRequest(request);
            String result = dialbackClient.deposit(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            // A parsed bean is returned even if it carries a non-success code, so callers must
            // read its code themselves to tell success from failure.
            respbean = gson.fromJson(result, HttpDepositResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * The start and stop times travel as strings, unparsed; nothing here checks their format or
     * that start comes before stop.
     */
    public static HttpDepositRecondResponseBean depositRecond(String uuid, String starttime, String stoptime)
    {
        HttpDepositRecondResponseBean respbean = null;

        try
        {
            HttpDepositRecondRequestBean reqbean = new HttpDepositRecondRequestBean();
            HttpDepositRecondRequestBean.Request request = new HttpDepositRecondRequestBean.Request();
            request.setUuid(uuid);
            request.setStarttime(starttime);
            request.setStoptime(stoptime);
            reqbean.setRequest(request);
            // Goes to the client's depositRecond call; the request and response beans keep that
            // same spelling.
            String result = dialbackClient.depositRecond(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpDepositRecondResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Same shape as depositRecond, with the same two unchecked time strings, but sent through the
     * client's phoneBill call and parsed into HttpPhoneBillResponseBean.
     */
    public static HttpPhoneBillResponseBean phoneBill(String uuid, String starttime, String stoptime)
    {
        HttpPhoneBillResponseBean respbean = null;

        try
        {
            HttpPhoneBillRequestBean reqbean = new HttpPhoneBillRequestBean();
            HttpPhoneBillRequestBean.Request request = new HttpPhoneBillRequestBean.Request();
            request.setUuid(uuid);
            request.setStarttime(starttime);
            request.setStoptime(stoptime);
            reqbean.setRequest(request);
            String result = dialbackClient.phoneBill(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpPhoneBillResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Needs only the uuid; the request carries no other field.
     */
    public static HttpBalanceResponseBean balance(String uuid)
    {
        HttpBalanceResponseBean respbean = null;

        try
        {
            HttpBalanceRequestBean reqbean = new HttpBalanceRequestBean();
            HttpBalanceRequestBean.Request request = new HttpBalanceRequestBean.Request();
            request.setUuid(uuid);
            reqbean.setRequest(request);
            String result = dialbackClient.balance(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            // A null here means either that sending failed or that the text could not be parsed;
            // the two cases look the same to the caller.
            respbean = gson.fromJson(result, HttpBalanceResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Looks up by phone number alone, with no uuid, so it can run before the caller holds a uuid.
     */
    public static HttpGetAccountResponseBean getAccount(String phone)
    {
        HttpGetAccountResponseBean respbean = null;

        try
        {
            HttpGetAccountRequestBean reqbean = new HttpGetAccountRequestBean();
            HttpGetAccountRequestBean.Request request = new HttpGetAccountRequestBean.Request();
            request.setPhone(phone);
            reqbean.setRequest(request);
            String result = dialbackClient.getAccount(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpGetAccountResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Sends both the uuid and the phone along with the new password; no relation between them is
     * checked on this side.
     */
    public static HttpResetPasswdResponseBean resetPasswd(String uuid, String phone, String password)
    {
        HttpResetPasswdResponseBean respbean = null;

        try
        {
            HttpResetPasswdRequestBean reqbean = new HttpResetPasswdRequestBean();
            HttpResetPasswdRequestBean.Request request = new HttpResetPasswdRequestBean.Request();
            request.setUuid(uuid);
            request.setPhone(phone);
            request.setPassword(password);
            reqbean.setRequest(request);
            String result = dialbackClient.resetPasswd(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpResetPasswdResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Only the uuid is sent; the returned bean holds whatever call state the server reports.
     */
    public static HttpCallStateResponseBean callState(String uuid)
    {
        HttpCallStateResponseBean respbean = null;

        try
        {
            HttpCallStateRequestBean reqbean = new HttpCallStateRequestBean();
            HttpCallStateRequestBean.Request request = new HttpCallStateRequestBean.Request();
            request.setUuid(uuid);
            reqbean.setRequest(request);
            String result = dialbackClient.callState(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpCallStateResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * The int argument named cash is stored through setAmount, so in the request it becomes the
     * amount field; the imei goes alongside the uuid.
     */
    public static HttpFreeCashResponseBean freeCash(String uuid, String imei, int cash)
    {
        HttpFreeCashResponseBean respbean = null;

        try
        {
            HttpFreeCashRequestBean reqbean = new HttpFreeCashRequestBean();
            HttpFreeCashRequestBean.Request request = new HttpFreeCashRequestBean.Request();
            request.setUuid(uuid);
            request.setImei(imei);
            // The int is passed unchanged, with no range check, so zero or a negative value is
            // sent as is.
            request.setAmount(cash);
            reqbean.setRequest(request);
            String result = dialbackClient.freeCash(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpFreeCashResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Sends no uuid: the package name and an int type are the whole request.
     */
    public static HttpLastVersionResponseBean lastVersion(String packagename, int type)
    {
        HttpLastVersionResponseBean respbean = null;

        try
        {
            HttpLastVersionRequestBean reqbean = new HttpLastVersionRequestBean();
            HttpLastVersionRequestBean.Request request = new HttpLastVersionRequestBean.Request();
            request.setPackagename(packagename);
            // Here type is an int, while downloadStat takes its versioncode as a String.
            request.setType(type);
            reqbean.setRequest(request);
            String result = dialbackClient.lastVersion(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpLastVersionResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * The uuid, package name and version code are all forwarded as strings, without checking them
     * against what lastVersion returned.
     */
    public static HttpDownloadStatResponseBean downloadStat(String uuid, String packagename, String versioncode)
    {
        HttpDownloadStatResponseBean respbean = null;

        try
        {
            HttpDownloadStatRequestBean reqbean = new HttpDownloadStatRequestBean();
            HttpDownloadStatRequestBean.Request request = new HttpDownloadStatRequestBean.Request();
            request.setUuid(uuid);
            request.setPackagename(packagename);
            request.setVersioncode(versioncode);
            reqbean.setRequest(request);
            String result = dialbackClient.downloadStat(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpDownloadStatResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Both face value and cost are ints forwarded unchanged; no relation between them is checked
     * here, so for example 100 and 95 are sent just as given.
     */
    public static HttpCreateOrderResponseBean createOrder(String uuid, String productname, int facevalue, int cost)
    {
        HttpCreateOrderResponseBean respbean = null;

        try
        {
            HttpCreateOrderRequestBean reqbean = new HttpCreateOrderRequestBean();
            HttpCreateOrderRequestBean.Request request = new HttpCreateOrderRequestBean.Request();
            request.setUuid(uuid);
            request.setProductname(productname);
            request.setFacevalue(facevalue);
            request.setCost(cost);
            reqbean.setRequest(request);
            String result = dialbackClient.createOrder(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpCreateOrderResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Sends the uuid and imei, the same pair that freeCash uses, but with no amount.
     */
    public static HttpSignResponseBean sign(String uuid, String imei)
    {
        HttpSignResponseBean respbean = null;

        try
        {
            HttpSignRequestBean reqbean = new HttpSignRequestBean();
            HttpSignRequestBean.Request request = new HttpSignRequestBean.Request();
            request.setUuid(uuid);
            request.setImei(imei);
            reqbean.setRequest(request);
            String result = dialbackClient.sign(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpSignResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * The source is an int passed through unchanged; no set of allowed values is enforced in this
     * method.
     */
    public static HttpShareResponseBean share(String uuid, int source)
    {
        HttpShareResponseBean respbean = null;

        try
        {
            HttpShareRequestBean reqbean = new HttpShareRequestBean();
            HttpShareRequestBean.Request request = new HttpShareRequestBean.Request();
            request.setUuid(uuid);
            request.setSource(source);
            reqbean.setRequest(request);
            String result = dialbackClient.share(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpShareResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * The points used and the fee are separate ints, and no ratio between them is computed or
     * checked here; both go to the server exactly as given.
     */
    public static HttpExchangeResponseBean exchange(String uuid, int usedpoints, int fee)
    {
        HttpExchangeResponseBean respbean = null;

        try
        {
            HttpExchangeRequestBean reqbean = new HttpExchangeRequestBean();
            HttpExchangeRequestBean.Request request = new HttpExchangeRequestBean.Request();
            request.setUuid(uuid);
            request.setUsedpoints(usedpoints);
            request.setFee(fee);
            reqbean.setRequest(request);
            String result = dialbackClient.exchange(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            // The result is parsed into HttpExchangeResponseBean exactly as in the other methods,
            // with null on any failure.
            respbean = gson.fromJson(result, HttpExchangeResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }


    /**
     * Same three arguments and the same unchecked time strings as depositRecond and phoneBill,
     * routed through the client's pointsRecond call.
     */
    public static HttpPointsRecondResponseBean pointsRecond(String uuid, String starttime, String stoptime)
    {
        HttpPointsRecondResponseBean respbean = null;

        try
        {
            HttpPointsRecondRequestBean reqbean = new HttpPointsRecondRequestBean();
            HttpPointsRecondRequestBean.Request request = new HttpPointsRecondRequestBean.Request();
            request.setUuid(uuid);
            request.setStarttime(starttime);
            request.setStoptime(stoptime);
            reqbean.setRequest(request);
            String result = dialbackClient.pointsRecond(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpPointsRecondResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return respbean;
    }

    /**
     * Last of the record queries: same uuid and time-range arguments, sent through the client's
     * inviteRecond call.
     */
    public static HttpInviteRecondResponseBean inviteRecond(String uuid, String starttime, String stoptime)
    {
        HttpInviteRecondResponseBean respbean = null;

        try
        {
            HttpInviteRecondRequestBean reqbean = new HttpInviteRecondRequestBean();
            HttpInviteRecondRequestBean.Request request = new HttpInviteRecondRequestBean.Request();
            request.setUuid(uuid);
            request.setStarttime(starttime);
            request.setStoptime(stoptime);
            reqbean.setRequest(request);
            String result = dialbackClient.inviteRecond(reqbean);
            System.out.println("Response content is: " + result);
            Gson gson = new Gson();
            respbean = gson.fromJson(result, HttpInviteRecondResponseBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // As in every method above, a null return stands for any failure caught along the way.
        return respbean;
    }
}
