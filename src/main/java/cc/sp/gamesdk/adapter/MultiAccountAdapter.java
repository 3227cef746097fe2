/*
 * Shows saved accounts as rows with an app icon, user name, last played game and a delete icon.
 * Tapping delete opens a confirmation dialog, and only its positive button passes the row's user
 * name and position to the listener set through setOnClickDeleteAccountListener. The adapter
 * itself never changes its list. Icons are loaded from a local file path through ImageLoader, with
 * a placeholder drawable when no path is stored.
 */
package cc.sp.gamesdk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.imageloader.ImageLoader;
import cc.sp.gamesdk.util.ResourceUtil;

import java.util.List;

/**
 * 账号管理账号列表适配器
 *
 */
public class MultiAccountAdapter extends ArrayAdapter<Account>
{
	/**
	 * May be null; in that case, confirming a delete has no effect.
	 */
	private OnClickDeleteAccountListener mClickListener;
	private ImageLoader mLoader;
	
	public void setOnClickDeleteAccountListener(OnClickDeleteAccountListener listener)
	{
		mClickListener = listener;
	}

	public MultiAccountAdapter(Context context, List<Account> accounts)
	{
		super(context, 0, accounts);

		mLoader = new ImageLoader(context);
	}

	private class ViewHolder
	{
		public ImageView appIcon;
		public ImageView deleteAccount;
		public TextView userName;
		public TextView gameName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					ResourceUtil.getLayoutId(getContext(), "cs_adapter_miltiaccount"), parent, false);
			holder.appIcon = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(),
					"img_multiaccount_appicon"));
			holder.deleteAccount = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(),
					"img_multiaccount_delete"));
			holder.userName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
					"txt_multiaccount_username"));
			holder.gameName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
					"txt_multiaccount_gamename"));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Account account = getItem(position);
		if (account != null)
		{
			final String userName = account.getUserName();
			holder.userName.setText(userName);
			holder.gameName.setText("最后登录游戏 : " + account.getGameName());

			// Final copies let the anonymous listeners use the values from this bind; the position
			// stays the one the row had when it was bound.
			final int pos = position;
			holder.deleteAccount.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
					alertDialog.setTitle("删除历史账号？");
					alertDialog.setMessage("是否真的要删除当前历史账号？");
					// The negative button's handler is empty, so cancelling only closes the
					// dialog.
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(mClickListener != null)
							{
								mClickListener.onClickDeleteAccount(userName, pos);
							}
						}
					});
					alertDialog.show();
				}
			});

			String iconPath = account.getIconPath();
			if (!TextUtils.isEmpty(iconPath))
			{
				mLoader.displayImage("file://" + iconPath, holder.appIcon);
			} else
			{
				holder.appIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "sp_ph_icon"));
			}
		}

		return convertView;
	}
	
	/**
	 * Receives the user name and list position of an account whose deletion the user confirmed.
	 */
	public interface OnClickDeleteAccountListener
	{
		public void onClickDeleteAccount(String userName, int position);
	}

}
