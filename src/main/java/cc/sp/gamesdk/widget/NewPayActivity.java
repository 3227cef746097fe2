/*
 * Payment screen of the game SDK. It reads the order from the launching intent, asks the pay
 * server which channels and what discount apply, lets the user pick one channel, and then runs
 * that channel's flow. For Alipay it fetches an order string and a key from the server, signs the
 * string, and runs PayTask on a worker thread whose result comes back through mHandler. For WeChat
 * it fetches order fields, posts them as XML from GetPrepayIdTask, and hands the returned token to
 * PayPlugin; onActivityResult turns a returned "resultCode" extra into the result screen. Every
 * request reads the fields that getExtraParams fills, so those fields must be set before
 * processLogic or any click handler runs.
 */
package cc.sp.gamesdk.widget;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.entity.PayDiscounta;
import cc.sp.gamesdk.http.httplibrary.AsyncHttpResponseHandler;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.work.DataCallback;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.ui.PayBaseActivity;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.AppManager;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.DevicesUtil;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.Security;
import cc.sp.gamesdk.util.SignsUtils;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared between the network callbacks and the click handler: the discount response sets
 * wxPid, aliPid and the amount fields that the later order requests reuse, and the WeChat order
 * response fills the fields that getPrepayParams turns into XML.
 */
public class NewPayActivity extends PayBaseActivity {
    private TextView txt_problem;
    private CheckBox im_wxpay;
    private CheckBox im_alipay;
    private CheckBox im_platform;
    private CheckBox im_yinglian;
    private ImageView tv_return;
    private Button btn_return;
    private LinearLayout ly_zfb;
    private LinearLayout ly_wx;
    private LinearLayout ly_platform;
    private LinearLayout ly_yinlian;
    private TextView tx_pay_mode;
    private TextView tv_gamename;
    /**
     * Amount supplied by the caller, sent unchanged as "amount" in every request and forwarded to
     * PayActivity when union pay is chosen.
     */
    private String total_fee;
    private String key;
    private String userID;
    private String server;
    private String _server;
    private String game;
    private String gameID;
    private String gameName;
    // 1 支付宝, 2 平台币, 3 银联, 4 微信
    int pay;
    private String extra_info;
    private OnDialogListener DialogListener;
    /**
     * Shared by showDialog, closeDialog and setMessage, and cleared by GetPrepayIdTask on failure;
     * null means no dialog has been built yet or the last one was closed.
     */
    android.app.ProgressDialog mProgressDialog;
    /**
     * 订单号
     */
    private String order_id;
    /**
     * 订单名称
     */
    private String order_name;
    /**
     * 商品总金额
     */
    private String amount;
    /**
     * 折扣后的金额
     */
    private String discount_amount;
    private String discount;
    private TextView tv_amount;
    private TextView tv_discount_amount;
    private TextView tv_discount;
    /**
     * Kept so that payError can tell whether an error dialog is already on screen and avoid
     * stacking a second one.
     */
    private PayErrorDialog mDialog;
    private String payamount;
    private String paydiscountamount;
    private String CsServer;
    private String appname;
    private int postion = 0;
    /**
     * Message code with which the Alipay worker thread posts its raw result to mHandler;
     * handleMessage ignores every other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Default WeChat channel id. discount() overwrites it with whichever WeChat id the server
     * lists, and WxPay sends the value as "pid".
     */
    String wxPid = "176";
    /**
     * Default Alipay channel id. discount() overwrites it with the Alipay id the server lists, and
     * aliPay sends the value as "pid".
     */
    String aliPid = "30";
    String mcid;
    String logonAccount;
    String TAG = "CsPayActivity";

