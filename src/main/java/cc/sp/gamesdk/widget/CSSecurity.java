/*
 * Shows the account-security dialog with three rows: phone, security question and email. Each row
 * is labelled bound or not bound from the user-info endpoint. getUserInfo fills the labels, the
 * stored phone, question and email, and the three bind flags. onClick reads those flags to decide,
 * per row, whether to open a dialog that binds the item or one that shows its current value. Every
 * row tap dismisses this dialog first. Until a successful response arrives, all flags are false
 * and every tap opens a binding dialog.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.UserInfoResponse;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;

import org.apache.http.Header;

public class CSSecurity extends BaseDialog {

    private ImageView back;
    private TextView tv_security_mobile, tv_security_question, tv_security_email;
    private LinearLayout lymobile, lyquestion, lyemail;
    private String phoneNumber, question, email;
    /**
     * These flags are assigned only in the success callback, and nothing here resets them. They
     * therefore keep the values from the last successful response for the lifetime of this dialog.
     */
    private boolean mIsBindPhone;
    private boolean mIsBindEmail;
    private boolean mIsBindQuestion;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "back")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(),
                "cs_ly_security_mobile")) {
            // The bound branch needs a non-empty phone to be reached, because the flag also
            // requires one. The detail text therefore never shows an empty number.
            if (!mIsBindPhone) {
                dismiss();
                BindPhoneDialog dialog = new BindPhoneDialog(getContext());
                dialog.show();
            } else {
                dismiss();
                CSBindDetailDialog dtdialog = new CSBindDetailDialog(
                        getContext(),
                        "您绑定的手机：" + phoneNumber,
                        "更换了手机？自助申诉", "修改绑定手机");
                dtdialog.show();

            }
        } else if (v.getId() == ResourceUtil.getId(getContext(),
                "cs_ly_security_question")) {
            if (!mIsBindQuestion) {
                dismiss();
                BindQuestionDialog quedialog = new BindQuestionDialog(
                        getContext());
                quedialog.show();
            } else {
                dismiss();
                CSBindDetailDialog dtdialog = new CSBindDetailDialog(
                        getContext(),
                        "您设置的密保：" + question,
                        "忘记密保问题?", "自助申诉修改密保");
                dtdialog.show();

            }
        } else if (v.getId() == ResourceUtil.getId(getContext(),
                "cs_ly_security_email")) {
            if (!mIsBindEmail) {
                dismiss();
                BindEmailDialog emadialog = new BindEmailDialog(getContext());
                emadialog.show();
            } else {
                dismiss();
                CSBindDetailDialog dtdialog = new CSBindDetailDialog(
                        getContext(),
                        "您绑定的邮箱：" + email,
                        "更换了邮箱？自助申诉", "修改绑定邮箱");
                dtdialog.show();

            }
        }
    }

    @Override
    protected void findViewById() {
        // The ids are looked up by name at run time, so loadLayout must already have set the
        // content view. setListener and the success callback rely on these fields being filled.
        lymobile = (LinearLayout) findViewById(ResourceUtil.getId(getContext(),
                "cs_ly_security_mobile"));
        lyquestion = (LinearLayout) findViewById(ResourceUtil.getId(getContext(),
                "cs_ly_security_question"));
        lyemail = (LinearLayout) findViewById(ResourceUtil.getId(getContext(),
                "cs_ly_security_email"));
        back = (ImageView) findViewById(ResourceUtil.getId(getContext(), "back"));
        tv_security_mobile = (TextView) findViewById(ResourceUtil.getId(
                getContext(), "tv_security_mobile"));
        tv_security_question = (TextView) findViewById(ResourceUtil.getId(
                getContext(), "tv_security_question"));
        tv_security_email = (TextView) findViewById(ResourceUtil.getId(
                getContext(), "tv_security_email"));
    }

    @Override
    protected void processLogic() {
        getUserInfo();
    }

    private void getUserInfo() {
        // For QQ logins, the cookie saved under qqCookie is attached to the request, or an empty
        // string if none is stored. Other account types send no extra header.
        Account lastAccount = CommonUtil.getLastLoginAccount();
        if(lastAccount!=null&&lastAccount.getType().equals("qq_login")) {
            String qqCookie = (String) SharedPreferenceUtil.getPreference(getContext(),
                    "qqCookie", "");
            JHttpClient.addHeader("cookie", qqCookie);
        }
        JHttpClient.get(getContext(), Constant.USER_INFO, null,
                UserInfoResponse.class,
                new ProgressDataCallback<UserInfoResponse>(
                        new DefaultHttpProgress(getContext(), "正在取得个人信息...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          UserInfoResponse data) {

                        // Only a status of "0" updates anything. Any other status leaves the
                        // labels as the layout defines them and all flags false.
                        if (data.getStatus().equals("0")) {
                            // The label follows bind_cellphone alone, but the flag also needs a
                            // non-empty phone. With bind_cellphone 1 and an empty phone, the row
                            // reads bound while a tap still opens BindPhoneDialog.
                            if (data.getBind_cellphone() != 1) {
                                tv_security_mobile.setText("密保手机(未绑定)");
                            } else {
                                tv_security_mobile.setText("密保手机(已绑定)");
                                phoneNumber = data.getPhone();
                                mIsBindPhone = TextUtils.isEmpty(phoneNumber) ? false
                                        : true;
                            }
                            String que = data.getQuestion();
                            // A question counts as set only when it is longer than one character.
                            // For example, "ab" marks it set and stores it, while "a" shows it
                            // unset and leaves the flag false.
                            if (que.length() > 1) {
                                tv_security_question.setText("密保问题(已设置)");
                                question = data.getQuestion();
                                LogUtil.e("问题",question);
                                mIsBindQuestion = TextUtils.isEmpty(question) ? false
                                        : true;
                            } else {
                                tv_security_question.setText("密保问题(未设置)");
                            }
                            String el = data.getEmail();
                            // The email uses the same length rule as the question: two or more
                            // characters mark it bound and store it for the detail dialog.
                            if (el.length() > 1) {
                                tv_security_email.setText("密保邮箱(已绑定)");
                                email = data.getEmail();
                                mIsBindEmail = TextUtils.isEmpty(email) ? false
                                        : true;
                            } else {
                                tv_security_email.setText("密保邮箱(未绑定)");
                            }

                        }
                    }

                });
    }

    @Override
    protected void setListener() {
        lyemail.setOnClickListener(this);
        lyquestion.setOnClickListener(this);
        lymobile.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_activity_security"));
    }

    /**
     * Reports the flag as of the last successful response; before that response arrives this is
     * false.
     */
    public boolean getIsBindPhone() {
        return mIsBindPhone;
    }

    public boolean getIsBindEmail() {
        return mIsBindEmail;
    }

    public boolean getIsBindQuestion() {
        return mIsBindQuestion;
    }

    public CSSecurity(Context context) {
        super(context, true);
    }
}
