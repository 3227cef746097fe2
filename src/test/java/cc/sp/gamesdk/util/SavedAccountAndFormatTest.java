/*
 * Robolectric tests of the CommonUtil helpers that the login, recovery and security screens use.
 * They cover the saved-account store, where the newest save counts as the last login and deletes
 * move that role back. They also cover the format checks, which return false and show a toast with
 * the rule broken. Finally they cover PermissionUtils' request order and the Security and
 * DESEncryptTools round trips.
 */
package cc.sp.gamesdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.entity.Account;

/** The rules the login, recovery and security jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountAndFormatTest {

    @Test
    public void savedAccountsKeepTheNewestFirstAndFollowUpdatesAndDeletes() {
        // bob_002 is saved after alice01, so it is expected as the last login account.
        CommonUtil.saveLoginAccount(RuntimeEnvironment.getApplication(), "alice01", "secret1", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(RuntimeEnvironment.getApplication(), "bob_002", "secret2", Constant.LOGIN_FILE);
        assertEquals("bob_002", CommonUtil.getLastLoginAccount().getUserName());
        assertEquals(2, CommonUtil.getEffectiveAccount().size());

        // An update changes only the password of the named account, leaving the order of the two
        // accounts untouched.
        CommonUtil.updateLoginAccount("alice01", "changed1", Constant.LOGIN_FILE);
        assertEquals("changed1", CommonUtil.getLoginAccount("alice01").getPassword());

        // The deleted account comes back with status 0. Once bob_002 is gone, the last login role
        // falls back to alice01.
        Account deleted = CommonUtil.deleteLoginAccount("bob_002");
        assertEquals(0, deleted.getStatus());
        assertEquals("alice01", CommonUtil.getLastLoginAccount().getUserName());
        assertNull(CommonUtil.getLoginAccount("bob_002"));

        // With no accounts left, both "last" getters give null rather than throwing.
        CommonUtil.deleteLoginAccount("alice01");
        assertNull(CommonUtil.getLastLoginAccount());
        assertNull(CommonUtil.getLastEffectiveAccount());
    }

    @Test
    public void formatChecksRefuseWithTheirMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CommonUtil.checkFormat(activity, "user_01", "pass_01"));
        // "abc" has 3 characters, below the 4-character minimum for user names, so the check fails
        // and toasts the user-name rule.
        assertFalse(CommonUtil.checkFormat(activity, "abc", "pass_01"));
        assertEquals("用户名4-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        // "12345" has 5 characters, below the 6-character minimum for passwords, so the password
        // rule is toasted.
        assertFalse(CommonUtil.checkFormat(activity, "user_01", "12345"));
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.checkPasswordSameFormat(activity, "pass_01", "pass_02"));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The hyphen in "user-01" is outside letters, digits and underscore, so the
        // modify-password check fails even though both passwords match.
        assertFalse(CommonUtil.checkModifyPassowrdFormat(activity, "user-01", "pass_01", "pass_01"));
        // 11 digits pass as a phone number; the 10-digit number on the next line fails.
        assertTrue(CommonUtil.isPhoneNumber("13800138000"));
        assertFalse(CommonUtil.isPhoneNumber("1380013800"));
        // Chinese characters make the password fail even with six digits present.
        assertFalse(CommonUtil.isPasswordCorrect("密码123456"));
    }

    @Test
    public void requestAllAsksForTheFirstMissingPermissionThatADialogCanGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Six permissions are granted and READ_CONTACTS is not. A single-element array is
        // therefore expected from the request, with only the first missing permission asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionUtils.cheackAllPermissionAndRequest(activity, 108);
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void securityRoundTripsAndRefusesOtherKeysAndPlainText() {
        // The cipher must differ from the plain text and decrypt back to it with the same key. The
        // second pair of calls repeats the round trip with another key.
        String cipher = Security.encrypt("imei123|1700000000", "YOUR_AES_KEY_16B");
        assertNotEquals("imei123|1700000000", cipher);
        assertEquals("imei123|1700000000", Security.decrypt(cipher, "YOUR_AES_KEY_16B"));
        assertEquals("merchant", Security.decrypt(Security.encrypt("merchant", "YOUR_PHP_KEY"), "YOUR_PHP_KEY"));
        // A wrong key yields null rather than garbage or an exception. Input that was never
        // encrypted also yields null.
        assertNull(Security.decrypt(cipher, "PLACEHOLDER_KEY_"));
        assertNull(Security.decrypt("plain_pw1", "PLACEHOLDER_KEY_"));
    }

    @Test
    public void desToolsDecryptWhatTheyEncrypt() {
        byte[] key = "deskey01".getBytes();
        byte[] plain = "imei123|1700000000".getBytes();
        byte[] once = DESEncryptTools.encrypt(plain, key);
        // Two encryptions of the same bytes differ, so tests can only check DES output by
        // decrypting it, never by comparing cipher bytes.
        assertFalse(Arrays.equals(once, DESEncryptTools.encrypt(plain, key)));
        assertArrayEquals(plain, DESEncryptTools.decrypt(once, key));
    }
}
