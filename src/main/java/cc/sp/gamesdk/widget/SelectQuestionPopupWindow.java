/*
 * Popup list of fixed security questions. Tapping a row passes that question's text to the
 * registered OnItemClickListener and then dismisses the popup. The ListView is bound in
 * findViewById, and both setListener and processLogic depend on that field.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.sp.gamesdk.util.ResourceUtil;

public class SelectQuestionPopupWindow extends BasePopupWindow {
	public void setOnItemClickListener(OnItemClickListener l) {
		this.mItemClickListener = l;
	}

	private ListView mLvSelectQuestion;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Optional; when it is null a tap still dismisses the popup but reports nothing.
	 */
	private OnItemClickListener mItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(String question);
	}

	public SelectQuestionPopupWindow(Context context, int width) {
		super(context, width);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void loadViewLayout() {
		setContentView(ResourceUtil.getLayoutId(mContext, "cs_popup_selectquestion"));
	}

	@Override
	public void findViewById() {
		mLvSelectQuestion = (ListView) findViewById(ResourceUtil.getId(mContext, "cs_lv_selectquestion"));
	}

	@Override
	public void setListener() {
		mLvSelectQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the text from the adapter at the tapped position, so the callback receives
				// exactly the question shown in that row.
				String question = (String) parent.getAdapter().getItem(position);
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(question);
				}
				SelectQuestionPopupWindow.this.dismiss();
			}
		});
	}

	@Override
	public void processLogic() {
		// Ten fixed questions, each shown in the txt_selectqueston_question view of the
		// cs_adapter_selectquesion row layout.
		String[] questions = { "我就读的第一所学校的名称？", "我最喜欢的休闲运动是什么？", "我最喜欢的运动员是谁？", "我最喜欢的物品的名称？", "我最喜欢的歌曲？", "我最喜欢的食物？",
				"我最爱的人的名字？", "我最爱的电影？", "我妈妈的生日？", "我的初恋日期？" };
		mAdapter = new ArrayAdapter<String>(mContext, ResourceUtil.getLayoutId(mContext, "cs_adapter_selectquesion"),
				ResourceUtil.getId(mContext, "txt_selectqueston_question"), questions);
		mLvSelectQuestion.setAdapter(mAdapter);
	}

}
