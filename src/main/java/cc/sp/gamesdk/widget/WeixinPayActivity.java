/*
 * Displays a pending order for a user and starts payment for it through one of two flows: a hosted
 * H5 flow built from a server-issued order, or a PayTask flow that uses an RSA-signed order
 * string. processLogic sends two GET requests to Constant.JQ_YIBAO_PAY. One decides whether the
 * weixinpay button is visible, and the other fills in the game and server labels. Clicking
 * weixinpay runs WxPay, which stores the order fields and decrypted signing key in fields that
 * GetPrepayIdTask later reads through getPrepayParams and createSign. Clicking alipay runs aliPay,
 * whose result comes back through mHandler. Both flows end by opening PayEntryActivity with "code"
 * and "success" extras ("0" paid, "1" failed, "2" pending).
 */
package cc.sp.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.sp.gamesdk.http.httplibrary.AsyncHttpResponseHandler;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.work.DataCallback;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.ui.PayBaseActivity;
import cc.sp.gamesdk.util.ActivityTask;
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

public class WeixinPayActivity extends PayBaseActivity{

	private String userID;
	private String gameID;
	private String server;
	private String game;
	/**
	 * Amount string exactly as received in the intent; it is shown with ".00" appended and sent to
	 * the gateway with "00" appended, so "6" displays as "6.00元" and is sent as "600".
	 */
	private String total_fee;
	private String order_id;// 订单ID

	private String body;
	private String extra_info;
	private String strResult;

	private int postion = 0;
	private TextView username1; // 账号
	private TextView gamename1; // 游戏名
	private TextView server1; // 服务器
	private TextView safepay; // 安全支付信息
	private ImageView yibaopay;
	private ImageView weixinpay;
	private ImageView alipay;
	private TextView wxpay;
	private ImageView back;

