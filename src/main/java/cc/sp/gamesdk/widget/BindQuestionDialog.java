/*
 * Lets a user pick one of a fixed set of security questions, type an answer and post both to the
 * account security endpoint. Clicks on the bind button, the question-options image and the back
 * image all arrive in onClick, which routes them to bindQuestion, selectQuestion or dismiss. The
 * chosen question is kept in the question field and shown in mTxtQuestion; bindQuestion checks the
 * field but sends the label text, so both must be set together. The view fields are filled by
 * findViewById and must be in place before setListener attaches this dialog as their click
 * listener.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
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
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;

import org.apache.http.Header;

public class BindQuestionDialog extends BaseDialog{
	/**
	 * Kept for resource id lookups and for showing messages and follow-up dialogs from the
	 * callbacks.
	 */
	private android.content.Context mContext;
	private TextView mTxtQuestion;
	private EditText mEtAnswer;
	private Button mBtnBind;
	private ImageView back;
	private ImageView mImgSelectQuestion;
	/**
	 * Null until a row is chosen in the question picker; bindQuestion treats null or empty as no
	 * question picked.
	 */
	private String question;

	public BindQuestionDialog(Context context) {
		super(context, true);
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(mContext, "btn_bindquestion_bind")) {
			bindQuestion();
		} else if (v.getId() == ResourceUtil.getId(mContext, "img_bind_questionoptions")) {
			selectQuestion();
		}else if (v.getId() == ResourceUtil.getId(mContext, "img_bindquestion_back")) {
			dismiss();
		}
	}

	private void selectQuestion() {
		// The picker reports the tapped row through onImageClick; each recognized row id stores
		// its question text in the field and copies it to the label, so the two stay equal. Taps
		// on other ids change nothing.
		CS_QuestionDialog questionDialog = new CS_QuestionDialog(mContext, new OnDialogListener() {

			@Override
			public void onImageClick(View v) {
				if (v.getId() == ResourceUtil.getId(mContext, "img_login_more")) {

				}
				if (v.getId() == ResourceUtil.getId(mContext, "lly_question")) {
					question = "我就读的第一所学校的名称？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question1")) {
					question = "我最喜欢的休闲运动是什么？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question2")) {
					question = "我最喜欢的运动员是谁？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question3")) {
					question = "我最喜欢的物品的名称？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question4")) {
					question = "我最喜欢的歌曲？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question5")) {
					question = "我最喜欢的食物？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question6")) {
					question = "我最爱的人的名字？";
					mTxtQuestion.setText(question);
				} else if (v.getId() == ResourceUtil.getId(mContext, "lly_question7")) {
					question = "我最爱的电影？";
					mTxtQuestion.setText(question);
				}else if (v.getId() == ResourceUtil.getId(mContext, "lly_question8")) {
					question = "我妈妈的生日？";
					mTxtQuestion.setText(question);
				}else if (v.getId() == ResourceUtil.getId(mContext, "lly_question9")) {
					question = "我的初恋日期？";
					mTxtQuestion.setText(question);
				}
			}

		});
		questionDialog.show();
	}

	private void bindQuestion() {
		// Trimmed label text, which is what the request carries as the question; before any pick
		// it holds whatever the layout shows.
		String questions = mTxtQuestion.getText().toString().trim();
		String answer = mEtAnswer.getText().toString().trim();
		// The prompt appears when no question was picked or the answer is empty. Only with both
		// does the request go out.
		if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
			CommonUtil.showMessage(mContext, "请选择一个问题");
		}else {
			// The session id comes from the cache under the sessionId key, so a user must have
			// logged in earlier for the server to tie the question to an account.
			String sessionId = ACache.get(mContext).getAsString("sessionId");
			RequestParams params = new RequestParams();
			params.put("do", "pwd_bh");
			params.put("question", questions);
			params.put("answer", answer);
			params.put("session_id", sessionId);

			// The DefaultHttpProgress shows a progress indicator with the given text while the
			// post is in flight.
			JHttpClient.post(mContext, Constant.USER_SECURITY, params,Response.class, new ProgressDataCallback<Response>(new DefaultHttpProgress(mContext, "正在修改...")) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,Response data) {
					// Status "0" counts as success: this dialog closes and a result dialog opens.
					// The server message is shown both on success and on failure.
					if (data.getStatus().equals("0")) {
						BindQuestionDialog.this.dismiss();
						CSSafetyResult result = new CSSafetyResult(mContext, "恭喜设置密保成功");
						result.show();
					}
					CommonUtil.showMessage(mContext, data.getMsg());
				}
			});
		}
	}

	@Override
	protected void findViewById() {
		mTxtQuestion = (TextView) findViewById(ResourceUtil.getId(mContext, "txt_bind_question"));
		mEtAnswer = (EditText) findViewById(ResourceUtil.getId(mContext, "et_bind_answer"));
		mBtnBind = (Button) findViewById(ResourceUtil.getId(mContext, "btn_bindquestion_bind"));
		mImgSelectQuestion = (ImageView) findViewById(ResourceUtil.getId(mContext, "img_bind_questionoptions"));
		back = (ImageView) findViewById(ResourceUtil.getId(mContext, "img_bindquestion_back"));
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		// Only these three views get listeners, matching the three ids onClick checks.
		mBtnBind.setOnClickListener(this);
		mImgSelectQuestion.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(mContext, "cs_dialog_bind_question"));
	}

}
