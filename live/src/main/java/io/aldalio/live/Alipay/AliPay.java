/*
 * Starts an Alipay SDK payment for a React Native caller and reports the outcome through one of
 * two callbacks. pay stores both callbacks, then runs PayTask.pay on a new thread with the order
 * string from the map. The raw result string is posted to a main-looper Handler, which parses it
 * with PayResult and copies resultStatus, result and memo into a map. The success callback gets
 * the map for status "9000" and the error callback gets it for any other status. The callbacks
 * live in instance fields, so a second pay call made before the first result arrives replaces
 * them. Private helpers build a quoted key/value order string, a sign-type fragment and an RSA
 * signature over the order string.
 */
package io.aldalio.live.Alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AliPay {
    /*
     * =============================================================================
     * 以下签名密钥信息强烈建议由商户在服务端签名提供调起支付代码，请开发者自行根据支付宝提供的示例修改
     * 该示例仅供测试接入之用。
     * =============================================================================
     */


    // 合作身份者id，以2088开头的16位纯数字
    public static final String PARTNER = "";
    // 卖家支付宝账号
    public static final String SELLER = "";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "";

    /**
     * SDK_PAY_FLAG tags the message that carries the pay result; a SDK_CHECK_FLAG message is
     * accepted by the handler but does nothing.
     */
    private static final int SDK_PAY_FLAG = 101;
    private static final int SDK_CHECK_FLAG = 102;
    /**
     * Both callbacks are set by pay on the caller's thread and read on the main thread when the
     * result message arrives.
     */
    private com.facebook.react.bridge.Callback aSuccessCallback;
    private com.facebook.react.bridge.Callback aErrorCallback;
    private Activity mActivity;
    /**
     * Bound to the main looper so the React callbacks run on the main thread rather than on the
     * pay thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    Log.i("", "---hhh--- payResult:"+payResult.toString());

                    Bundle data = new Bundle();
                    data.putString("resultStatus",payResult.getResultStatus());
                    data.putString("result",payResult.getResult());
                    data.putString("memo",payResult.getMemo());

                    WritableMap map = Arguments.fromBundle(data);

                    // Only the exact status "9000" counts as success; "8000" (result still being
                    // confirmed) and every failure or cancel status go to the error callback.
                    if(payResult.getResultStatus().equals("9000")){
                        aSuccessCallback.invoke(map);

                    }else{
                        aErrorCallback.invoke(map);
                    }

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //"支付成功"
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            //"支付结果确认中"

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            //"支付失败"
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The activity is handed to each PayTask, which uses it to show the Alipay payment screens.
     */
    public AliPay(Activity activity) {
        this.mActivity = activity;
    }

    // 产生随机订单号
    private String getOutTradeNo() {
        // The ten-character month-day-hour-minute-second stamp is followed by the signed random
        // int, and only the first 15 characters are kept, so a minus sign can appear right after
        // the stamp.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    public void pay(ReadableMap map, com.facebook.react.bridge.Callback success, com.facebook.react.bridge.Callback error) {
        aSuccessCallback = success;
        aErrorCallback = error;
        if (map != null) {
            // The "orderinfo" value must already be a complete order string, because it goes to
            // PayTask.pay unchanged; if the map or this value is null, nothing runs and neither
            // callback fires.
            final String payInfo = map.getString("orderinfo");
            if (payInfo != null) {
                 // 构造PayTask 对象
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(mActivity);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo, true);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                // The blocking pay call must stay off the main thread, so only the posted message
                // brings the result back to it.
                payThread.start();
            }
        }
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String price) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
                + "\"";

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // The result is key="value" pairs joined by '&' in fixed order, and each call draws a new
        // out_trade_no.
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Same key="value" form as the order fields, so it can be joined to the order string with
        // '&'.
        return "sign_type=\"RSA\"";
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    private String sign(String content) {
        // Signs with the class's RSA_PRIVATE constant through SignUtils.
        return SignUtils.sign(content, RSA_PRIVATE);
    }
}