	private static final int SDK_PAY_FLAG = 1;// 支付宝返回值
	/**
	 * Static, so it is shared by every instance; getPrepayParams copies order_id into it and
	 * onPostExecute reads it back as the out trade number.
	 */
	static String payOrderNo;
	private String notify_url; // url
	private String order_name; // 订单名
	/**
	 * Encrypted key from the order response; WxPay decrypts it into wxkey, which createSign uses
	 * to sign the gateway request.
	 */
	private String wxpaykey;// 微信支付返回key
	private String wxkey;
	private String mchId;
	private String pid;
	/**
	 * Private key string from the aliPay response that sign() hands to SignsUtils; param is the
	 * order string that gets signed.
	 */
	private String pkcs8;
	private String param;
	private String gameName;
	String CsServer;
	String logonAccount;
	String mcid;
	/**
	 * Single dialog shared by showDialog, setMessage and closeDialog; GetPrepayIdTask also
	 * dismisses and clears it on failure.
	 */
	ProgressDialog mProgressDialog;
	String TAG = "CsPayActivity";

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil.getLayoutId(this, "cs_activity_weixinpay"));
	}

	@Override
	protected void findViewById() {
		username1 = (TextView) findViewById("username1");
		gamename1 = (TextView) findViewById("gamename1");
		server1 = (TextView) findViewById("server1");
		safepay = (TextView) findViewById("safepay");
		wxpay = (TextView) findViewById("wxpay");
		weixinpay = (ImageView) findViewById("weixinpay");
		alipay = (ImageView) findViewById("alipay");
		yibaopay = (ImageView) findViewById("yibaopay");
		back = (ImageView) findViewById("back");
	}

	@Override
	protected void processLogic() {
		// Both requests are asynchronous, so the labels set below appear first, and server1, wxpay
		// and the weixinpay visibility change only when the responses arrive.
		pid();
		pay();
		username1.setText(userID);
		gamename1.setText(gameID);
		safepay.setText(total_fee + ".00" + "元");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		weixinpay.setOnClickListener(this);
		alipay.setOnClickListener(this);
		yibaopay.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		Intent intent = getIntent();
		total_fee = intent.getStringExtra("total_fee");
		body = intent.getStringExtra("body");
		userID = intent.getStringExtra("userName");
		server = intent.getStringExtra("server");
		game = intent.getStringExtra("game");
		extra_info = intent.getStringExtra("extra_info");
		gameID = intent.getStringExtra("gameID");
		// Registers this activity with ActivityTask so it can be tracked alongside the SDK's other
		// screens.
		ActivityTask.getInstance().addTask(this);
	}

	//渠道支付加载框
    public void showDialog(Context mContext,String info,boolean flag)
    {
        // The dialog is created lazily and then reused; if it is already showing, it is dismissed
        // before being reconfigured and shown again.
        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(info);
        mProgressDialog.setCancelable(flag);
        mProgressDialog.show();
    }

    @Override
	protected void onResume() {
	    // Forces landscape on every resume, before super.onResume runs.
	    if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    super.onResume();
	}

    public void closeDialog(){
        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
            // Clearing the reference makes the next showDialog build a fresh dialog for whatever
            // context it is given.
            mProgressDialog.dismiss();
            mProgressDialog=null;
        }
    }

    public void setMessage(Context mContext,String info){
        // Does nothing unless a dialog is currently showing.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.setMessage(info);
        }
    }


	/**
	 * Expects a JSON array of channel objects. If the body is not an array, JSONArray throws
	 * before the visibility is touched, so the button keeps its layout visibility; a network
	 * failure leaves it unchanged too.
	 */
	private void pid() {
		RequestParams params = new RequestParams();
		params.put("username", userID);
		params.put("server", server);
		params.put("amount", total_fee);
		params.put("json", "1");
		params.put("game", game);

		JHttpClient.get(Constant.JQ_YIBAO_PAY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String data = new String(responseBody);
							try {
								JSONArray json = new JSONArray(data);
								if (json != null) {
									// Hides the button first, so it ends up visible only when some
									// entry has id "176", the pid that WxPay sends. An empty array
									// leaves it hidden.
									weixinpay.setVisibility(View.GONE);
									for (int i = 0; i < json.length(); i++) {
										JSONObject temp = json.optJSONObject(i);
										String pid = temp.optString("id");
										LogUtil.e("pid", pid);
										if (pid.equals("176")) {
											weixinpay
													.setVisibility(View.VISIBLE);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});

	}

	private void pay() {
		DeviceManager device = DeviceManager.getInstance();
        device.getImei(this);
		RequestParams params = new RequestParams();
		params.put("username", userID);
		// Uses pid "30", the same pid aliPay sends, and reads only "game" and "server" from the
		// reply. A missing key makes getString throw, and the labels keep their old text.
		params.put("pid", "30");
		params.put("amount", total_fee);
		params.put("server", server);
		params.put("json", "1");
		params.put("game", game);
		LogUtil.e("支付订单信息请求", "http://sdk.example/pay.php?"+params);
		JHttpClient.get(this, Constant.JQ_YIBAO_PAY, params, String.class,
				new DataCallback<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						if(statusCode==200){
							if(response!=null){
								try {
									JSONObject js = new JSONObject(response);
									gameName=js.getString("game");
									CsServer=js.getString("server");
									server1.setText(CsServer);
									wxpay.setText(gameName);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(WeixinPayActivity.this, "无法获取支付信息,请联系晨星客服", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,String arg2, Exception arg3) {
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Requests a new order with pid "176". On a parsed reply it stores the order fields and
	 * decrypted key, then starts GetPrepayIdTask; when parsing fails it shows a toast and closes
	 * the activity.
	 */
	private void WxPay() {
		DeviceManager device = DeviceManager.getInstance();
        String uni = device.getImei(this);
		RequestParams params = new RequestParams();
		params.put("uni", uni);
		params.put("username", userID);
		params.put("pid", "176");
		params.put("amount", total_fee);
		params.put("server", server);
		params.put("extra_info", extra_info);
		params.put("json", "1");
		params.put("paymode", "1");
		params.put("game", game);
		JHttpClient.post(this, Constant.JQ_YIBAO_PAY, params, String.class,
				new DataCallback<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						if(statusCode==200){
							if(response!=null){	
							try {
								JSONObject js = new JSONObject(response);
								// optString returns an empty string instead of throwing, so an
								// absent order_id alone does not count as a failed parse; the
								// other keys use getString and throw when missing.
								order_id = js.optString("order_id");
								notify_url = js.getString("notify_url");
								order_name = js.getString("order_name");
								wxpaykey = js.getString("key");
								mchId = js.getString("mchId");
								String key="YOUR_PHP_KEY";
								// Decrypts the returned key with a fixed key string; wxkey then
								// signs the gateway parameters in getPrepayParams.
								wxkey=Security.decrypt(wxpaykey,key);
							} catch (JSONException e) {
								e.printStackTrace();
								// Nulling all three fields lets the check below recognise a failed
								// parse, because a successful getString never returns null.
								notify_url = order_id = order_name = null;
							}
							if (notify_url == null && order_id == null
									&& order_name == null) {
								Toast.makeText(WeixinPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								// The task reads order_id, notify_url, order_name, mchId and wxkey
								// on a background thread, so they must be assigned before execute
								// is called.
								new GetPrepayIdTask().execute();
							}
						}else{
							Toast.makeText(WeixinPayActivity.this, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
						}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Exception arg3) {
						Toast.makeText(WeixinPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
	}

	private String genNonceStr() {
		// Uses the digest of a random integer from 0 to 9999 as the gateway nonce.
		return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000))
				.getBytes());
	}

	/**
	 * Collects the order fields into a map, signs it with wxkey, and serialises the map including
	 * the sign to XML for the gateway POST. As a side effect it sets the static payOrderNo.
	 */
	public String getPrepayParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("body", order_name); // 商品名称
		params.put("service", "unified.trade.pay");// 支付类型
		params.put("version", "1.0");
		params.put("mch_id", mchId);
		LogUtil.e("商户号", mchId);
		params.put("notify_url", notify_url);// 通知url
		params.put("nonce_str", genNonceStr());
		payOrderNo = order_id;
		
		LogUtil.e("订单", order_id);
		params.put("out_trade_no", payOrderNo);
		params.put("mch_create_ip", DevicesUtil.getPhoneIp()); // 终端IP
		// Appends "00" to the amount string, so "6" becomes "600".
		params.put("total_fee", total_fee+"00");
		LogUtil.e("金额", total_fee+".00");
		params.put("limit_credit_pay", "0");
		// The sign is computed before the "sign" key is added, so it covers every other parameter
		// but not itself.
		String sign = createSign(wxkey, params);
		params.put("sign", sign);
		return XmlUtils.toXml(params);
	}

	/**
	 * Takes the parameter string that SignUtils.buildPayParams writes without URL encoding,
	 * appends "&key=" and the key, and returns the upper-case MD5 of the result.
	 */
	public String createSign(String signKey, Map<String, String> params) {
		// Only an initial capacity estimate; the builder grows as needed.
		final StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
		SignUtils.buildPayParams(buf, params, false);
		buf.append("&key=").append(signKey);
		String preStr = buf.toString();
		String sign = "";
		try {
			sign = MD5.md5s(preStr).toUpperCase();
		} catch (Exception e) {
			sign = MD5.md5s(preStr).toUpperCase();
		}
		return sign;
	}

	private String genOutTradNo() {
		return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000))
				.getBytes());
	}

	// 按参数名排序拼接后加key做MD5签名
	private String createSign( Map<String, String> params) {
		LogUtil.i("tester", "params-->" + params.toString());
		StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
		// Uses this class's own sorted builder rather than SignUtils, and a fixed key in place of
		// a parameter.
		buildPayParams(buf, params, false);
		buf.append("&key=YOUR_SIGN_KEY");
		String preStr = buf.toString();
		return MD5.md5s(preStr).toUpperCase();
	}

	
	/**
	 * Appends key=value& for every key in sorted order, then trims the final "&"; for example
	 * {b=2, a=1} becomes "a=1&b=2". When encoding is false, a null value is written as "null".
	 */
	public void buildPayParams(StringBuilder sb, Map<String, String> payParams,
			boolean encoding) {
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
	

	public String urlEncode(String str) {
		try {
			// On any Throwable, including a null input, the input is returned unchanged.
			return URLEncoder.encode(str, "UTF-8");
		} catch (Throwable e) {
			return str;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay on the background thread in
				// aliPay.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// "9000" is treated as paid (success "0"), "8000" as awaiting confirmation
				// (success "2"), and any other status, including null, as failed (success "1").
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WeixinPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(WeixinPayActivity.this,
							PayEntryActivity.class);
					intent.putExtra("code", "支付成功");
					intent.putExtra("success", "0");
					startActivity(intent);
				}else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(WeixinPayActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(WeixinPayActivity.this,
							PayEntryActivity.class);
					intent.putExtra("code", "支付结果确认中");
					intent.putExtra("success", "2");
					startActivity(intent);
				}
				else {
					Toast.makeText(WeixinPayActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(WeixinPayActivity.this,
							PayEntryActivity.class);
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
	
	@Override
	public void onClick(View v) {
		// View ids are looked up by resource name through ResourceUtil, and the comparison is made
		// against them.
		if (v.getId() == ResourceUtil.getId(this, "back")) {
			finish();
		} else if (v.getId() == ResourceUtil.getId(this, "weixinpay")) {
			WxPay();
		} else if (v.getId() == ResourceUtil.getId(this, "alipay")) {
			aliPay();
		}
	}


	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener
	{
	    @Override
	    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
	    {
	        // Stores the selected index in the activity's postion field.
	        postion = position;
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> arg0)
	    {	
	    }
	}

	/**
	 * onPreExecute shows a dialog on the main thread, doInBackground builds and posts the signed
	 * XML and parses the reply into a map, and onPostExecute hands a successful token to PayPlugin
	 * on the main thread.
	 */
	public class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;
		BluetoothAdapter mBluetoothAdapter;
		private String accessToken ;
		public GetPrepayIdTask(String accessToken)
		{
			this.accessToken=accessToken;
					
		}
		public GetPrepayIdTask()
		{		
		}
		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog
					.show(WeixinPayActivity.this, "提示", "正在获取预支付订单...");

		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null result means the gateway returned no body or a reply XmlUtils could not
			// parse.
			if (result == null) {
				Toast.makeText(WeixinPayActivity.this, "获取prepayid失败，原因%s",
						Toast.LENGTH_LONG).show();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
	
			} else {
				// Status "0" is the only accepted case; the token_id from the reply and the stored
				// payOrderNo are passed to PayPlugin.unifiedH5Pay.
				if (result.get("status").equalsIgnoreCase("0")) {
					Toast.makeText(WeixinPayActivity.this, "获取prepayid成功",
							Toast.LENGTH_LONG).show();
					RequestMsg msg = new RequestMsg();
					// Builds the money value the same way as the gateway total_fee, so "6" becomes
					// 600.0.
					msg.setMoney(Double.parseDouble(total_fee + "00"));
					msg.setTokenId(result.get("token_id"));
					msg.setOutTradeNo(payOrderNo);
					msg.setTradeType(MainApplication.PAY_WX_WAP);
					LogUtil.e("微信支付", "微信支付");
					PayPlugin.unifiedH5Pay(WeixinPayActivity.this, msg);
	
				} else {
					Toast.makeText(WeixinPayActivity.this, "获取prepayid失败，原因%s",
							Toast.LENGTH_LONG).show();
	
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
        protected Map<String,String> doInBackground(Void... params) {

			String url = "https://paya.swiftpass.cn/pay/gateway";
			// Runs off the main thread, including the DevicesUtil.getPhoneIp call, and reads the
			// fields that WxPay filled in before starting this task.
			String entity = getPrepayParams();
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
			byte[] buf = Util.httpPost(url, entity);
			Map<String, String> map = null;
			if (buf == null || buf.length == 0) {
				return null;
			} else {
				String content = new String(buf);
				LogUtil.d(TAG, "doInBackground, content = " + content);
				prepayIdResult.parseFrom(content);
			
				try {
					// A parse exception is only printed, which leaves map null and makes
					// onPostExecute treat the reply like an empty one.
					map = XmlUtils.parse(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
			}

		}
	}

	/**
	 * Requests an order with pid "30". The server returns the unsigned order string (param) and
	 * the key (pkcs8); the string is signed, URL-encoded and handed to PayTask on a worker thread.
	 */
	private void aliPay() {
		DeviceManager device = DeviceManager.getInstance();
        String uni = device.getImei(this);
		RequestParams params = new RequestParams();
		params.put("uni", uni);
		params.put("username", userID);
		params.put("pid", "30");
		params.put("amount", total_fee);
		params.put("server", server);
		params.put("extra_info", extra_info);
		params.put("json", "1");
		params.put("paymode", "1");
		params.put("game", game);
		JHttpClient.post(this, Constant.JQ_YIBAO_PAY, params, String.class,
				new DataCallback<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						if(statusCode==200){
							if(response!=null){	
							try {
								JSONObject js = new JSONObject(response);
								param = js.getString("param");
								pkcs8 = js.getString("pkcs8");
							} catch (JSONException e) {
								e.printStackTrace();
								// Both fields are reset so the check below detects the failed
								// parse.
								param = pkcs8 = null;
							}
							if (param == null && pkcs8 == null) {
								Toast.makeText(WeixinPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								String sign = sign(param);
							try {
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// If param were a=1 and the encoded sign XYZ, payInfo would read
							// a=1&sign="XYZ"&sign_type="RSA".
							final String payInfo = param + "&sign="
									+ "\"" + sign + "\"" + "&"
									+ getSignType();

							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									PayTask alipay = new PayTask(WeixinPayActivity.this);
									String result = alipay.pay(payInfo, true);

									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									// PayTask.pay blocks until the payment finishes, so its result
									// is sent back to mHandler to update the UI on the main
									// thread.
									mHandler.sendMessage(msg);
								}
							};
							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
							}
						}else{
							Toast.makeText(WeixinPayActivity.this, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
						}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Exception arg3) {
						Toast.makeText(WeixinPayActivity.this, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
	}
	private String sign(String content) {
		// Signs with the pkcs8 value from the latest aliPay response, so it must be called only
		// after that response has been parsed.
		return SignsUtils.sign(content, pkcs8);
	}
	
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	/**
	 * Handles the result that comes back from the PayPlugin flow. A "resultCode" of "success",
	 * compared case-insensitively, opens PayEntryActivity as paid; anything else, including empty,
	 * opens it as failed. When data is null nothing runs, not even super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String respCode = data.getExtras().getString("resultCode");
			if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
				Toast.makeText(WeixinPayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(WeixinPayActivity.this,PayEntryActivity.class);
				intent.putExtra("code", "支付成功");
				intent.putExtra("success", "0");
				startActivity(intent);
			} else {
				Toast.makeText(WeixinPayActivity.this, "未支付", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(WeixinPayActivity.this, PayEntryActivity.class);
				intent.putExtra("code", "支付失败");
				intent.putExtra("success", "1");
				startActivity(intent);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
