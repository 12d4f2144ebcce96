/*
 * Builds the settings page for an Activity. createView inflates the layout, shows the authority
 * rows only when the "authority" preference is enabled, and binds click handlers that open the
 * account, gateway, security, message, about and avatar-picker screens. It registers with EventBus
 * in createView and unregisters, together with push, in onDestroy, so those two calls bracket its
 * lifetime. The host pushes data in through showCounts, onAccountUpdate and loadAvatarFile. Badge
 * refreshes come from refreshView or from a TextPair event, and logout needs two presses of the
 * exit button, gated by a TaskGuard.
 */
package com.oblanix.gateway2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.AlarmCounter;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.settings.SecurityListActivity;
import com.oblanix.gateway2.ui.settings.SwitchRelationShipActivity;
import com.oblanix.gateway2.ui.user.LoginActivity;
import com.oblanix.gateway2.ui.user.ModifyPasswordActivity;
import com.oblanix.gateway2.ui.widget.SystemMessageActivity;
import com.oblanix.gateway2.ui.widget.view.picturepicker.ui.ImageGridActivity;
import com.oblanix.gateway2.util.AccountManager;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.util.TaskGuard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingView {
    String tag = "Setting";
    View rootView;
    LinearLayout authorityLayout;
    LinearLayout passwordLayout;
    LinearLayout messageLayout;
    LinearLayout gatewayLayout;
    LinearLayout deviceLayout;
    LinearLayout securityLayout;
    LinearLayout relationLayout;
    Button exitButton;
    LinearLayout authorityHeaderLayout;
    TextView deviceCountText;
    TextView sceneCountText;
    TextView usernameText;
    TextView badgeText;
    Activity activity;
    /**
     * Gates the two-press logout: the first exit press locks it, and a later press that finds it
     * busy performs the logout.
     */
    TaskGuard session = new TaskGuard();
    private LinearLayout aboutLayout;
    private ImageView portraitView;
    private ProgressDialog progressDialog;
    AccountManager accountManager;

    public SettingView(Activity activity) {
        this.activity = activity;
        accountManager = AccountManager.getInstance(activity);
    }

    /**
     * Must run before any method that touches the views. Calling it twice would register the same
     * subscriber with EventBus twice, which EventBus rejects with an exception.
     */
    public View createView() {
        EventBus.getDefault().register(this);
        rootView = LayoutInflater.from(activity).inflate(R.layout.user_manager, null);
        authorityLayout = (LinearLayout) rootView.findViewById(R.id.linear_authority);
        authorityHeaderLayout = (LinearLayout) rootView.findViewById(R.id.linear_authority_h);
        passwordLayout = (LinearLayout) rootView.findViewById(R.id.linear_password);
        gatewayLayout = (LinearLayout) rootView.findViewById(R.id.layout_gateway);
        deviceLayout = (LinearLayout) rootView.findViewById(R.id.layout_device);
        securityLayout = (LinearLayout) rootView.findViewById(R.id.linear_security);
        relationLayout = (LinearLayout) rootView.findViewById(R.id.layout_switch_relation);
        portraitView = (ImageView) rootView.findViewById(R.id.portraitIv);
        exitButton = (Button) rootView.findViewById(R.id.btn_exit);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.linear_system_message);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.linear_about);
        deviceCountText = (TextView) rootView.findViewById(R.id.tv_device);
        sceneCountText = (TextView) rootView.findViewById(R.id.tv_scene);
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        badgeText = (TextView) rootView.findViewById(R.id.tv_badge);

        // The authority header and row are shown or hidden together, based on the preference read
        // once at creation.
        if (SharedPrefs.isEnabled(activity, "authority")) {
            authorityLayout.setVisibility(View.VISIBLE);
            authorityHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            authorityLayout.setVisibility(View.GONE);
            authorityHeaderLayout.setVisibility(View.GONE);
        }
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        authorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ModifyPasswordActivity.class);
                activity.startActivity(intent);
            }
        });
        gatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no gateway, the add-gateway dialog is shown instead of opening the gateway
                // screen.
                if (App.getInstance().getGateways().size() == 0) {
                    AppDialogs.showAddGatewayDialog((Context) activity);
                } else {
                    Intent intent = new Intent(activity, GatewayActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prompts for the first missing prerequisite, checked in order: gateway, then
                // device.
                if (App.getInstance().getGateways().size() == 0) {
                    AppDialogs.showAddGatewayDialog((Context) activity);
                } else if (App.getInstance().getAllDevices().size() == 0) {
                    AppDialogs.showAddDeviceDialog(activity);
                }
            }
        });
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SecurityListActivity.class);
                activity.startActivity(intent);
            }
        });
        relationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SwitchRelationShipActivity.class);
                activity.startActivity(intent);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first press the guard is not busy, so a confirmation toast is shown and
                // the guard is locked. On a later press while the guard still reports busy, push
                // is registered under "*", the saved password is cleared, LoginActivity starts and
                // this Activity finishes.
                if (session.isBusy()) {
                    // 注销信鸽账户
                    XGPushManager.registerPush(activity, "*");
                    // 清除记住登录的密码的标识
                    SharedPrefs.putString(activity, "password", "");
                    // 跳转到登录界面
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    // 关闭当前界面
                    activity.finish();
                } else {
                    Toast.makeText(activity, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
                    session.lock();
                }
            }
        });
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.prompt));
        progressDialog.setMessage(activity.getString(R.string.setting_check_updates_wait));

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SystemMessageActivity.class);
                activity.startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AboutActivity.class));
            }
        });
        // Returning true consumes the long press, so the plain click handler does not also fire.
        aboutLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.startActivity(new Intent(activity, AboutDetailsActivity.class));
                return true;
            }
        });
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in the host Activity's onActivityResult under request code
                // 103.
                Intent intent = new Intent(activity, ImageGridActivity.class);
                activity.startActivityForResult(intent, 103);
            }
        });
    }

    /**
     * At zero the badge is INVISIBLE, not GONE, so it keeps its space, and its text is still set,
     * so it reads "0". The count is read twice, once for visibility and once for the text.
     */
    private void refreshBadge() {
        if (AlarmCounter.getAlarmCount(activity) > 0) {
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setVisibility(View.INVISIBLE);
        }
        badgeText.setText(AlarmCounter.getAlarmCount(activity) + "");
    }

    /**
     * 刷新
     */
    @Subscribe
    public void onEventMainThread(TextPair pair) {
        // Only the "update_setting_view" key is handled; any other TextPair event is ignored.
        switch (pair.getFirst()) {
            case "update_setting_view":
                refreshBadge();
                break;
        }
    }

    /**
     * Returns rootView, which is null until createView has run.
     */
    public View refreshView() {
        refreshBadge();
        return rootView;
    }

    /**
     * Only option is used, as the avatar address; value is ignored.
     */
    public void onAccountUpdate(String option, String value) {
        loadAvatarUrl(option);
    }

    /**
     * Returns the index of the first run of digits, or -1 if there is none; for example, "Devices
     * 12" gives 8. Because \d+ matches the earliest digit run, indexOf on the matched text finds
     * that same position.
     */
    private int indexOfNumber(String s) {
        Pattern p_cfg = Pattern.compile("\\d+");
        Matcher m = p_cfg.matcher(s);
        if (m.find()) {
            String n = m.group();
            return s.indexOf(n);
        } else {
            return -1;
        }
    }

    /**
     * Each label gets a space and its count appended, and both spans run from the first digit to
     * the end, so only the count is colored and enlarged. If a label itself contains digits, the
     * spans start there instead. Since a count is always appended, indexOfNumber never returns -1
     * here. The gateway line goes to deviceCountText and the device line to sceneCountText.
     */
    public void showCounts(int gatewayCount, int deviceCount) {
        String number = activity.getResources().getString(R.string.home_setting_gateway_number);
        SpannableString spannableString = new SpannableString(number + " " + gatewayCount);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ff53c0")),
                indexOfNumber(spannableString.toString()), spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new AbsoluteSizeSpan(48),
                indexOfNumber(spannableString.toString()), spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String total = activity.getResources().getString(R.string.home_setting_device_number);
        SpannableString totalSpannable = new SpannableString(total + " " + deviceCount);
        totalSpannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ff53c0")),
                indexOfNumber(totalSpannable.toString()), totalSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalSpannable.setSpan(
                new AbsoluteSizeSpan(48),
                indexOfNumber(totalSpannable.toString()), totalSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        deviceCountText.setText(spannableString);
        sceneCountText.setText(totalSpannable);
        usernameText.setText(App.getUsername());
    }

    /**
     * 异步加载头像
     */
    private void loadAvatarUrl(String character) {
        String address = "http://" + character;
        Glide.with(activity).load(address).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.default_head_icon).into(portraitView);
    }

    /**
     * Uses the same caching and fallback rules as loadAvatarUrl, but loads from a local file.
     */
    public void loadAvatarFile(File file) {
        Glide.with(activity).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.default_head_icon).into(portraitView);
    }

    /**
     * Undoes the EventBus registration made in createView and unregisters from push.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        XGPushManager.unregisterPush(activity);
    }
}
