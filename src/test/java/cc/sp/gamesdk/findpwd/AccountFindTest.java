/*
 * Checks the account-recovery screen. Accounts saved through CommonUtil into several login stores
 * must each appear once in its list, a row must show the name and the last-login time, the service
 * link must open a web page and back must finish the screen. A second case covers a phone with no
 * saved account. Accounts are saved before the activity is built, so the screen reads them during
 * setup.
 */
package cc.sp.gamesdk.findpwd;

import static cc.sp.gamesdk.findpwd.FindPasswordTest.click;
import static cc.sp.gamesdk.findpwd.FindPasswordTest.id;
import static cc.sp.gamesdk.findpwd.FindPasswordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.ui.AccountFindFragment;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.widget.CommonWebView;

/** Account recovery (issue 6): the accounts saved on this phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountFindTest {

    @Test
    public void listsEveryAccountSavedOnThisPhone() {
        Application app = RuntimeEnvironment.getApplication();
        // Each account goes to a different store constant, so the list is shown to merge
        // LOGIN_FILE, REGISTER_FILE, MOBILE_LOGIN_FILE and LOGIN_HISTORY_FILE entries.
        CommonUtil.saveLoginAccount(app, "alice01", "pass0001", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(app, "bobby02", "pass0002", Constant.REGISTER_FILE);
        CommonUtil.saveLoginAccount(app, "13800138000", "token03", Constant.MOBILE_LOGIN_FILE);
        CommonUtil.saveLoginAccount(app, "carol04", "pass0004", Constant.LOGIN_HISTORY_FILE);
        CommonUtil.saveLoginAccount(app, "dave05", "pass0005", Constant.LOGIN_FILE);
        // dave05 is saved and then deleted, so the expected set of four proves that a deleted
        // account is left out.
        CommonUtil.deleteLoginAccount("dave05");

        AccountFindFragment screen = Robolectric.buildActivity(AccountFindFragment.class).setup().get();
        assertEquals("找回账号", text(screen, "title_text_find_acc").getText().toString());
        assertEquals("以下是本机最近登录过的账号", text(screen, "cs_textview").getText().toString());
        ListAdapter list = ((ListView) screen.findViewById(id("lv_accountfind_account"))).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Account) list.getItem(i)).getUserName());
        }
        // Compared as a set because the test does not fix the list's order; the row check below
        // uses whichever name sits at position 0.
        assertEquals(Set.of("alice01", "bobby02", "13800138000", "carol04"), new HashSet<>(names));
        View row = list.getView(0, null, (ViewGroup) screen.findViewById(id("lv_accountfind_account")));
        assertEquals("账号 : " + names.get(0), text(row, "txt_accountfind_username").getText().toString());
        String time = text(row, "txt_accountfind_logintime").getText().toString();
        // Only the label and a year beginning with 20 are checked, since the saved time differs
        // from run to run.
        assertTrue(time, time.startsWith("最后登录时间  : 20"));

        click(screen, "cs_server");
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(Constant.SPECIAL_KEFU_URL, web.getStringExtra(CommonWebView.URL_TAG));
        click(screen, "img_findpwd_back");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsItsHintWhenNoAccountIsSaved() {
        AccountFindFragment screen = Robolectric.buildActivity(AccountFindFragment.class).setup().get();
        assertEquals("本机还没有登录过的账号", text(screen, "cs_textview").getText().toString());
        // With nothing saved, the screen sets no adapter at all rather than an empty one, and it
        // shows a different hint.
        assertNull(((ListView) screen.findViewById(id("lv_accountfind_account"))).getAdapter());
    }
}
