/*
 * Builds the control screen that the host activity embeds. init inflates the control_view layout,
 * sets up its toolbar and takes the support fragment manager from the activity, which must be a
 * MainActivity. showFragments then puts a devices fragment and a scenes fragment into one frame
 * container, with only the devices one visible. The two-tab bar records the chosen tab in
 * selectedTab and swaps the visible fragment through switchFragment, and the add icon acts on that
 * same index. refresh, the search methods and refreshScenes forward calls to the fragments, so
 * they depend on showFragments having run.
 */
package com.oblanix.gateway2.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.device.gowild.AddGowild;
import com.oblanix.gateway2.ui.widget.fragment.DevicesControlFragment;
import com.oblanix.gateway2.ui.widget.fragment.SceneControlFragment;
import com.oblanix.gateway2.ui.widget.navigationtabbar.ntb.NavigationTabBar;
import com.oblanix.gateway2.ui.widget.view.menu.MenuItem;
import com.oblanix.gateway2.ui.widget.view.menu.TopRightMenu;
import com.dialog.log.AnalyticsHandler;

import java.util.ArrayList;

/**
 * 控制器
 */
public class ControlViewController {
    /**
     * Host activity that launches every screen opened from here, so results of the
     * startActivityForResult calls come back to its onActivityResult.
     */
    private Activity activity;
    private FragmentManager fragmentManager;

    // contentView
    View contentView;
    private NavigationTabBar tabBar;
    /**
     * Index of the tab last chosen on the bar: 0 for devices, 1 for scenes. It starts at 0,
     * matching the tab selected in initToolbar, and it decides what the add icon does.
     */
    private int selectedTab;

    // fragment
    private Fragment currentFragment;
    /**
     * Both fragments are created by showFragments and stay null until it runs, which refresh and
     * the search methods check for.
     */
    DevicesControlFragment devicesFragment;
    SceneControlFragment scenesFragment;

    /**
     * Replaced by a new menu on each tap of the add icon.
     */
    private TopRightMenu popupMenu;

    public void init(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller places it through getContentView. initToolbar
        // looks its views up in this layout, so the inflate must come first.
        contentView = activity.getLayoutInflater().inflate(R.layout.control_view, null);
        initToolbar();
        // The cast fails unless the activity is a MainActivity. showFragments and switchFragment
        // need this manager, so init must run before them.
        fragmentManager = ((MainActivity) activity).getSupportFragmentManager();
    }

    public void refresh() {
        // Does nothing until showFragments has created both fragments.
        if (devicesFragment != null && scenesFragment != null) {
            devicesFragment.requestDeviceRefresh();
            scenesFragment.requestScenes();
        }
    }

