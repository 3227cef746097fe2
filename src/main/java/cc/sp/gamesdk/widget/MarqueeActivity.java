/*
 * Activity that shows a layout looked up by name and registers itself with SDKManagerUtils and
 * AppManager when created. onDestroy removes it from SDKManagerUtils, and its options menu is
 * inflated from R.menu.main.
 */
package cc.sp.gamesdk.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import cc.sp.gamesdk.R;
import cc.sp.gamesdk.util.AppManager;
import cc.sp.gamesdk.util.MarqueeTextView;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SDKManagerUtils;

public class MarqueeActivity extends Activity {

    boolean flag;

    private MarqueeTextView test;

    private LinearLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name through ResourceUtil, while the menu uses
        // the generated R id directly.
        setContentView(ResourceUtil.getLayoutId(this,"cs_dialog_login_success"));
        SDKManagerUtils.addActivity(this);
        AppManager.getInstance().add(this);
        test = (MarqueeTextView) this.findViewById(ResourceUtil.getId(this,"test"));
        layout = (LinearLayout) this.findViewById(ResourceUtil.getId(this,"my_layout"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManagerUtils.removeActivity(this);
    }
}
