/*
 * Renders a list of Account objects into rows that show a labelled user name and the last login
 * time. Each row is inflated once, and its two TextViews are cached in a ViewHolder stored as the
 * view's tag, so recycled views skip the lookups.
 */
package cc.sp.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.util.ResourceUtil;

import java.util.List;

public class LoginAccountAdapter extends ArrayAdapter<Account>
{
	private Context mContext;
	public LoginAccountAdapter(Context context, List<Account> accounts)
	{
		super(context, 0, accounts);
	}
	private class ViewHolder
	{
		public TextView userName;
		public TextView loginTime;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder attached; otherwise the holder is read back from the tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "cs_adapter_accountfind"), parent, false);
			holder.userName = (TextView)convertView.findViewById(ResourceUtil.getId(getContext(), "txt_accountfind_username"));
			holder.loginTime = (TextView)convertView.findViewById(ResourceUtil.getId(getContext(), "txt_accountfind_logintime"));
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Account account = getItem(position);
		if(account != null)
		{
			// The constant switch always takes case 3, so the prefix actually shown is always "账号
			// : " and this initial value is replaced.
			String acct = "示例账号 : ";
			// account label variant is fixed at build time
			switch (3)
			{
				case 1:
					acct = "样本账号 : ";
					break;
				case 2:
					acct = "账号 : ";
					break;
				case 3:
					acct = "账号 : ";
					break;
				default:
					break;
			}
			holder.userName.setText(acct + account.getUserName());
			holder.loginTime.setText("最后登录时间  : " + account.getLoginTime());
		}
		
		return convertView;
	}
	
}