    /**
     * 显示Fragment
     */
    public void showFragments() {
        devicesFragment = new DevicesControlFragment();
        scenesFragment = new SceneControlFragment();
        // Both fragments sit in the same container. Hiding the scenes one keeps it added, so later
        // tab switches only show and hide.
        fragmentManager.beginTransaction().add(R.id.frame_container, devicesFragment)
                .add(R.id.frame_container, scenesFragment)
                .show(devicesFragment)
                .hide(scenesFragment)
                .commit();
        // switchFragment hides this fragment when the other tab is chosen.
        currentFragment = devicesFragment;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final ImageView addIcon = (ImageView) toolbar.findViewById(R.id.img_add);
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the devices tab the icon opens the search menu. On the scenes tab it starts
                // AddSceneActivity with request code 102, and that result goes to the host
                // activity. Any other index does nothing.
                if (selectedTab == 0) {
                    showAddMenu(addIcon);
                }
                else if (selectedTab == 1) {
                    activity.startActivityForResult(new Intent(activity, AddSceneActivity.class), 102);
                }
            }
        });

        tabBar = (NavigationTabBar) toolbar.findViewById(R.id.ntb_bar);
        ArrayList<NavigationTabBar.TabModel> models = new ArrayList<NavigationTabBar.TabModel>();
        models.add(
                new NavigationTabBar.TabModel.TabModelBuilder(ContextCompat.getDrawable(activity, R.mipmap.title_device_icon), -1)
                        .setTitle(activity.getResources().getString(R.string.device))
                        .build()
        );
        models.add(
                new NavigationTabBar.TabModel.TabModelBuilder(ContextCompat.getDrawable(activity, R.mipmap.title_scene_icon), -1)
                        .setTitle(activity.getResources().getString(R.string.scene))
                        .build()
        );
        tabBar.setModels(models);
        // Selects the devices tab at start, in line with selectedTab's initial 0 and with
        // showFragments showing the devices fragment first.
        tabBar.setModelIndex(0, true);

        tabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabSelectedListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.TabModel model, int index) {

            }

            @Override
            public void onEndTabSelected(NavigationTabBar.TabModel model, int index) {
                // Indexes follow the order the models were added above: 0 is devices, 1 is scenes.
                switch (index) {
                    case 0:
                        selectedTab = 0;
                        switchFragment(devicesFragment);
                        break;
                    case 1:
                        selectedTab = 1;
                        switchFragment(scenesFragment);
                        break;

                }
            }
        });

        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
    }

    private void showAddMenu(View v) {
        popupMenu = new TopRightMenu(activity);
        // A new menu is built for each tap and shown below the icon, with offsets 0 and 50 passed
        // to showAsDropDown.
        popupMenu
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.PopupAnim)
                .addMenuItem(
                        new MenuItem(R.mipmap.icon_menu_search_devices,
                                activity.getResources().getString(R.string.more_search_device)))
                .addMenuItem(
                        new MenuItem(R.mipmap.icon_menu_search_gateway,
                                activity.getResources().getString(R.string.more_search_gateway)))
                .addMenuItem(
                        new MenuItem(R.mipmap.icon_menu_search_devices,
                                activity.getResources().getString(R.string.more_search_other)))
                .setOnMenuItemClickListener((new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the addMenuItem order above: search devices with
                        // request code 10, then search gateway, then the AddGowild screen.
                        switch (position) {
                            case 0:
                                activity.startActivityForResult(new Intent(activity, SearchDeviceActivity.class), 10);
                                break;
                            case 1:
                                activity.startActivity(new Intent(activity, SearchGatewayActivity.class));
                                break;
                            case 2:
                                activity.startActivity(new Intent(activity, AddGowild.class));
                                break;
                        }
                    }
                }))
                .showAsDropDown(v, 0, 50);
    }

    public View getContentView() {
        return contentView;
    }

    public void searchDevices(String keyword) {
        // If the keyword is null or the fragment is missing, the fragment is skipped and the
        // keyword goes to AnalyticsHandler.log instead.
        if (devicesFragment != null && keyword != null) {
            devicesFragment.handleDeviceListResponse(keyword);
        }
        else {
            AnalyticsHandler.log((Object) keyword);
        }
    }

    public void searchScenes(String keyword) {
        // Unlike searchDevices, a null keyword or missing fragment is simply ignored.
        if (scenesFragment != null && keyword != null) {
            scenesFragment.handleResponse(keyword);
        }
    }

    public void refreshScenes() {
        // Needs showFragments to have run, as scenesFragment is not checked for null here.
        scenesFragment.refreshList();
    }

    /**
     * 界面切换
     */
    private void switchFragment(Fragment fragment) {
        // Choosing the tab already shown commits no transaction. Example: after showFragments,
        // moving from devices to scenes finds scenes already added, so devices is hidden and
        // scenes shown in one transaction.
        if (fragment != currentFragment) {
            if (!fragment.isAdded()) {
                // 先隐藏当前的fragment, 再添加还未添加的
                fragmentManager.beginTransaction().hide(currentFragment).add(R.id.frame_container, fragment).commit();
            } else {
                // 先隐藏当前的fragment, 再显示目标fragment
                fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
            }
            // Recorded after the commit so that the next switch hides the fragment just shown.
            currentFragment = fragment;
        }
    }
}
