/*
 * Lets the last logged-in user set a new password. processLogic loads the stored last login
 * account and shows its name, so it must run after findViewById has bound the name view. The
 * modify button checks both new entries with the format rules, then posts them with the old
 * password, device IMEI and cached session id. On status "0" the stored account's password is
 * updated, a success dialog appears and this dialog closes. The server message is shown for every
 * response.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.Security;
import cc.sp.gamesdk.util.SharedPreferenceUtil;

import org.apache.http.Header;

public class ModifyPasswordDialog extends BaseDialog {

    private TextView mTxtUserName;
    private EditText mEtNewPassword;
    private EditText mEtRepeatPassword;
    private Button mBtnModify;
    private ImageView mImgBack;
    /**
     * Null when no account is stored; the old password is then sent as an empty string.
     */
    private Account mLastLoginAccount;
    /**
     * Recomputed from the stored account password on every modify attempt.
     */
    private String oldPassword;

    public ModifyPasswordDialog(Context context) {
        super(context, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "btn_modifypwd_modify")) {   //修改密码
            modifyPassword();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "img_modifypwd_back")) {  //返回键
            dismiss();
        }
    }

    private void modifyPassword() {
        final String newPassword = mEtNewPassword.getText().toString().trim();
        String repeatPassword = mEtRepeatPassword.getText().toString().trim();

        // The stored password may be encrypted. A non-null result from Security.decrypt is taken
        // as the plain old password, and a null result means the stored value is sent as it is.
        String password = mLastLoginAccount == null ? "" : mLastLoginAccount.getPassword();

        if (Security.decrypt(password, "PLACEHOLDER_KEY_") != null) {
            oldPassword = Security.decrypt(password, "PLACEHOLDER_KEY_");  //解密后的值
        } else {
            oldPassword = password;
        }
        String sessionId = ACache.get(getContext()).getAsString("sessionId");
        String device_imei = CommonUtil.getMobileIMIE(getContext());
        if (CommonUtil.checkPasswordSameFormat(getContext(), newPassword, repeatPassword)) {
            // For accounts of type qq_login, the saved qqCookie preference is added as a cookie
            // header on JHttpClient before the post.
            if (mLastLoginAccount != null && mLastLoginAccount.getType().equals("qq_login")) {
                String qqCookie = (String) SharedPreferenceUtil.getPreference(getContext(), "qqCookie", "");
                JHttpClient.addHeader("cookie", qqCookie);
            }
            RequestParams params = new RequestParams();
            params.put("do", "pwd_up");
            params.put("device_imei", device_imei);
            params.put("password", newPassword);
            params.put("password1", repeatPassword);
            params.put("password_old", oldPassword);
            params.put("session_id", sessionId);
            JHttpClient.post(getContext(), Constant.USER_SECURITY, params, Response.class, new ProgressDataCallback<Response>(new DefaultHttpProgress(getContext(), "正在修改密码...")) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, Response data) {
                    // The local entry under cslogin, keyed by the account's user name, gets the
                    // new password so later prefills use it.
                    if (data.getStatus().equals("0")) {
                        //更新本地账号密码
                        CommonUtil.updateLoginAccount(mLastLoginAccount.getUserName(), newPassword, "cslogin");

                        //弹出信息
                        CSSafetyResult result = new CSSafetyResult(ModifyPasswordDialog.this.getContext(), "修改密码成功");
                        result.show();
                        ModifyPasswordDialog.this.dismiss();
                    }
                    // Runs on success and failure alike, so on success the server message appears
                    // alongside the success dialog.
                    CommonUtil.showMessage(ModifyPasswordDialog.this.getContext(), data.getMsg());

                }
            });
            LogUtil.e("修改密码", "http://s.sdk.example/users/users_do.php");
        }
    }

    @Override
    protected void findViewById() {
        mTxtUserName = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_modifypwd_username"));
        mEtNewPassword = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_modifypwd_newpassword"));
        mEtRepeatPassword = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_modifypwd_repeatpassword"));
        mBtnModify = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_modifypwd_modify"));
        mImgBack = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_modifypwd_back"));
    }

    @Override
    protected void processLogic() {
        mLastLoginAccount = CommonUtil.getLastLoginAccount();
        if (mLastLoginAccount != null) {
            mTxtUserName.setText(mLastLoginAccount.getUserName());
        }
    }

    @Override
    protected void setListener() {
        mBtnModify.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_modifypwd"));
    }
}
