/*
 * Shows a bulletin: a title with a fixed suffix, an HTML body rendered through Html.fromHtml, a
 * close image and an optional button that opens the bulletin URL in a web view. The texts are set
 * in findViewById from the fields the four-argument constructor assigns, so those fields must be
 * set before the layout views are looked up.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;

public class CSBulletinDialog extends BaseDialog {
	private TextView mTitle;
	private TextView mBulletin;
	private Button mClick;
	private ImageView mClose;
	private String ext4;
	private String title;
	private String url;

	public CSBulletinDialog(Context context, String title, String url, String ext4) {
		super(context, 1.0F);
		this.ext4 = ext4;
		this.url = url;
		this.title = title;
	}

	/**
	 * This constructor leaves title, url and body null.
	 */
	public CSBulletinDialog(Context context, boolean isfullwidth) {
		super(context, isfullwidth);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "cs_bulletin_close")) {
			this.dismiss();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "btn_click")) {

			// With a null url the button does nothing.
			if (url != null) {
				CommonWebView.startCommonWebView(getContext(), getContext().getString(ResourceUtil.getStringId(
						getContext(), "bulletin")), url, "copyCard");
			}

		}
	}

	@Override
	protected void findViewById() {
		mTitle = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_bulletin_title"));
		mBulletin = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_bulletin"));
		mClick = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_click"));
		mClose = (ImageView) findViewById(ResourceUtil.getId(getContext(), "cs_bulletin_close"));
		mTitle.setText(title + "公告");
		mBulletin.setText(Html.fromHtml(ext4));
		LogUtil.e("ext4", ext4);
		// The button is made visible only when a URL exists; otherwise it keeps the visibility the
		// layout gives it.
		if (url != null) {
			mClick.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		mClose.setOnClickListener(this);
		mClick.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_bulletin"));
	}

}
