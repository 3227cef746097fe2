/*
 * Locally stored login account: credentials, login type and status code, plus the last login time,
 * game and icon path, which stay null until set.
 */
package cc.sp.gamesdk.entity;

/**
 * 本地保存的登录账号
 * type: "normal_login" 账号密码登录, "qq_login" QQ登录
 * status: 1 可用, 0 已删除
 */
public class Account {

    public static final String TYPE_NORMAL = "normal_login";
    public static final String TYPE_QQ = "qq_login";

    public static final int STATUS_DELETED = 0;
    public static final int STATUS_NORMAL = 1;

    private String userName;
    private String password;
    /**
     * Any string passed to the three-argument constructor is kept as given; the two-argument one
     * uses TYPE_NORMAL.
     */
    private String type;
    private int status;
    private String loginTime;   // 最后登录时间 yyyy-MM-dd HH:mm:ss
    private String gameName;    // 最后登录的游戏
    private String iconPath;    // 游戏图标文件路径

    /**
     * Defaults to a username and password login.
     */
    public Account(String userName, String password) {
        this(userName, password, TYPE_NORMAL);
    }

    /**
     * Every new account starts with STATUS_NORMAL; setStatus with STATUS_DELETED marks it removed.
     */
    public Account(String userName, String password, String type) {
        this.userName = userName;
        this.password = password;
        this.type = type;
        this.status = STATUS_NORMAL;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public String toString() {
        // Multi-line text for display that shows type and last login but leaves the password out.
        return "账号: " + userName + "\n类型: " + type + "\n最后登录时间: " + loginTime
                + "\n最后登录游戏: " + gameName;
    }
}
