/*
 * Password recovery screen that resets a password by answering a security question. The user picks
 * a question from CS_QuestionDialog, which stores the text in question and shows it, then submits
 * the username, new password and answer to Constant.FIND_PASSWORD. A response with status "0"
 * saves the new credentials locally, broadcasts them to this app's package and finishes the host
 * activity. The username can be pre-filled from the "userName" argument, which getExtraParams
 * reads and processLogic writes into the field.
 */
package cc.sp.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.text.dialog.CS_QuestionDialog;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CommonWebView;

import org.apache.http.Header;

/**
 * 找回密码
 */
public class QuestionFindFragment extends BaseFragment {
	private EditText mEtUserName;
	private EditText mEtNewPassword;
	private TextView mTxtQuestion;
	private EditText mEtAnswer;
	private Button mBtnFindPassword;
	private ImageView mImgSelectQuestion;
	private TextView mService;
	// 用户输入的数据
	private String mUserName;
	/**
	 * Set only by the dialog callback; modifyPassword checks this field, not the label text, to
	 * decide whether a question was chosen.
	 */
	private String question;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_questionfindpwd_submit")) {
			modifyPassword();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"img_questionfindpwd_questionoptions")) {
			selectQuestion();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "cs_service")) {

			// The selector is the constant 3, so only case 3 runs and always opens
			// Constant.SPECIAL_KEFU_URL titled with the txt_appeal string.
			switch (3) {
			case 0:
				CommonWebView.startCommonWebView(
						getActivity(),
						getString(ResourceUtil.getStringId(getContext(),
								"txt_appeal")), Constant.KEFU_URL, "SPApi");
				break;
			case 1:
				CommonWebView.startCommonWebView(
						getActivity(),
						getString(ResourceUtil.getStringId(getContext(),
								"txt_appeal")), Constant.SPECIAL_KEFU_URL,
						"SPApi");
				break;
			case 2:
				CommonWebView.startCommonWebView(
						getActivity(),
						getString(ResourceUtil.getStringId(getContext(),
								"txt_appeal")), Constant.SPECIAL_KEFU_URL,
						"SPApi");
				break;
			case 3:
				CommonWebView.startCommonWebView(
						getActivity(),
						getString(ResourceUtil.getStringId(getContext(),
								"txt_appeal")), Constant.SPECIAL_KEFU_URL,
						"SPApi");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 选择问题
	 */
	private void selectQuestion() {
		final CS_QuestionDialog questionDialog = new CS_QuestionDialog(
				getActivity(), new OnDialogListener() {

					@Override
					public void onImageClick(View paramView) {
						// This branch has an empty body, so a click on img_login_more changes
						// nothing.
						if (paramView.getId() == ResourceUtil.getId(
								getContext(), "img_login_more")) {
						}
						// Each lly_question row maps to one fixed question string, which goes into
						// both the field and the label; ids matching no row leave the current
						// choice as it is.
						if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question")) {
							question = "我就读的第一所学校的名称？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question1")) {
							question = "我最喜欢的休闲运动是什么？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question2")) {
							question = "我最喜欢的运动员是谁？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question3")) {
							question = "我最喜欢的物品的名称？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question4")) {
							question = "我最喜欢的歌曲？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question5")) {
							question = "我最喜欢的食物？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question6")) {
							question = "我最爱的人的名字？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question7")) {
							question = "我最爱的电影？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question8")) {
							question = "我妈妈的生日？";
							mTxtQuestion.setText(question);
						} else if (paramView.getId() == ResourceUtil.getId(
								getContext(), "lly_question9")) {
							question = "我的初恋日期？";
							mTxtQuestion.setText(question);
						}
					}
				});
		questionDialog.show();
	}

	/**
	 * 找回密码请求
	 */
	private void modifyPassword() {
		// Kept in the field, not a local, because the success callback later reads it for the
		// saved account and the broadcast.
		mUserName = mEtUserName.getText().toString().trim();
		final String newPassword = mEtNewPassword.getText().toString().trim();
		String questions = mTxtQuestion.getText().toString().trim();
		String answer = mEtAnswer.getText().toString().trim();

		// The same prompt is shown whether the question was never picked or the answer is blank
		// after trimming.
		if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
			CommonUtil.showMessage(getActivity(), "请选择一个问题");
			return;
		}

		// The new password is passed as both password and confirmation, so only its format and the
		// username are checked.
		boolean isValid = CommonUtil.checkModifyPassowrdFormat(getActivity(),
				mUserName, newPassword, newPassword);
		if (isValid) {
			RequestParams params = new RequestParams();
			params.put("do", "answer");
			params.put("username", mUserName);
			params.put("password", newPassword);
			// password1 repeats the new password, since the screen has no confirmation field.
			params.put("password1", newPassword);
			// Sends the label text, which matches the chosen question once the dialog has set it.
			params.put("question", questions);
			params.put("answer", answer);
			params.put("return_json", "1");

			JHttpClient.post(
					getActivity(),
					Constant.FIND_PASSWORD,
					params,
					Response.class,
					new ProgressDataCallback<Response>(new DefaultHttpProgress(
							getActivity(), "正在修改...")) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								Response data) {
							// Any other status leaves the activity open; in both cases the server
							// message is shown below.
							if (data.getStatus().equals("0")) {// 修改成功
								// 更新本地登录的用户名和密码
								CommonUtil.updateLoginAccount(mUserName,
										newPassword, "cslogin");
								// 将找回密码成功的数据发送(userName, password)
								Intent modifyReceiver = new Intent(
										"com.cs.csgamesdk.modifypasswordreceiver");
								modifyReceiver.putExtra("userName", mUserName);
								modifyReceiver.putExtra("password", newPassword);
								// Restricting the broadcast to this app's package keeps the
								// username and password from reaching receivers in other apps.
								modifyReceiver.setPackage(getActivity()
										.getPackageName());
								getActivity().sendBroadcast(modifyReceiver);
								// 修改完成后退出Activity
								getActivity().finish();
							}
							CommonUtil.showMessage(getActivity(),
									data.getMsg());
						}
					});
		}
	}

	@Override
	protected void findViewById() {
		mEtUserName = (EditText) findViewById(ResourceUtil.getId(getContext(),
				"et_questionfindpwd_username"));
		mEtNewPassword = (EditText) findViewById(ResourceUtil.getId(
				getContext(), "et_questionfindpwd_newpassword"));
		mTxtQuestion = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"txt_questionfindpwd_question"));
		mEtAnswer = (EditText) findViewById(ResourceUtil.getId(getContext(),
				"et_questionfindpwd_answer"));
		mBtnFindPassword = (Button) findViewById(ResourceUtil.getId(
				getContext(), "btn_questionfindpwd_submit"));
		mImgSelectQuestion = (ImageView) findViewById(ResourceUtil.getId(
				getContext(), "img_questionfindpwd_questionoptions"));
		mService = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"cs_service"));

	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil
				.getLayoutId(getContext(), "cs_fm_questionfind"));
	}

	@Override
	protected void processLogic() {
		// Shows the username passed in the arguments; with no arguments mUserName is still null
		// and the field is left empty.
		mEtUserName.setText(mUserName);
	}

	@Override
	protected void setListener() {
		mBtnFindPassword.setOnClickListener(this);
		mImgSelectQuestion.setOnClickListener(this);
		mService.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		// Only the "userName" key is read; a missing bundle leaves mUserName unset.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUserName = bundle.getString("userName");
		}
	}

}
