/*
 * Builds the shared two-sided sliding-menu shell for activities that extend it. The behind view
 * holds a MenuFragment in menu_frame, and a secondary menu holds a MenuRightFragment in
 * new_menu_frame. The configured SlidingMenu is handed to DrabeTro so other code can reach it
 * statically.
 */
package com.drabetro.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.drabetro.nstv.R;
import com.drabetro.view.MenuFragment;
import com.drabetro.view.drag.MenuRightFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

    private int titleRes = R.string.app_name;
    protected Fragment menuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build.VERSION.SDK is the API level as a string, so only API 15 and later get Apptheme.
        if (Integer.parseInt(Build.VERSION.SDK) > 14){
            setTheme(R.style.Apptheme);//设置全局标题栏主体风格
        }

        Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getWidth();

        setTitle(titleRes);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setBehindContentView(R.layout.menu_frame);
        // Null state means first creation, so a new MenuFragment is added. After recreation the
        // fragment manager has already restored it, so it is only looked up, which avoids stacking
        // a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            menuFragment = new MenuFragment();
            t.replace(R.id.menu_frame, menuFragment);
            t.commit();
        } else {
            menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // customize the SlidingMenu
        SlidingMenu menu = getSlidingMenu();
        DrabeTro.setSlidingMenu(menu);
        menu.setMode(SlidingMenu.LEFT_RIGHT);//侧边栏从左右两侧呼出
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffset(120);
        menu.setFadeDegree(0.35f);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        //设置右侧副菜单
        menu.setSecondaryMenu(R.layout.new_menu_frame);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.new_menu_frame,new MenuRightFragment()).commit();
    }
}