    /**
     * Built in a field initializer, so the Handler is tied to the thread that constructs the
     * activity, and the Alipay result is handled there rather than on the worker thread. Each
     * branch first finishes this screen through AppManager and then opens PayEntryActivity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    // Only this status string picks the branch. TextUtils.equals accepts null, so
                    // a null status, or any value other than "9000" and "8000", falls through to
                    // the failure branch.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        AppManager.getInstance().finish(mContext);
                        // The extras pair a display text with an outcome flag: "0" for success,
                        // "2" for a pending result and "1" for failure. onActivityResult uses the
                        // same flags for the WeChat path.
                        Intent intent = new Intent(NewPayActivity.this, PayEntryActivity.class);
                        intent.putExtra("code", "支付成功");
                        intent.putExtra("success", "0");
                        startActivity(intent);

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        AppManager.getInstance().finish(mContext);
                        Intent intent = new Intent(NewPayActivity.this, PayEntryActivity.class);
                        intent.putExtra("code", "支付结果确认中");
                        intent.putExtra("success", "2");
                        startActivity(intent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        AppManager.getInstance().finish(mContext);
                        Intent intent = new Intent(NewPayActivity.this, PayEntryActivity.class);
                        intent.putExtra("code", "支付失败");
                        intent.putExtra("success", "1");
                        startActivity(intent);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Views are matched by ids looked up by name through ResourceUtil. Each channel checkbox
     * clears all four boxes, checks itself and records the channel in pay; the confirm button then
     * acts on that recorded value.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "cs_pay_close")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "cs_pay_wxpay")) {
            // Clearing every box first makes the four independent CheckBoxes behave like a radio
            // group, with exactly one left checked.
            initCheck();
            tx_pay_mode.setText("微信");
            im_wxpay.setChecked(true);
            pay = 4;
        } else if (v.getId() == ResourceUtil.getId(this, "cs_pay_alipay")) {
            initCheck();
            tx_pay_mode.setText("支付宝");
            im_alipay.setChecked(true);
            pay = 1;
        } else if (v.getId() == ResourceUtil.getId(this, "cs_pay_platform")) {
            initCheck();
            tx_pay_mode.setText("悦玩币");
            im_platform.setChecked(true);
            pay = 2;
        } else if (v.getId() == ResourceUtil.getId(this, "cs_pay_yinglian")) {
            initCheck();
            tx_pay_mode.setText("银联");
            im_yinglian.setChecked(true);
            pay = 3;
        } else if (v.getId() == ResourceUtil.getId(this, "txt_problem")) {

            Intent intent = new Intent();
            intent.setClass(mContext, CSProblemWebView.class);
            mContext.startActivity(intent);

        } else if (v.getId() == ResourceUtil.getId(this, "btn_return")) {
            // Values 0 and 1 start the Alipay order, 3 opens PayActivity, 4 starts the WeChat
            // order, and any other value, including 2 from the platform row, does nothing.
            switch (pay) {
                case 0:
                    aliPay();
                    break;
                case 1:
                    aliPay();
                    break;
                case 3:
                    // PayActivity receives the caller's original inputs, not the discounted amount
                    // fetched by discount().
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("total_fee", total_fee);
                    intent.putExtra("userName", userID);
                    intent.putExtra("server", server);
                    intent.putExtra("_server", _server);
                    intent.putExtra("game", game);
                    intent.putExtra("gameID", gameID);
                    intent.putExtra("extra_info", extra_info);
                    startActivity(intent);
                    break;
                case 4:
                    WxPay();
                    break;
                default:
                    break;
            }

        }

    }

    private void initCheck() {
        im_wxpay.setChecked(false);
        im_alipay.setChecked(false);
        im_platform.setChecked(false);
        im_yinglian.setChecked(false);
    }

    @Override
    protected void findViewById() {
        tv_return = (ImageView) findViewById(ResourceUtil.getId(this, "cs_pay_close"));
        btn_return = (Button) findViewById(ResourceUtil.getId(this, "btn_return"));
        im_wxpay = (CheckBox) findViewById(ResourceUtil.getId(this, "cs_pay_wxpay"));
        im_alipay = (CheckBox) findViewById(ResourceUtil.getId(this, "cs_pay_alipay"));
        im_platform = (CheckBox) findViewById(ResourceUtil.getId(this, "cs_pay_platform"));
        im_yinglian = (CheckBox) findViewById(ResourceUtil.getId(this, "cs_pay_yinglian"));
        tx_pay_mode = (TextView) findViewById(ResourceUtil.getId(this, "cs_pay_mode"));
        tv_gamename = (TextView) findViewById(ResourceUtil.getId(this, "tv_gamename"));
        txt_problem = (TextView) findViewById(ResourceUtil.getId(this, "txt_problem"));
        tv_amount = (TextView) findViewById(ResourceUtil.getId(this, "tv_amount"));
        tv_discount=(TextView) findViewById(ResourceUtil.getId(this, "tv_discount"));
        tv_discount_amount=(TextView) findViewById(ResourceUtil.getId(this, "tv_discount_amount"));
        ly_zfb = (LinearLayout) findViewById(ResourceUtil.getId(this, "ly_zfb"));
        ly_wx = (LinearLayout) findViewById(ResourceUtil.getId(this, "ly_wx"));
        ly_platform = (LinearLayout) findViewById(ResourceUtil.getId(this, "ly_platform"));
        ly_yinlian = (LinearLayout) findViewById(ResourceUtil.getId(this, "ly_yinlian"));

    }

    @Override
    protected void loadViewLayout() {
        // The layout is also looked up by name, so it must exist under this name in the host app's
        // resources.
        setContentView(ResourceUtil.getLayoutId(this, "cs_activity_pay_center"));
    }

    @Override
    protected void processLogic() {
        pay();
        discount();
    }

    /**
     * Variant of the channel lookup that expects a top-level JSON array of channel objects and
     * reveals the row for each matching id. A network failure closes the screen through
     * AppManager.
     */
    private void pid() {
        RequestParams data = new RequestParams();
        data.put("username", userID);
        data.put("_server", _server);
        data.put("amount", total_fee);
        data.put("json", "1");
        data.put("game", game);

        JHttpClient.get(Constant.JQ_YIBAO_PAY, data,
                new AsyncHttpResponseHandler() {
                    // Created as a field of the anonymous handler, so the spinner appears as soon
                    // as the request is issued; each callback dismisses it when done.
                    android.app.ProgressDialog paydialog = android.app.ProgressDialog.show(NewPayActivity.this, null, "正在获取预支付渠道...");

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            String json = new String(responseBody);
                            try {
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String id = jsonArray.optJSONObject(i).optString("id");
                                        if ("176".equals(id)) {
                                            ly_wx.setVisibility(View.VISIBLE);
                                        } else if ("30".equals(id)) {
                                            ly_zfb.setVisibility(View.VISIBLE);
                                            // Showing the Alipay row also hides the union-pay row,
                                            // so the two are never offered together when this id
                                            // is listed.
                                            ly_yinlian.setVisibility(View.GONE);
                                        } else if ("227".equals(id)) {
                                            ly_platform.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (paydialog != null) {
                            paydialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (paydialog != null) {
                            paydialog.dismiss();
                            AppManager.getInstance().finish(mContext);
                        }
                    }

                });
    }

    /**
     * Fetches the price and the available channels for this order. The body must be a JSON object
     * with "amount", optional "discount" and "discount_amount", and a "payway" array of objects
     * that each carry an "id".
     */
    private void discount() {
        DeviceManager.getInstance().getImei(this);
        RequestParams data = new RequestParams();
        data.put("username", userID);
        data.put("amount", total_fee);
        data.put("_server", _server);
        data.put("json", "1");
        data.put("game", game);
        LogUtil.e("折扣金额请求", "http://pay.example/pay.php?" + data);
        JHttpClient.get(this, Constant.JQ_YIBAO_PAY, data, String.class,
                new DataCallback<String>() {
                    // Same pattern as in pid(): the spinner shows while the request runs and is
                    // dismissed after success or failure.
                    android.app.ProgressDialog paydialog = android.app.ProgressDialog.show(NewPayActivity.this, null, "正在获取预支付渠道...");

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data) {
                        JSONObject js = null;
                        JSONArray jsonArray;
                        String msg = "";
                        // A non-200 status, a null body and a body without the expected keys all
                        // end in payError. msg holds the server's "msg" text only when the body
                        // parses as a JSON object; otherwise it stays empty and payError uses its
                        // default text.
                        if (statusCode == 200) {
                            if (data != null) {
                                try {
                                    js = new JSONObject(data);
                                    // getJSONArray throws when "payway" is missing, which jumps to
                                    // the catch. For example, a body of {"msg":"closed"} shows
                                    // "closed" in the error dialog.
                                    jsonArray = js.getJSONArray("payway");
                                    amount = js.optString("amount");
                                    discount_amount = js.optString("discount_amount");
                                    discount=js.optString("discount");
                                    LogUtil.e("discount_amount",discount_amount);
                                    LogUtil.e("discount",discount);
                                    // optString yields "" for a missing key, so an empty
                                    // discount_amount means no discount: the amount is shown alone
                                    // and "1" is cached under "pay". Example with a discount:
                                    // amount "100", discount "8" and discount_amount "80" show
                                    // "100元" struck through, "8折:" and "80元", and "0" is cached.
                                    if (discount_amount.equals("")) {
                                        tv_amount.setText(amount + "元");
                                        tv_discount.setVisibility(View.GONE);
                                        tv_discount_amount.setVisibility(View.GONE);
                                        ACache.get(NewPayActivity.this).put("pay","1");
                                    } else {
                                        tv_amount.setText(amount + "元");
                                        tv_amount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                        tv_discount.setText(discount+"折:");
                                        tv_discount_amount.setText(discount_amount + "元");
                                        // Only the discounted branch writes discount values into
                                        // the shared PayDiscounta instance; setAmount below runs
                                        // in both branches.
                                        PayDiscounta.instance.setDiscount(discount);
                                        PayDiscounta.instance.setDiscount_amount(discount_amount);
                                        ACache.get(NewPayActivity.this).put("pay","0");
                                    }
                                    PayDiscounta.instance.setAmount(amount);

                                    // Each listed id reveals its row, and for WeChat and Alipay
                                    // the id becomes the pid that WxPay or aliPay sends later. If
                                    // both ids of one channel appear, the later one in the array
                                    // wins.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String id = jsonArray.optJSONObject(i).optString("id");
                                        LogUtil.e("ID", id + "");
                                        if ("176".equals(id) || "263".equals(id) ) {
                                            wxPid = id;
                                            ly_wx.setVisibility(View.VISIBLE);
                                            //手机微信支付渠道
                                        } else if ("30".equals(id) || "261".equals(id)) {
                                            aliPid = id;
                                            ly_zfb.setVisibility(View.VISIBLE);
                                            ly_yinlian.setVisibility(View.GONE);
                                            //手机支付宝支付
                                        } else if ("227".equals(id)) {
                                            ly_platform.setVisibility(View.VISIBLE);
                                        }

                                    }

                                    tv_gamename.setText(gameName);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    try {
                                        js = new JSONObject(data);
                                        msg = js.optString("msg");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    payError(msg);
                                }

                            } else {
                                payError(msg);
                            }
                        } else {
                            payError(msg);
                        }
                        // Dismissed after every outcome of this callback, including the payError
                        // paths, so the error dialog is left on screen alone.
                        if (paydialog != null) {
                            paydialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                        if (paydialog != null) {
                            paydialog.dismiss();
                        }
                    }
                });
    }


    @Override
    protected void setListener() {
        tv_return.setOnClickListener(this);
        btn_return.setOnClickListener(this);
        im_wxpay.setOnClickListener(this);
        im_alipay.setOnClickListener(this);
        im_platform.setOnClickListener(this);
        im_yinglian.setOnClickListener(this);
        txt_problem.setOnClickListener(this);
    }

    /**
     * 获取从控制类传递过来的参数
     */
    @Override
    protected void getExtraParams() {
        // Copies the caller's string extras into fields. A missing extra leaves its field null,
        // and that null is then passed into every request that reads it.
        Intent intent = getIntent();
        total_fee = intent.getStringExtra("total_fee");
        LogUtil.e("jine", total_fee);
        userID = intent.getStringExtra("userName");
        server = intent.getStringExtra("server");
        _server = intent.getStringExtra("_server");
        game = intent.getStringExtra("game");
        extra_info = intent.getStringExtra("extra_info");
        gameID = intent.getStringExtra("gameID");
        appname = intent.getStringExtra("app_name");
    }


    /**
     * Reuses one ProgressDialog. If it is already showing, it is dismissed before the message and
     * cancelability are updated and it is shown again; context matters only when the first dialog
     * is created.
     */
    public void showDialog(Context context, String string, boolean flag) {
        if (mProgressDialog == null) {
            mProgressDialog = new android.app.ProgressDialog(context);
        }
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(string);
        mProgressDialog.setCancelable(flag);
        mProgressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 取消加载提示框
    public void closeDialog() {
        // Setting the field to null makes the next showDialog build a fresh dialog with whatever
        // context it is given then.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void setMessage(Context context, String string) {
        // Updates the text only of a dialog that is currently showing; otherwise nothing happens.
        // The context argument is not used.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(string);
        }
    }

    /**
     * Looks up the game's display name and server with a fixed pid. Bad responses go to payError,
     * while a network failure in onFailure shows nothing.
     */
    private void pay() {
        DeviceManager.getInstance().getImei(this);
        RequestParams data = new RequestParams();
        data.put("username", userID);
        data.put("pid", "30");
        data.put("amount", total_fee);
        data.put("_server", _server);
        data.put("json", "1");
        data.put("game", game);
        JHttpClient.get(this, Constant.JQ_YIBAO_PAY, data, String.class,
                new DataCallback<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data) {
                        JSONObject js = null;
                        String msg = "";
                        if (statusCode == 200) {
                            if (data != null) {
                                try {
                                    js = new JSONObject(data);
                                    // getString throws when either key is absent, so the catch
                                    // re-reads the body only to pull out a "msg" text for the
                                    // dialog.
                                    gameName = js.getString("game");
                                    CsServer = js.getString("server");
                                    tv_gamename.setText(gameName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    try {
                                        js = new JSONObject(data);
                                        msg = js.optString("msg");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    payError(msg);
                                }

                            } else {
                                payError(msg);
                            }
                        } else {
                            payError(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {

                    }
                });
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either gets the default text. A new dialog is
     * built only when none is showing, so if pay() and discount() both fail the user sees one
     * dialog. Both buttons close this screen.
     */
    private void payError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "无法获取支付信息,请联系悦玩客服";
        }
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new PayErrorDialog(this);
            mDialog.setTipText(msg);
            mDialog.setConfimText("联系客服");
            mDialog.setCancelText("取消支付");
            mDialog.setOnConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Opens the customer-service page at Constant.KEFU_URL, titled with the
                    // "txt_appeal" string, before finishing this screen.
                    CommonWebView.startCommonWebView(NewPayActivity.this, getString(ResourceUtil.getStringId(NewPayActivity.this, "txt_appeal")),
                            Constant.KEFU_URL, "SPApi");
                    finish();

                }
            });
            mDialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    finish();
                }
            });
            mDialog.show();
        }
    }

    /**
     * Posts the WeChat order request with the device id as "uni", the chosen wxPid and the
     * caller's extras. The response fills the instance fields that GetPrepayIdTask then sends on.
     */
    private void WxPay() {
        //获取折扣状态
        ACache.get(this).getAsString("pay");
        String uni = DeviceManager.getInstance().getImei(this);
        RequestParams data = new RequestParams();
        data.put("uni", uni);
        data.put("username", userID);
        data.put("pid", wxPid);
        data.put("amount", total_fee);
        data.put("_server", _server);
        data.put("extra_info", extra_info);
        data.put("json", "1");
        data.put("paymode", "1");
        // mch_app_id comes from DevicesUtil.getAppProcessName here; getPrepayParams computes it
        // again the same way instead of using the value the server returns.
        String appid=DevicesUtil.getAppProcessName(this);
        data.put("game", game);
        data.put("device_info", "AND_SDK");
        data.put("mch_app_id",appid);
        data.put("mch_app_name",appname);
        LogUtil.e("微信支付订单号请求", "参数" + data);
        JHttpClient.post(this, Constant.JQ_YIBAO_PAY, data, String.class,
                new DataCallback<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data) {
                        JSONObject js = null;
                        LogUtil.e("TAG", "data:" + data);
                        if (statusCode == 200) {
                            if (data != null) {
                                try {
                                    // Every field read with getString is required, and one missing
                                    // key throws into the catch. device_info is read with
                                    // optString and may be empty.
                                    js = new JSONObject(data);
                                    body = js.getString("body");
                                    device_info = js.optString("device_info");
                                    mch_app_id = js.getString("mch_app_id");
                                    mch_app_name = js.getString("mch_app_name");
                                    mch_create_ip = js.getString("mch_create_ip");
                                    mch_id = js.getString("mch_id");
                                    nonce_str = js.getString("nonce_str");
                                    notify_url = js.getString("notify_url");
                                    out_trade_no = js.getString("out_trade_no");
                                    service = js.getString("service");
                                    wx_total_fee = js.getString("total_fee");
                                    version = js.getString("version");
                                    sign = js.getString("sign");
                                    mchId = js.getString("mch_id");
                                    amount = js.getString("amount");
                                    discount_amount = js.getString("discount_amount");
                                    order_id = js.getString("order_id");
                                    order_name = js.getString("order_name");
                                    weixinkey=js.getString("key");
                                    String phpkey="YOUR_PHP_KEY";
                                    wxkey= Security.decrypt(weixinkey,phpkey);
                                    LogUtil.e("device_info: ", device_info);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Fields assigned before the throw keep their new values, but
                                    // these three are cleared so the check below fails and the
                                    // screen closes with a toast.
                                    notify_url = order_id = order_name = null;
                                }
                                if (notify_url != null || order_id != null || order_name != null) {
                                    // The check passes when any of the three fields is set. The
                                    // task sends its request off the main thread and reads the
                                    // fields just assigned.
                                    new GetPrepayIdTask().execute();
                                } else {
                                    Toast.makeText(NewPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            } else {
                                // A 200 status with a null body shows the "too many requests"
                                // toast. A non-200 status that reaches onSuccess shows nothing.
                                Toast.makeText(NewPayActivity.this, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                        Toast.makeText(NewPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Hashes the decimal text of a random number from 0 to 9999 with MD5.getMessageDigest.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Turns the fields saved from the WeChat order response into an XML request body. The
     * signature is the server's "sign" value copied unchanged, while mch_app_id and mch_app_name
     * are taken from this device and the intent. It also records out_trade_no in payOrderNo for
     * onPostExecute, so it must run after WxPay's response has been parsed.
     */
    public String getPrepayParams() {
        //获取折扣状态
        ACache.get(this).getAsString("pay");

        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        params.put("service", service);
        params.put("version", version);
        params.put("mch_id", mch_id);
        params.put("notify_url", notify_url);
        params.put("nonce_str", nonce_str);
        payOrderNo = out_trade_no;
        params.put("out_trade_no", payOrderNo);
        params.put("mch_create_ip", mch_create_ip);
        params.put("total_fee", wx_total_fee);
        params.put("device_info", device_info);
        String mch_app_id=DevicesUtil.getAppProcessName(this);
        params.put("mch_app_id", mch_app_id);
        params.put("mch_app_name",appname);
        params.put("sign", sign);
        LogUtil.e("sign", sign);
        return XmlUtils.toXml(params);
    }

    /**
     * Appends "&key=" and the given key to the string built by SignUtils.buildPayParams and
     * returns the MD5 hex digest from MD5.md5s in upper case.
     */
    public String createSign(String signKey, Map<String, String> params) {
        StringBuilder buf = new StringBuilder((params.size() +1) * 10);
        SignUtils.buildPayParams(buf, params, false);
        buf.append("&key=").append(signKey);
        String preStr = buf.toString();
        String sign = null;
        try {
            sign = MD5.md5s(preStr).toUpperCase();
        } catch (Exception e) {
            sign = MD5.md5s(preStr).toUpperCase();
        }
        return sign;
    }

    /**
     * Same construction as genNonceStr: the MD5 of a random number from 0 to 9999.
     */
    private String genOutTradNo() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Uses this class's buildPayParams, so keys are sorted and values are not encoded. For
     * example, {b=2, a=1} becomes "a=1&b=2&key=" plus the fixed key, which is then hashed with MD5
     * and upper-cased.
     */
    private String createSign(Map<String, String> params) {
        LogUtil.i("signer", "params-->" + params.toString());
        StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
        buildPayParams(buf, params, false);
        buf.append("&key=").append("YOUR_SIGN_KEY");
        String preStr = buf.toString();
        String sign = MD5.md5s(preStr).toUpperCase();
        return sign;
    }


    /**
     * Keys sort in String natural order, so upper-case letters come before lower-case ones. The
     * trailing "&" is removed by cutting the last character. With an empty map nothing is
     * appended, so that cut removes a character already in sb, or throws if sb is empty.
     */
    public void buildPayParams(StringBuilder sb, Map<String, String> payParams, boolean encoding) {
        List<String> keys = new ArrayList<String>(payParams.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            sb.append(key).append("=");
            if (encoding) {
                sb.append(urlEncode(payParams.get(key)));
            } else {
                sb.append(payParams.get(key));
            }
            sb.append("&");
        }
        sb.setLength(sb.length() - 1);
    }

    /**
     * Form-encodes the text in UTF-8, so a space becomes "+". Any Throwable returns the input
     * unchanged; URLEncoder.encode throws on null, so null comes back as null and is appended as
     * "null".
     */
    public String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
            return str;
        }
    }

    /**
     * onPreExecute shows a dialog on the main thread, doInBackground posts the XML to the gateway
     * on a worker thread, and onPostExecute runs on the main thread to start the WeChat payment or
     * report the error.
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

        private android.app.ProgressDialog dialog;
        BluetoothAdapter mBluetoothAdapter;
        private String accessToken;

        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask() {

        }

        @Override
        protected void onPreExecute() {
            dialog = android.app.ProgressDialog.show(NewPayActivity.this, "提示", "正在获取预支付订单...");
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // result is null when the gateway returns nothing or its XML fails to parse. In that
            // case a toast is shown and the shared mProgressDialog is cleared as well.
            if (result == null) {
                Toast.makeText(NewPayActivity.this, "获取prepayid失败，原因%s", Toast.LENGTH_LONG).show();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } else {
                // Status "0" means the gateway issued a token. wx_total_fee, the order amount in
                // fen according to its field comment, must be numeric text here, because
                // Double.parseDouble throws otherwise.
                if (result.get("status").equalsIgnoreCase("0")) {
                    Toast.makeText(NewPayActivity.this, "获取prepayid成功", Toast.LENGTH_LONG).show();
                    RequestMsg msg = new RequestMsg();
                    msg.setMoney(Double.parseDouble(wx_total_fee));
                    msg.setTokenId(result.get("token_id"));
                    msg.setOutTradeNo(payOrderNo);

                    msg.setTradeType(MainApplication.PAY_WX_WAP);
                    LogUtil.e("微信支付","微信支付");
                    // Starts the H5 WeChat flow with the token, amount and order number gathered
                    // from the two responses.
                    PayPlugin.unifiedH5Pay(NewPayActivity.this, msg);

                } else {
                    Toast.makeText(NewPayActivity.this, String.format("获取prepayid失败，原因%s", result.get("message")), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            String url = "https://paya.swiftpass.cn/pay/gateway";
            String entity = getPrepayParams();
            LogUtil.d(TAG, "wft_params: " + entity);
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            GetPrepayIdResult result = new GetPrepayIdResult();
            byte[] buf = Util.httpPost(url, entity);
            if (buf == null || buf.length == 0) {
                return null;
            }
            String content = new String(buf);
            LogUtil.d(TAG, "doInBackground, content = " + content);
            result.parseFrom(content);
            Map<String, String> map = null;
            try {
                map = XmlUtils.parse(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String respCode = data.getExtras().getString("resultCode");
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                AppManager.getInstance().finish(mContext);
                Intent intent = new Intent(this, PayEntryActivity.class);
                intent.putExtra("code", "支付成功");
                intent.putExtra("success", "0");
                startActivity(intent);
            } else {
                AppManager.getInstance().finish(mContext);
                Intent intent = new Intent(this, PayEntryActivity.class);
                intent.putExtra("code", "支付失败");
                intent.putExtra("success", "1");
                startActivity(intent);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static String yuan2fen(String money) {
        // Converts yuan text to fen by multiplying by 100. setScale(0) without a rounding mode
        // throws ArithmeticException when a fraction remains: "12.34" gives "1234", but "0.015"
        // gives 1.500 and throws.
        BigDecimal feedRate = new BigDecimal(100);
        return new BigDecimal(money).multiply(feedRate).setScale(0).toString();
    }


    /**
     * Posts the Alipay order request with the chosen aliPid. The response must carry "param", the
     * order string, and "pkcs8", the key used to sign it; the payment itself then runs through
     * PayTask on a new thread.
     */
    private void aliPay() {
        String uni = DeviceManager.getInstance().getImei(this);
        RequestParams data = new RequestParams();
        data.put("uni", uni);
        data.put("username", userID);
        data.put("pid", aliPid);
        data.put("amount", total_fee);
        data.put("_server", _server);
        data.put("extra_info", extra_info);
        data.put("json", "1");
        data.put("paymode", "1");
        data.put("game", game);
        JHttpClient.post(this, Constant.JQ_YIBAO_PAY, data, String.class,
                new DataCallback<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data) {
                        JSONObject js = null;
                        if (statusCode == 200) {
                            if (data != null) {
                                try {
                                    js = new JSONObject(data);
                                    param = js.getString("param");
                                    pkcs8 = js.getString("pkcs8");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Clears both fields after a partial parse, for example when
                                    // "param" was read but "pkcs8" was missing, so the check below
                                    // fails instead of signing with mixed data.
                                    param = pkcs8 = null;
                                }

                                if (param != null && pkcs8 != null) {
                                    String sign = sign(param);
                                    try {
                                        sign = URLEncoder.encode(sign, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // The signature is URL-encoded because characters such as "+",
                                    // "/" and "=" in it would otherwise break the order string.
                                    // For example, param "a=1" and sign "ab%2B" give
                                    // a=1&sign="ab%2B"&sign_type="RSA".
                                    final String payInfo = param + "&sign=\"" + sign + "\"&" + getSignType();
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(NewPayActivity.this);
                                            // PayTask.pay blocks until the Alipay flow returns,
                                            // which is why it runs off the main thread; its result
                                            // string goes back to mHandler under SDK_PAY_FLAG.
                                            String result = alipay.pay(payInfo, true);
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    // 必须异步调用
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } else {
                                    Toast.makeText(NewPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            } else {
                                Toast.makeText(NewPayActivity.this, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                        Toast.makeText(NewPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
        // The post is asynchronous, so this log line runs before any response arrives.
        LogUtil.e("支付宝支付订单请求", "http://pay.example/pay.php" + data);

    }

    /**
     * Signs with the pkcs8 field, so it is only meaningful after aliPay's response has set that
     * field.
     */
    private String sign(String content) {
        return SignsUtils.sign(content, pkcs8);
    }


    /**
     * Declares RSA as the signature type; it is appended to payInfo after the signature.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Static, so the order number written by getPrepayParams on the worker thread is the one
     * onPostExecute reads, and a later order from any instance overwrites it.
     */
    static String payOrderNo;
    /**
     * The order string from the Alipay response, signed as it stands.
     */
    private String param;
    /**
     * The key from the Alipay response that sign() passes to SignsUtils.sign.
     */
    private String pkcs8;
    private String mchId;
    private String wxkey;
    /**
     * 内容
     */
    private String body;
    /**
     * mch_id
     */
    private String mch_id;
    private String weixinkey;
    private String wxpaykey;
    /**
     * 设备信息
     */
    private String device_info;
    /**
     * 应用id
     */
    private String mch_app_id;
    /**
     * 应用名称
     */
    private String mch_app_name;
    /**
     * 下单IP
     */
    private String mch_create_ip;
    /**
     * 随机字符串
     */
    private String nonce_str;
    /**
     * 异步回调的连接
     */
    private String notify_url;
    /**
     * 商户订单号
     */
    private String out_trade_no;
    /**
     * 下单接口返回的订单金额（分）
     */
    private String wx_total_fee;
    /**
     * 微信支付类型
     */
    private String service;

    /**
     * 版本号
     */
    private String version;
    /**
     * 签名
     **/
    private String sign;

    private String strResult;

    /**
     * Records the index of the selected item in postion; onNothingSelected leaves the previous
     * value in place.
     */
    class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {

        //从下拉列表中选择item后调用
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            postion = arg2;
        }

        //没有选中时的处理
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }


}
