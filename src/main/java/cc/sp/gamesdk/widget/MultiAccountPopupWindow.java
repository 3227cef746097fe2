/*
 * Drop-down list of stored accounts that have passwords, shown under the login name row. Choosing
 * a row reports that account through OnItemClickListener and closes the popup. Deleting a row
 * removes the stored account and the row, reports a replacement account through the same listener
 * so the caller can refill its fields, and then closes.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.sp.gamesdk.adapter.MultiAccountAdapter;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.ResourceUtil;

import java.util.List;

//多帐号登录的popupWindow
public class MultiAccountPopupWindow extends BasePopupWindow {

    private ListView mLvMultiAccount;
    private OnItemClickListener mItemClickListener;
    private MultiAccountAdapter mAdapter;

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(Account account);
    }

    /**
     * width sets the popup width; LoginDialog passes the width of its user name row.
     */
    public MultiAccountPopupWindow(Context context, int width) {
        super(context, width);
    }

    @Override
    public void loadViewLayout() {
        setContentView(ResourceUtil.getLayoutId(mContext, "cs_popup_miltiaccount"));
    }

    @Override
    public void findViewById() {
        mLvMultiAccount = (ListView) findViewById(ResourceUtil.getId(mContext, "cs_lv_miltiaccount"));
    }

    @Override
    public void setListener() {
        mLvMultiAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = (Account) parent.getAdapter().getItem(position);
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(account);
                }
                // Closes after a pick whether or not a listener is set.
                dismiss();
            }
        });
    }

    @Override
    public void processLogic() {
        List<Account> havePasswordAccount = CommonUtil.getEffectiveAccount();
        // With no accounts, no adapter is attached and the list stays empty.
        if (havePasswordAccount.size() > 0) {
            mAdapter = new MultiAccountAdapter(mContext, havePasswordAccount);
            mAdapter.setOnClickDeleteAccountListener(new MultiAccountAdapter.OnClickDeleteAccountListener() {
                @Override
                public void onClickDeleteAccount(String userName, int position) {
                    // The stored entry is deleted first and then the adapter row at the clicked
                    // position, so storage and the list stay in step.
                    Account lastLoginAccount;
                    Account account = CommonUtil.deleteLoginAccount(userName);
                    mAdapter.remove(mAdapter.getItem(position));
                    mAdapter.notifyDataSetChanged();
                    if (mItemClickListener != null) {
                        //获取有效用户
                        Account lastEffectiveAccount = CommonUtil.getLastEffectiveAccount();
                        if (lastEffectiveAccount == null) {
                            lastLoginAccount = account;
                        } else {
                            lastLoginAccount = lastEffectiveAccount;
                        }
                        mItemClickListener.onItemClick(lastLoginAccount);
                    }
                    dismiss();
                }
            });
            mLvMultiAccount.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
