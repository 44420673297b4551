/*
 * Shows user-facing error text as long toasts: showErrorTips turns an error code into a fixed
 * Chinese message and passes it to showToastMessage, which displays any given string.
 */
package com.welrozo.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welrozo.restclient.RESTException;

public class ToastUtils {

    public static void showErrorTips(Activity context, int errCode) {

        String msg = "";
        // Case labels mix RESTException constants with literal service codes; the compiler
        // requires them all to be distinct compile-time constants.
        switch (errCode) {
            case RESTException.ERRCODE_APP_PARSING:
                msg = "数据解析失败";
                break;
            case RESTException.ERRCODE_HTTP_AUTHERROR:
                msg = "认证失败";
                break;
            case RESTException.ERRCODE_HTTP_SERVERERROR:
                msg = "服务器忙，请稍后重试！";
                break;
            case RESTException.ERRCODE_NETWORK:
                msg = "服务器连接失败，请检查网络后重试！";
                break;
            case 20200:
                msg = "用户名或者密码错误";
                break;
            case 20300:
                msg = "第三方用户认证失败 ";
                break;
            case 20301:
                msg = "新浪认证失败";
                break;
            case 20302:
                msg = "QQ认证失败";
                break;
            case 30301:
                msg = "摇乐摇账号已经绑定了一个第三方账号";
                break;
            case 30302:
                msg = "该账号已经和其他摇乐摇账号绑定过了";
                break;
            case 30501:
                msg = "发帖长度不正确";
                break;
            case 30502:
                msg = "帖子内容不和谐";
                break;
            case 50101:
                msg = "该新浪用户未与任何本地用户关联";
                break;
            case 50102:
                msg = "本地用户未关联新浪用户";
                break;
            case 50103:
                msg = "本地用户未关联qq用户";
                break;
            // Unlisted codes leave msg empty, which the check below replaces with a generic
            // unknown-error message, so a toast is shown for every code.
            default:

                break;

        }

        if (TextUtils.isEmpty(msg))
            msg = "未知错误";

        showToastMessage(context, msg);
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread; the Activity
     * passed to showErrorTips serves here as the Context.
     */
    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
