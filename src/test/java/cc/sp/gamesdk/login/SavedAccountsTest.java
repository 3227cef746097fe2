package cc.sp.gamesdk.login;

import static cc.sp.gamesdk.login.LoginRig.click;
import static cc.sp.gamesdk.login.LoginRig.showing;
import static cc.sp.gamesdk.login.LoginRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CSLogin;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 4, job 7: the saved-account list under the login dialog's arrow. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void arrowListsSavedAccountsAPickFillsTheFieldsAndDeleteAsksFirst() throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("first001", "secret01");
        CommonUtil.saveLoginAccount(demo, "first001", "secret01", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(demo, "second01", "secret02", Constant.LOGIN_FILE);
        LoginRig.Got got = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, false, got);
        CSLogin login = showing(CSLogin.class);
        assertEquals("second01", text(login, "et_login_username"));

        ListView list = openList(login);
        assertEquals(List.of("second01", "first001"), names(list));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("first001", text(login, "et_login_username"));
        assertEquals("*******", text(login, "et_login_password"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // delete second01: cancel keeps it, confirm removes it and fills in the newest one left
        list = openList(login);
        delete(row(list, 0), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, CommonUtil.getEffectiveAccount().size());
        delete(row(list, 0), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("first001"), names(CommonUtil.getEffectiveAccount()));
        assertEquals("first001", text(login, "et_login_username"));

        // delete the last one: the list is empty and the fields are cleared
        list = openList(login);
        delete(row(list, 0), AlertDialog.BUTTON_POSITIVE);
        assertTrue(CommonUtil.getEffectiveAccount().isEmpty());
        assertEquals("", text(login, "et_login_username"));
        assertEquals("", text(login, "et_login_password"));
        assertEquals(null, CommonUtil.getLastLoginAccount());
        assertEquals(0, got.failures);
    }

    @Test
    public void aPickedAccountLogsInWithItsSavedPassword() throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("first001", "secret01");
        CommonUtil.saveLoginAccount(demo, "first001", "secret01", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(demo, "second01", "secret02", Constant.LOGIN_FILE);
        LoginRig.Got got = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, false, got);
        CSLogin login = showing(CSLogin.class);
        ListView list = openList(login);
        list.performItemClick(row(list, 1), 1, 1);
        click(login, "btn_login_login");
        Screen.until(() -> got.login != null && LoginRig.banner() != null);
        assertEquals("first001", got.login.getUsername());
        assertEquals("first001", CommonUtil.getLastLoginAccount().getUserName());
    }

    private static ListView openList(CSLogin login) {
        click(login, "img_login_more");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(ResourceUtil.getId(login.getContext(), "cs_lv_miltiaccount"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row's delete image and answers its confirm dialog. */
    private static void delete(View row, int button) {
        row.findViewById(ResourceUtil.getId(row.getContext(), "img_multiaccount_delete")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除历史账号？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(button).performClick();
        Screen.until(() -> !confirm.isShowing());
    }

    private static List<String> names(ListView list) {
        List<Account> accounts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            accounts.add((Account) list.getAdapter().getItem(i));
        }
        return names(accounts);
    }

    private static List<String> names(List<Account> accounts) {
        List<String> names = new ArrayList<>();
        for (Account a : accounts) {
            names.add(a.getUserName());
        }
        return names;
    }
}
