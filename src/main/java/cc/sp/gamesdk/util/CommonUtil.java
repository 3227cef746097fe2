/*
 * Static helpers shared by the login screens. They cover account persistence in JSON files under
 * the app's files directory, regex format checks that show a toast on failure, screen metrics, and
 * apk install and launch. Account reads go through readAccounts, which returns an empty list for a
 * missing or unreadable file. Writes go through writeAccounts, which rewrites the whole file, and
 * both find the directory through storageContext. The public account methods are synchronized on
 * the class, so each read-modify-write of the files runs as one step within this process.
 */
package cc.sp.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cc.sp.gamesdk.entity.Account;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 通用工具: 本地账号保存读取, 输入格式校验, 屏幕尺寸, 提示信息, apk安装启动
 *
 * 账号保存在应用私有目录(files)下, 每个文件一个JSON数组, 文件名为
 * Constant.LOGIN_FILE / LOGIN_HISTORY_FILE / REGISTER_FILE / MOBILE_LOGIN_FILE, 最近登录的在前.
 * 登录列表 = cslogin(登录过的账号) + csregister(本机注册即登录的账号), 同名只取最近的一条;
 * "最后登录账号"是登录列表第一条, "有效账号"是未删除且有密码的账号.
 * csloginhistory 是登录历史, 删除账号时不删, 和其他文件一起用于找回账号.
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    private static final String USER_NAME_TIP = "用户名4-20位字母 数字 下划线";
    private static final String PASSWORD_TIP = "密码6-20位字母 数字 下划线";
    private static final String PASSWORD_SAME_TIP = "两次输入的密码不一致";

    /**
     * Anchored with ^ and $ and used with matches(), so the whole string must fit. For example,
     * "ab_1" passes, while "ab-1" (hyphen) and "abc" (too short) fail.
     */
    private static final Pattern USER_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{4,20}$");
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    /**
     * Besides the leading 1 and the total of eleven digits, the second digit must be 3 to 9.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Fixed-width, zero-padded fields ordered from year to second, so comparing the strings gives
     * time order, which NEWEST_FIRST relies on.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Icon file name in the files directory. saveGameIcon writes it once and returns the existing
     * path afterwards.
     */
    private static final String ICON_FILE = "cs_game_icon.png";

    // 不带Context的账号方法用它找到账号文件: 优先App.mContext, 否则用最近传入的Context
    private static Context sContext;

    /** 最近登录的在前(时间格式可按字符串比较), 排序稳定: 同一时间保持原顺序 */
    private static final Comparator<Account> NEWEST_FIRST = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            // A null time becomes an empty string, which compares lowest and therefore sorts last.
            // r.compareTo(l) reverses the natural order, so the later time comes first.
            String l = lhs.getLoginTime() == null ? "" : lhs.getLoginTime();
            String r = rhs.getLoginTime() == null ? "" : rhs.getLoginTime();
            return r.compareTo(l);
        }
    };

    // ---------------------------- 账号保存 ----------------------------

    /**
     * 保存账号密码登录的账号, 同名账号移到最前
     */
    public static synchronized void saveLoginAccount(Context context, String userName, String password,
            String fileName) {
        // Remembers the Context so that later Context-free calls such as getLastLoginAccount can
        // find the files when App.mContext is not set.
        remember(context);
        save(context, new Account(userName, password), fileName);
    }

    /**
     * 保存QQ登录的账号(类型 qq_login)
     */
    public static synchronized void saveQQLoginAccount(Context context, String userName, String password,
            String fileName) {
        remember(context);
        // Same as saveLoginAccount, except that the account is tagged Account.TYPE_QQ.
        save(context, new Account(userName, password, Account.TYPE_QQ), fileName);
    }

    public static synchronized void saveAccount(Account account, String fileName) {
        // No Context is passed, so storageContext chooses the directory. When it returns null,
        // save skips the game name and icon, and writeAccounts skips the write with a log line.
        save(storageContext(), account, fileName);
    }

    /**
     * 最后登录的账号(登录列表第一条), 没有时返回null
     */
    public static synchronized Account getLastLoginAccount() {
        // Reads both login files on every call. The result is not filtered by effective, so an
        // entry without a password can be returned here.
        List<Account> accounts = getLoginList();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * 登录列表中指定用户名的账号, 没有时返回null
     */
    public static synchronized Account getLoginAccount(String userName) {
        // merge already keeps one entry per name, so the first match is the only one.
        for (Account account : getLoginList()) {
            if (TextUtils.equals(account.getUserName(), userName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * 登录列表中的有效账号(未删除且有密码), 最近登录的在前
     */
    public static synchronized List<Account> getEffectiveAccount() {
        return effective(getLoginList());
    }

    /**
     * 最近登录的有效账号, 没有时返回null
     */
    public static synchronized Account getLastEffectiveAccount() {
        List<Account> accounts = getEffectiveAccount();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * 本机所有保存过的有效账号(登录, 注册, 手机登录, 登录历史), 同名取最近的, 用于找回账号
     */
    public static synchronized List<Account> getAllEffectiveAccount() {
        // Includes the history file, so an account deleted from the login list can still appear
        // here if its history entry has a password.
        return effective(merge(Constant.LOGIN_FILE, Constant.REGISTER_FILE, Constant.MOBILE_LOGIN_FILE,
                Constant.LOGIN_HISTORY_FILE));
    }

    /**
     * 从登录列表删除账号(登录历史保留), 返回被删除的账号(状态为0, 不带密码), 没有时返回null
     */
    public static synchronized Account deleteLoginAccount(String userName) {
        Account deleted = null;
        // The name is removed from both login files. The returned object is the newest of the
        // removed entries by login time.
        for (String fileName : loginListFiles()) {
            List<Account> accounts = readAccounts(fileName);
            Account removed = removeByName(accounts, userName);
            if (removed != null) {
                writeAccounts(fileName, accounts);
                // A strictly newer entry replaces the current one. On equal times the entry from
                // LOGIN_FILE, which is read first, is kept.
                if (deleted == null || NEWEST_FIRST.compare(removed, deleted) < 0) {
                    deleted = removed;
                }
            }
        }
        if (deleted != null) {
            // Only the returned object is marked as deleted. The files no longer hold the account
            // at all.
            deleted.setStatus(Account.STATUS_DELETED);
            deleted.setPassword("");
        }
        return deleted;
    }

    /**
     * 修改本地保存的密码; fileName为cslogin时更新整个登录列表(cslogin和csregister)
     */
    public static synchronized void updateLoginAccount(String userName, String newPassword, String fileName) {
        List<String> fileNames = new ArrayList<String>();
        // Passing Constant.LOGIN_FILE expands to both login list files. Any other name updates
        // just that file.
        if (Constant.LOGIN_FILE.equals(fileName)) {
            fileNames.addAll(loginListFiles());
        } else {
            fileNames.add(fileName);
        }
        for (String name : fileNames) {
            List<Account> accounts = readAccounts(name);
            boolean changed = false;
            for (Account account : accounts) {
                // Every entry with this name is updated, duplicates included. Files with no match
                // are not rewritten.
                if (TextUtils.equals(account.getUserName(), userName)) {
                    account.setPassword(newPassword);
                    changed = true;
                }
            }
            if (changed) {
                writeAccounts(name, accounts);
            }
        }
    }

    private static void save(Context context, Account account, String fileName) {
        // The time is set on every save, which moves the account to the top of any later merge.
        // Without a Context, the game name and icon path keep whatever the Account already held.
        account.setLoginTime(new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date()));
        if (context != null) {
            account.setGameName(SDKManagerUtils.getAppName(context));
            account.setIconPath(saveGameIcon(context));
        }
        List<Account> accounts = readAccounts(fileName);
        // Removing by name before inserting at index 0 keeps one entry per name, with the newest
        // first in the file.
        removeByName(accounts, account.getUserName());
        accounts.add(0, account);
        writeAccounts(fileName, accounts);
    }

    private static List<String> loginListFiles() {
        List<String> fileNames = new ArrayList<String>();
        fileNames.add(Constant.LOGIN_FILE);
        fileNames.add(Constant.REGISTER_FILE);
        return fileNames;
    }

    private static List<Account> getLoginList() {
        // Only LOGIN_FILE and REGISTER_FILE. The mobile login and history files are not part of
        // the login list.
        return merge(Constant.LOGIN_FILE, Constant.REGISTER_FILE);
    }

    /**
     * 合并几个文件的账号, 最近登录的在前, 同名只留最近的一条
     */
    private static List<Account> merge(String... fileNames) {
        List<Account> all = new ArrayList<Account>();
        for (String fileName : fileNames) {
            all.addAll(readAccounts(fileName));
        }
        // Collections.sort is stable, so among equal times the earlier file in fileNames wins. For
        // example, the same name with equal times in LOGIN_FILE and REGISTER_FILE keeps the
        // LOGIN_FILE entry.
        Collections.sort(all, NEWEST_FIRST);
        List<Account> result = new ArrayList<Account>();
        Set<String> names = new HashSet<String>();
        for (Account account : all) {
            // Set.add returns false for a name already seen, so only the first entry per name, the
            // newest, is kept. All null user names count as one name.
            if (names.add(account.getUserName())) {
                result.add(account);
            }
        }
        return result;
    }

    private static List<Account> effective(List<Account> accounts) {
        List<Account> result = new ArrayList<Account>();
        for (Account account : accounts) {
            // Both conditions are required, so an account that is not deleted but has an empty
            // password is left out.
            if (account.getStatus() != Account.STATUS_DELETED && !TextUtils.isEmpty(account.getPassword())) {
                result.add(account);
            }
        }
        return result;
    }

    private static Account removeByName(List<Account> accounts, String userName) {
        Account removed = null;
        Iterator<Account> it = accounts.iterator();
        while (it.hasNext()) {
            Account account = it.next();
            // Every match is removed, but only the first one, the one nearest the front, is
            // returned.
            if (TextUtils.equals(account.getUserName(), userName)) {
                it.remove();
                if (removed == null) {
                    removed = account;
                }
            }
        }
        return removed;
    }

    private static void remember(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // Prefers the application Context over the one given, and falls back to the given one
            // if getApplicationContext returns null.
            sContext = app != null ? app : context;
        }
    }

    private static Context storageContext() {
        // App.mContext wins when set. If both are null, reads return empty lists and writes are
        // skipped.
        return App.mContext != null ? App.mContext : sContext;
    }

    private static List<Account> readAccounts(String fileName) {
        List<Account> accounts = new ArrayList<Account>();
        Context context = storageContext();
        if (context == null) {
            LogUtil.e(TAG, "没有Context, 无法读取账号文件 " + fileName);
            return accounts;
        }
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return accounts;
        }
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // Gson reads the whole file as a list of Account. A JSON null yields a null list,
            // which is handled below.
            List<Account> list = new Gson().fromJson(in,
                    new TypeToken<List<Account>>() {
                    }.getType());
            if (list != null) {
                for (Account account : list) {
                    // Null elements are dropped, so callers can call getters on every entry.
                    if (account != null) {
                        accounts.add(account);
                    }
                }
            }
        } catch (IOException e) {
            // On a read or parse error the list stays empty, so a corrupt file reads as no
            // accounts. The next save then overwrites it with only the new account.
            LogUtil.e(TAG, "读取账号文件失败 " + fileName + ": " + e);
        } catch (JsonParseException e) {
            LogUtil.e(TAG, "账号文件格式错误 " + fileName + ": " + e);
        } finally {
            closeQuietly(in);
        }
        return accounts;
    }

    private static void writeAccounts(String fileName, List<Account> accounts) {
        Context context = storageContext();
        if (context == null) {
            LogUtil.e(TAG, "没有Context, 无法保存账号文件 " + fileName);
            return;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so the list written replaces the file's whole
            // content.
            out = new FileOutputStream(new File(context.getFilesDir(), fileName));
            out.write(new Gson().toJson(accounts).getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.e(TAG, "保存账号文件失败 " + fileName + ": " + e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 游戏图标保存成png文件(只保存一次), 返回路径, 失败返回null
     */
    private static String saveGameIcon(Context context) {
        File file = new File(context.getFilesDir(), ICON_FILE);
        // Once the file exists it is reused as it is, so later icon changes are not picked up.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        // A drawable without an intrinsic size reports -1 and cannot be drawn to a sized bitmap,
        // so no icon path is stored.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        OutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails. The partial file is then deleted below,
            // so the exists check above will not reuse it.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "保存游戏图标失败: " + e);
        } finally {
            closeQuietly(out);
        }
        if (!saved) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------- 格式校验 ----------------------------

    /**
     * 用户名4-20位字母 数字 下划线
     */
    public static boolean isUserNameCorrect(String userName) {
        // Null is rejected before matching, because Pattern.matcher throws on null input.
        return userName != null && USER_NAME_PATTERN.matcher(userName).matches();
    }

    /**
     * 密码6-20位字母 数字 下划线
     */
    public static boolean isPasswordCorrect(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * 手机号码: 1开头的11位数字
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_PATTERN.matcher(phoneNumber).matches();
    }

    /**
     * 校验用户名和密码, 不正确时提示用户
     */
    public static boolean checkFormat(Context context, String userName, String password) {
        // Stops at the first failing field, so only one message is shown.
        if (!isUserNameCorrect(userName)) {
            showMessage(context, USER_NAME_TIP);
            return false;
        }
        if (!isPasswordCorrect(password)) {
            showMessage(context, PASSWORD_TIP);
            return false;
        }
        return true;
    }

    /**
     * 校验找回密码的用户名, 新密码和确认密码, 不正确时提示用户
     */
    public static boolean checkModifyPassowrdFormat(Activity activity, String userName, String password,
            String repeatPassword) {
        if (!isUserNameCorrect(userName)) {
            showMessage(activity, USER_NAME_TIP);
            return false;
        }
        return checkPasswordSameFormat(activity, password, repeatPassword);
    }

    /**
     * 校验新密码格式和两次输入是否一致, 不正确时提示用户
     */
    public static boolean checkPasswordSameFormat(Context context, String password, String repeatPassword) {
        if (!isPasswordCorrect(password)) {
            showMessage(context, PASSWORD_TIP);
            return false;
        }
        // Only reached with a non-null password, which isPasswordCorrect guarantees. A null
        // repeatPassword counts as a mismatch.
        if (!password.equals(repeatPassword)) {
            showMessage(context, PASSWORD_SAME_TIP);
            return false;
        }
        return true;
    }

    // ---------------------------- 屏幕 ----------------------------

    /**
     * 屏幕宽度(px), 取自Display
     */
    public static int getScreenWidth(Context context) {
        // Reads the metrics from the WindowManager's default display. getWidthMetrics and
        // getHeightMetrics read the Resources metrics instead.
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度(px), 取自Display
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 屏幕宽度(px), 取自Resources的DisplayMetrics
     */
    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px), 取自Resources的DisplayMetrics
     */
    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕方向: Configuration.ORIENTATION_PORTRAIT(1) / ORIENTATION_LANDSCAPE(2)
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs. For
        // example, 9 dp at density 1.5 gives 13.5 + 0.5 = 14.
        return (int) (dpValue * scale + 0.5f);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    // ---------------------------- 其他 ----------------------------

    /**
     * 提示信息
     */
    public static void showMessage(Context context, String message) {
        // Also remembers the Context, so showing a message is enough to let later account calls
        // find their files.
        remember(context);
        ToastUtils.toastShort(context, message);
    }

    /**
     * 设备号
     */
    public static String getMobileIMIE(Context context) {
        remember(context);
        return DeviceManager.getInstance().getImei(context);
    }

    /**
     * apk文件的包名, 解析失败返回null
     */
    public static String getApkPackageName(Context context, String apkPath) {
        // Flags 0 reads only the basic package info from the archive. A null result means the file
        // could not be parsed.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * 是否已安装该包名的应用
     */
    public static boolean isInstallApk(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is not installed, which leads to the
            // false result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(apkPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0起不能把file://地址交给其他应用
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
            // The FileProvider authority above is the package name plus ".fileprovider". Read
            // permission is granted so the installer can open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 按包名启动应用
     */
    public static void launchIntentFromPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher entry, and then nothing is
        // started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
