package cc.sp.gamesdk.widget;

/**
 * Has no fields or methods and adds nothing beyond Object.
 */
public class BindMobileAlready {

}
