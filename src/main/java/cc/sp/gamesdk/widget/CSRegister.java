/*
 * Shows the account registration dialog and sends its form to the server. A registration can start
 * from the register button, from the password field's send, done or Enter action, or, when built
 * with intoType 1, straight from processLogic after the fields are filled from the IMEI or random
 * digits. register() masks listed substrings in the username and posts the form. On status "0" it
 * saves the account and session data, notifies the SPCallback, shows a success toast, fetches the
 * scrolling messages and dismisses. The same callback is handed to CSLogin or CSMobileLogin when
 * the user leaves, so setCallback must be called before show for any path to report a result.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.AsyncHttpResponseHandler;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.http.utils.NetWorkUtil;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.sdk.SPSDKStatusCode;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;
import cc.sp.gamesdk.util.WindowUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSRegister extends BaseDialog {

    private TextView mEnLogoName;
    private TextView mCnLogoName;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mBtnRegister;

    private TextView mBack;

    private SPCallback<LoginResponse> mCallback;
    private int mIntoType = 0;
    private CheckBox mCbxJQProtocol;
    private Account mLastRegisterAccount;
    private TextView mTxtMobileLogin;
    /**
     * Built during field initialisation, after the BaseDialog constructor, so getContext() is
     * already set. On success it receives "sessionId" and "sign".
     */
    private ACache cache = ACache.get(getContext());
    private CheckBox check_box;
    /**
     * True while the password is shown as plain text. It starts true to match processLogic, which
     * checks check_box and applies HideReturnsTransformationMethod.
     */
    private boolean isChecked = true;

    /**
     * Filled in processLogic. register() uses it to override request fields, and login_success
     * reads its game id for the message request.
     */
    private GameParams mGameParams;

    private TextView mAgreement;
    /**
     * True only for the two-argument constructor with intoType 1. The one-argument constructor
     * leaves this false and mIntoType 0, which gives a blank manual form.
     */
    private boolean autoGenerateAcc;

    /**
     * The callback gets the LoginResponse on success and is passed on to CSLogin or CSMobileLogin
     * if the user leaves. When it is null, a registration still saves the account but skips the
     * session preferences and the onSuccess call.
     */
    public void setCallback(SPCallback<LoginResponse> mCallback) {
        this.mCallback = mCallback;
    }

    public CSRegister(Context context) {
        super(context, 1f);
    }

    /**
     * Both the auto-fill in processLogic and the immediate register() call depend on the value
     * stored here.
     */
    public CSRegister(Context context, int intoType) {
        super(context, 1f);
        mIntoType = intoType;
        autoGenerateAcc = intoType == 1;
    }

    @Override
    protected void loadLayout() {
        // The layout and every view id below are resolved by name through ResourceUtil. The names
        // must match the ones onClick compares against.
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_register"));

    }

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_register_username"));
        mEtPassword = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_register_password"));
        mBtnRegister = (TextView) findViewById(ResourceUtil.getId(getContext(), "btn_register_register"));
        mTxtMobileLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login_phone"));
        mBack = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_register_back_login"));
        mAgreement = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_user_agreement"));

        check_box = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "check_box"));
        mCnLogoName = (TextView) findViewById(ResourceUtil.getId(getContext(), "cn_logo_name"));
        mEnLogoName = (TextView) findViewById(ResourceUtil.getId(getContext(), "en_logo_name"));
    }

    /**
     * 利用正则表达式判断字符串是否是数字
     *
     * @param str :传入的字符串
     * @return 是数字返回true, 否则返回false
     */
    public static boolean isNumeric(String str) {
        // matches() needs the whole string to be digits, and "*" allows zero of them: "123" and ""
        // give true, while "12a" gives false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
    @Override
    protected void processLogic() {
        // With no IMEI, the username is a random int from 0 to 999999999, so it can be shorter
        // than nine digits (e.g. 4521). The password is 100000 plus nextInt(900000), which is
        // always six digits. With an IMEI, the IMEI is the username and its second half is the
        // password: a 15-character IMEI gives substring(7), its last 8 characters.
        if(autoGenerateAcc){
            String imei = DeviceManager.getInstance().getImei(getContext(), "");
            if(TextUtils.isEmpty(imei)){
                int count = (int) (Math.random() * 1000000000);
                mEtUserName.setText(count + "");
                count = 100000 + new SecureRandom().nextInt(900000);
                mEtPassword.setText(count + "");
            }else{
                mEtUserName.setText(imei);
                imei = imei.substring(imei.length()/2);
                mEtPassword.setText(imei);
            }
        }

        // This has to come before the register() call below, because register() reads mGameParams
        // to build its request.
        mGameParams = SPGameSDK.defaultSDK().getGameParams();


        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        check_box.setChecked(true);
        // The auto-filled values go through the same masking and CommonUtil.checkFormat as a
        // manual submission. If the format check fails, nothing is posted and the dialog stays
        // open.
        if (mIntoType == 1) {
            register();
        }

        // channel tag is fixed for this build
        switch (3) {
            case 1:
                mCnLogoName.setText(ResourceUtil.getStringId(getContext(), "qr_game"));
                mEnLogoName.setText(ResourceUtil.getStringId(getContext(), "qr1024_games"));
                mAgreement.setText(ResourceUtil.getStringId(getContext(), "eula_qr"));
                break;
            case 2:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                mAgreement.setText(ResourceUtil.getStringId(getContext(), "eula_user"));
                break;
            // With tag 3, both logo texts are blanked and the agreement view shows the eula_user
            // string.
            case 3:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                mAgreement.setText(ResourceUtil.getStringId(getContext(), "eula_user"));
                break;
            default:
                break;
        }

    }

    @Override
    protected void setListener() {
        // Every click goes to onClick, which tells the views apart by resolving their id names
        // again.
        mBtnRegister.setOnClickListener(this);
        mTxtMobileLogin.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // A send or done action, or an Enter key-down, submits the form. Returning false leaves
        // the event unconsumed, so the editor's default handling still runs.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                    register();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(getContext(), "btn_register_register")) {
            register();
        } else if (view.getId() == ResourceUtil.getId(getContext(), "txt_login_phone")) {
            // Both exits pass no auto-login and no account, so the login screens open empty.
            backMobileLogin(false, null);
        } else if (view.getId() == ResourceUtil.getId(getContext(), "txt_register_back_login")) {
            backLogin(false, null);
        } else if (view.getId() == ResourceUtil.getId(getContext(), "txt_user_agreement")) {
            showNoticeDialog();
        } else if (view.getId() == ResourceUtil.getId(getContext(), "check_box")) {

            // The CheckBox has already toggled itself by the time onClick runs. Turning the
            // password visible needs no confirmation, but hiding it first asks through
            // PayErrorDialog, and only a confirm masks the field and clears isChecked.
            if (!isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = true;
            } else if (isChecked) {
                final PayErrorDialog dialog = new PayErrorDialog(getContext());
                dialog.setConfimText("确定");
                dialog.setCancelText("取消");
                dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");


                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The click has already unchecked the box, so a cancel checks it again to
                        // match the password, which is still visible.
                        check_box.setChecked(true);
                    }
                });
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        isChecked = false;
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Opens the agreement page in CommonWebView with the txt_agreement title. With tag 3 the
     * default branch picks the page.
     */
    private void showNoticeDialog() {
        // channel tag is fixed for this build
        switch (3) {
            case 0:
                CommonWebView.startCommonWebView(getContext(),
                        getContext().getString(ResourceUtil.getStringId(getContext(), "txt_agreement")),
                        "http://m.portal.example/html/usersProtocol.html");
                break;
            case 1:
                CommonWebView.startCommonWebView(getContext(),
                        getContext().getString(ResourceUtil.getStringId(getContext(), "txt_agreement")),
                        "http://m.portal.example/html/usersProtocol_qr.html");
                break;
            default:
                CommonWebView.startCommonWebView(getContext(),
                        getContext().getString(ResourceUtil.getStringId(getContext(), "txt_agreement")),
                        "http://m.portal.example/html/usersProtocol_other.html");
                break;
        }
    }

    /**
     * Dismisses this dialog before showing the mobile login, which takes over mCallback so a later
     * login still reaches the original caller.
     */
    private void backMobileLogin(boolean isAutoLogin, Account lastAccount) {
        dismiss();
        CSMobileLogin login = new CSMobileLogin(getContext());
        login.setCallback(mCallback);
        login.show();

    }

    /**
     * Like backMobileLogin, but it also forwards the auto-login flag and the last account to
     * CSLogin.
     */
    private void backLogin(boolean isAutoLogin, Account lastAccount) {
        dismiss();
        CSLogin login = new CSLogin(getContext());
        login.setIsAutoLogin(isAutoLogin);
        login.setCallback(mCallback);
        login.setLastLoginAccount(lastAccount);
        login.show();
    }

    private void register() {
        final String userName = mEtUserName.getText().toString().trim();

        // Each String.replace swaps every literal, case-sensitive occurrence, and the calls run in
        // order on the output of the one before. Earlier swaps can therefore hide text from later
        // ones: "Fuckyou" becomes "****you" at the "Fuck" entry, so the "FUCKYOU" and "fuckyou"
        // entries never see it. Short entries also hit ordinary names: "tour1" becomes "to**1".
        // The replacement length can differ from the match, so the name may change length. Nothing
        // rejects a masked name, so it is the masked name that is registered.
        String maskedName = userName.replace("fuck", "****").replace("AIDS", "****")
                .replace("aids", "****").replace("Aids", "****")
                .replace("DICK", "****").replace("dick", "****")
                .replace("Dick", "****").replace("penis", "****")
                .replace("sex", "***").replace("SM", "**")
                .replace("urban", "*****").replace("cao", "***")
                .replace("TMD", "***").replace("urban-rivals", "****")
                .replace("rivals", "****").replace("UR", "**")
                .replace("ur", "**").replace("bt", "**")
                .replace("butthead", "****").replace("butthole", "****")
                .replace("cctv", "****").replace("CCTV", "****")
                .replace("@sshole", "****").replace("a$$hole", "****")
                .replace("a$shole", "****").replace("Admin", "****")
                .replace("as$hole", "****").replace("ASS", "**")
                .replace("asshole", "****").replace("bastard", "****")
                .replace("bbscity", "****").replace("beijingspring", "****")
                .replace("bignews", "****").replace("bitch", "****")
                .replace("Bitch", "****")
                .replace("bjzc", "****")
                .replace("boxun", "****")
                .replace("chengmingmag", "****")
                .replace("chinesenewsweek", "****")
                .replace("cunt", "****")
                .replace("dajiyuan", "****").replace("damm", "****")
                .replace("damn", "****").replace("dick", "****")
                .replace("Dick", "****").replace("DICK", "****")
                .replace("epochtimes", "****").replace("F.L.G", "***")
                .replace("falun", "****").replace("fawanghuihui", "****")
                .replace("fgmtv", "****").replace("flg", "***")
                .replace("FLG", "***").replace("fofg", "****")
                .replace("fosaon", "****").replace("fu(", "***")
                .replace("fuc", "***").replace("Fuck", "****")
                .replace("FUCK", "****").replace("FUCKYOU", "****")
                .replace("fuckyou", "****").replace("fuk", "***")
                .replace(",fv(", "**").replace("fvc", "***")
                .replace("gamemaster", "****")
                .replace("GAMEMASTER", "****")
                .replace("gameMASTER", "****")
                .replace("GAMEmaster", "****")
                .replace("ＧＡＭＥ　ｍａｓｔｅｒ", "****")
                .replace("ｇａｍｅ　ＭＡＳＴＥＲ", "****")
                .replace("ＧＡＭＥ　ＭＡＳＴＥＲ", "****")
                .replace("ｇａｍｅ　ｍａｓｔｅｒ", "****")
                .replace("GameMaste", "****")
                .replace("GameMaster", "****")
                .replace("GAMEMASTER", "****")
                .replace("gc365", "****")
                .replace("globalrescue", "****")
                .replace("Gm", "**")
                .replace("gM", "**")
                .replace("gm", "**")
                .replace("minghui", "****")
                .replace("mingpaonews", "****")
                .replace("minhui", "****")
                .replace("NMD", "**")
                .replace("NND", "***")
                .replace("nnd", "***")
                .replace("on9", "***")
                .replace("ON9", "***")
                .replace("orgasmus", "****")
                .replace("T.M.D", "****")
                .replace("JB", "**")
                .replace("jb", "**")
                .replace("peacehall", "****")
                .replace("penis", "****")
                .replace("phuc", "****")
                .replace("piss", "****")
                .replace("PUSSY", "****")
                .replace("pussy", "****")
                .replace("renminbao", "****")
                .replace("ri", "**")
                .replace("SB", "**")
                .replace("sb", "**")
                .replace("screw", "****")
                .replace("secretchina", "****")
                .replace("sega", "****")
                .replace("sex", "****")
                .replace("sf", "****")
                .replace("sh!t", "****")
                .replace("shengda", "****")
                .replace("SHIT", "****")
                .replace("shit", "****")
                .replace("shyt", "****").replace("SM", "**")
                .replace("snatch", "****")
                .replace("soundofhope", "****").replace("SUCK", "****")
                .replace("suck", "****").replace("Suck", "****")
                .replace("TMD", "****").replace("tmd", "***")
                .replace("TNND", "****").replace("tnnd", "****")
                .replace("WG", "**").replace("wg", "**").replace("WG", "**")
                .replace("Wg", "**").replace("wG", "**").replace("wg", "**")
                .replace("xinguangming", "****").replace("xinsheng", "****")
                .replace("yuanming", "****").replace("zhengjian", "****")
                .replace("zhengqing", "****").replace("zhengwunet", "****")
                .replace("zhongguohun", "****").replace("j8", "**")
                .replace("NPC", "***");

        System.out.println(maskedName);
        // The masked name is written back so the user sees what will be registered. login_success
        // later reads this field for the popup username.
        mEtUserName.setText(maskedName);

        final String password = mEtPassword.getText().toString().trim();

        String imei = DeviceManager.getInstance().getImei(getContext());

        String device_model = android.os.Build.MODEL;// 手机型号
        String device_os = "Android " + android.os.Build.VERSION.RELEASE;
        String device_network = NetWorkUtil.getNetworkType(getContext());
        String referer_ex = StatisticsManager.getReferer(getContext());
        String ad_param = StatisticsManager.getAdParam(getContext());
        String app_id = AppUtil.getMetaValue(getContext(), "app_id");

        // The format check runs on the masked name and the trimmed password. When it fails, no
        // request is made.
        if (CommonUtil.checkFormat(getContext(), maskedName, password)) {
            RequestParams params = new RequestParams();
            params.put("username", maskedName);
            params.put("password", password);
            // This game_id, along with "referer" and "server" below, is a default. The mGameParams
            // block replaces them when the params exist.
            params.put("game_id", SPGameSDK.defaultSDK().getGameParams().getGameId());
            params.put("return_json", "1");
            params.put("referer", "sp");
            params.put("server", "1");
            params.put("platform", 3);
            params.put("device_imei", imei);
            params.put("device_model", device_model);
            params.put("device_os", device_os);
            params.put("device_network", device_network);
            params.put("referer_ex", referer_ex);
            params.put("ad_param", ad_param);
            params.put("app_id", app_id);
            // A non-empty JQServer replaces "server". Otherwise "server" stays "1" and the
            // developer server (or "") goes under "_server". A null referer or game id is sent as
            // "".
            if (mGameParams != null) {
                String union = mGameParams.getUnion();
                params.put("union", union);
                if(!TextUtils.isEmpty(mGameParams.getJQServer())){
                    params.put("server", mGameParams.getJQServer());
                }else{
                    params.put("_server", mGameParams.getDeveloperServer() == null ? "" : mGameParams.getDeveloperServer());
                }
                params.put("referer", mGameParams.getReferer() == null ? "" : mGameParams.getReferer());
                params.put("game_id", mGameParams.getGameId() == null ? "" : mGameParams.getGameId());
            }
            LogUtil.e("注册", "http://s.portal.example/api/register.php");
            // DefaultHttpProgress shows a progress dialog with the "正在注册..." text while the post
            // is in flight, and the response is parsed into LoginResponse.
            JHttpClient.post(getContext(), Constant.REGISTER, params, LoginResponse.class, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在注册...")) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, LoginResponse t) {



                    // Any status other than "0" shows the server's msg in a short toast and leaves
                    // the dialog open, so the user can edit and try again.
                    if (t.getStatus().equals("0")) {  //注册成功
                        if (mIntoType == 1) {
                            CommonUtil.saveLoginAccount(getContext(), maskedName, "*******", "csregister");
                        } else {
                            CommonUtil.saveLoginAccount(getContext(), maskedName, password, "csregister");
                            saveAccountPic(maskedName);
                        }
                        mLastRegisterAccount = CommonUtil.getLoginAccount(maskedName);
                        // The session id, token, timestamp and the whole response go to
                        // SharedPreferences only when a callback is set. The username and session
                        // id are set on t before the Gson serialisation, so the stored loginInfo
                        // contains them.
                        if (mCallback != null) {
                            t.setUsername(maskedName);
                            String sid = t.getSession_id();
                            String token = t.getToken();
                            long timestamp = t.getTimestamp();
                            cache.put("sessionId", sid);
                            t.setSessionId(sid);

                            SharedPreferenceUtil.savePreference(getContext(), "sessionId", sid);
                            SharedPreferenceUtil.savePreference(getContext(), "token", token);
                            SharedPreferenceUtil.savePreference(getContext(), "timestamp", timestamp + "");
                            SharedPreferenceUtil.savePreference(getContext(), "loginInfo", new Gson().toJson(t));
                            mCallback.onSuccess(SPSDKStatusCode.SUCCESS, t);
                        }
                        // These run on every success, whether or not a callback is set. The toast
                        // and message fetch come before dismiss, and the dialog closes last.
                        cache.put("sign", "2");
                        login_success();
                        SPGameSDK.defaultSDK().startScrollText();
                        CSRegister.this.dismiss();
                    } else {//注册失败
                        ToastUtils.toastShort(getContext(), t.getMsg());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                    super.onFailure(statusCode, headers, responseString, error);
                    // Any transport failure shows the no_network text, and the dialog stays open
                    // for another attempt.
                    ToastUtils.toastLong(getContext(), ResourceUtil.getStringId(getContext(), "no_network"));
                }
            });
        }
    }

    /**
     * Draws the register_root view into a bitmap the size of the whole display, so any area the
     * view doesn't cover stays transparent. It then writes a PNG to the root of external storage
     * named sp_<username>_<14-digit timestamp>.png: user "abc" gives "/sp_abc_" plus
     * yyyyMMddHHmmss plus ".png". The registration has already succeeded when this runs, so a
     * failed save only affects the toast.
     */
    private void saveAccountPic(String userName) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp" + "_" + userName + "_" + strDate + ".png";

        View root = findViewById(ResourceUtil.getId(getContext(), "register_root"));
        // 创建位图
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(bmp);

        // 将 view 中的内容画到画布上面
        root.draw(canvas);
        // 保存位图
        //保存路径
        File file = new File(filePath);
        //文件写入流
        FileOutputStream outStream;
        // If the file can't be opened (no external storage, or writing not allowed), a long toast
        // appears and the method returns before compressing.
        try {
            //获取文件流
            outStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.toastLong(getContext(), "注册失败！无法找到该路径,请确认手机中是否有插入SD卡!");
            return;
        }
        //把位图写入到该文件流中
        //100表示不压缩
        boolean isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        // A failure to close turns the result into a failure even when compress returned true, so
        // the user gets the storage-permission message.
        try {
            outStream.close();
        } catch (IOException e) {
            isSuccess = false;
        }
        if (isSuccess) {
            ToastUtils.toastLong(getContext(), "注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
        } else {
            ToastUtils.toastLong(getContext(), "保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }

    /**
     * The username comes from the text field, which register() has already set to the masked name.
     * A ToastSuccessDialog shows and a one-shot CountDownTimer closes it: onTick does nothing, and
     * onFinish dismisses it after about one second if it is still showing.
     */
    private void login_success() {
        final String username;
        username = mEtUserName.getText().toString().trim();
        final ToastSuccessDialog toast_success = new ToastSuccessDialog(getContext(),
                new OnDialogListener() {

                    @Override
                    public void onImageClick(View arg0) {
                    }
                });
        toast_success.show();


        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (toast_success.isShowing()) {
                    toast_success.dismiss();
                }
            }
        }.start();

        //***********************************获取跑马灯系列****************

        RequestParams params = new RequestParams();
        params.put("do", "get_message");
        params.put("name", "sdk跑马灯信息");
        params.put("page", "game");
        params.put("postfix", "msg_" + mGameParams.getGameId());
        JHttpClient.post(Constant.BROADCAST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String str = new String(responseBody);
                    JSONArray mArray = null;
                    try {
                        mArray = new JSONArray(str);
                        if (mArray != null) {
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject jsonObject1 = mArray.optJSONObject(i);
                                String title = jsonObject1.optString("title");
                                String url = jsonObject1.optString("url");
                                WindowUtils.showPopupWindow(getContext(), username, title, url);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogUtil.e("title", null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * The login dialog is opened before the base handling runs. backLogin has already dismissed
     * this dialog, so Back always returns to CSLogin with an empty form.
     */
    @Override
    public void onBackPressed() {
        backLogin(false, null);
        super.onBackPressed();
    }
}
