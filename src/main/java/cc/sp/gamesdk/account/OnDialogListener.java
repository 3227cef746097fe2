/*
 * Callback for a click on an image, receiving the clicked view.
 */
package cc.sp.gamesdk.account;

import android.view.View;

public interface OnDialogListener {
    void onImageClick(View view);
}
