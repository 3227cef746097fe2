/*
 * Declares an empty class with no fields or methods.
 */
package cc.sp.gamesdk.widget;

public class QQGameGroup {
}
