/*
 * Lists the gateway's scenes in a swipe-refreshable ListView, lets the user switch each scene on
 * or off, open it for editing or delete it, and keeps the rows in step with the shared scene list
 * held by App. Requests go out through GatewayCommandSender, and replies come back as strings into
 * handleResponse, which rebuilds or trims App's list and then rebinds the adapter from it. A
 * pull-to-refresh starts an eight-second timer that warns of a lost server if no list reply has
 * been marked received by then. EventBus TextPair events trigger a new request or a rebind, and
 * every handled response posts a scene-state event.
 */
package com.oblanix.gateway2.ui.widget.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Entity;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.model2.TimeCondition;
import com.oblanix.gateway2.ui.AddSceneActivity;
import com.oblanix.gateway2.ui.base.BaseFragment;
import com.oblanix.gateway2.util.AppDialogs;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SceneControlFragment extends BaseFragment {
    private ListView sceneList;
    private CommonAdapter<Scene> adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Row of the scene being deleted. It stays -1 until a delete is confirmed and is read back
     * when the delete reply arrives, so it must be set before the delete command goes out.
     */
    int deleteIndex = -1;
    /**
     * Cleared when a refresh starts and set 1.5 s after a list reply arrives, so the timeout timer
     * can tell whether the reply came in time.
     */
    private boolean responseReceived = false;

    @Override
    protected View createView(LayoutInflater inflater) {
        // Registering while the view is built lets onEventMainThread receive TextPair events for
        // as long as the fragment stays registered.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_scene_control, null);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending timeout so its onFinish cannot touch the refresh layout or show a toast
        // after the view is gone.
        timeoutTimer.cancel();
        super.onDestroyView();
    }

    @Override
    protected void initViews(View view) {
        sceneList = (ListView) view.findViewById(R.id.lv_scene);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.bule,
                R.color.colorPrimary);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The flag is reset and the timer restarted on each pull, so an earlier
                        // reply does not count for this one. A reply within eight seconds sets the
                        // flag before onFinish checks it.
                        requestScenes();
                        responseReceived = false;
                        timeoutTimer.start();
                    }
                });
        View emptyView = view.findViewById(R.id.img_empty);
        sceneList.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view guides setup in order. With no gateway it offers to add
                // one, with a gateway but no scenes it offers to add a scene, and otherwise it
                // does nothing.
                if (App.getInstance().getGateways().size() == 0) {
                    AppDialogs.showAddGatewayDialog(getActivity());
                } else if (App.getInstance().getScenes().size() == 0)
                    AppDialogs.showAddSceneDialog(getActivity());

            }
        });

        // The adapter binds straight to App's shared scene list. Later changes to that list reach
        // the screen only through replaceAll, in refreshList or on the adapter event.
        adapter = new CommonAdapter<Scene>(activity, R.layout.item_list_scene, App.getInstance().getScenes()) {
            @Override
            public void onUpdate(final BaseAdapterHelper helper, final Scene scene, final int position) {
                final ImageView stateIcon = (ImageView) helper.getView(R.id.img_state);
                final ImageView runStateIcon = (ImageView) helper.getView(R.id.img_scene_run_state);
                final ImageView timeIcon = (ImageView) helper.getView(R.id.img_time_condition);
                // onOff is an int flag, and only 1 counts as running; any other value shows the
                // row as not executed.
                boolean execute = scene.isOnOff() == 1;

                helper.setText(R.id.tv_scene_name, scene.getName());
                List<Condition> conditions = scene.getConditions();
                // Rows are reused, so every branch sets the time icon's visibility explicitly
                // rather than relying on the recycled view's state.
                if (conditions.size() == 0) {
                    timeIcon.setVisibility(View.INVISIBLE); // 不可见但占着位置
                    helper.setText(R.id.tv_scene_run_state, execute ? getString(R.string.executing)
                            : getString(R.string.unexecuted));
                }
                boolean isTimeCondition = false;
                // When any condition is a TimeCondition, the row shows a timing or delay icon and
                // the formatted value of the last such condition in place of the run state.
                // Non-time conditions only set the run-state text while no time condition has been
                // seen. For example, one TimeCondition of type 1 with value "90" gives the timing
                // icon and "00: 01: 30".
                for (Condition condition : conditions) {
                    if (condition instanceof TimeCondition) {
                        TimeCondition timeCondition = (TimeCondition) condition;
                        if (timeCondition.getType() == 1)
                            timeIcon.setImageResource(R.mipmap.icon_timing);
                        else
                            timeIcon.setImageResource(R.mipmap.icon_delayed);
                        timeIcon.setVisibility(View.VISIBLE);
                        // The value is parsed with Long.valueOf, so a value that is not a whole
                        // number throws here while the row is being bound.
                        helper.setText(R.id.tv_scene_run_state, formatDuration(Long.valueOf(((TimeCondition) condition).getValue())));
                        isTimeCondition = true;

                    } else {
                        if (!isTimeCondition) {
                            timeIcon.setVisibility(View.INVISIBLE); // 不可见但占着位置
                            helper.setText(R.id.tv_scene_run_state, execute ? getString(R.string.executing)
                                    : getString(R.string.unexecuted));
                        }
                    }
                }
                // This final pass makes a row without a visible time icon always end with the
                // run-state text, whatever order the conditions came in.
                if (timeIcon.getVisibility() != View.VISIBLE)
                    helper.setText(R.id.tv_scene_run_state, execute ? getString(R.string.executing)
                        : getString(R.string.unexecuted));

                if (execute) {
                    stateIcon.setSelected(true);
                    runStateIcon.setSelected(true);
                } else {
                    stateIcon.setSelected(false);
                    runStateIcon.setSelected(false);
                }

                // Toggles the scene locally first (icons, text, onOff) and then sends the new 0 or
                // 1 to the gateway. The text is left alone when the row shows a timer value.
                runStateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (runStateIcon.isSelected()) {
                            runStateIcon.setSelected(false);
                            if (timeIcon.getVisibility() != View.VISIBLE)
                                helper.setText(R.id.tv_scene_run_state, getString(R.string.unexecuted));
                            stateIcon.setSelected(false);
                            scene.setOnOff(0);
                            GatewayCommandSender.getInstance(getActivity()).setSceneStatus(scene.getId(), scene.isOnOff());
                        } else {
                            runStateIcon.setSelected(true);
                            stateIcon.setSelected(true);
                            if (timeIcon.getVisibility() != View.VISIBLE)
                                helper.setText(R.id.tv_scene_run_state, getString(R.string.executing));
                            scene.setOnOff(1);
                            GatewayCommandSender.getInstance(getActivity()).setSceneStatus(scene.getId(), scene.isOnOff());
                        }
                        // Posted after either branch so that other listeners refresh scene state
                        // after every toggle.
                        EventBus.getDefault().post(new TextPair("bus_update_scene_state", ""));

                    }
                });

                // position is the row index captured at bind time and is used against App's scene
                // list, so both actions assume that list still matches the adapter.
                helper.setOnClickListener(R.id.btn_edit_scene, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openEditor(position);
                        ((SwipeMenuLayout) helper.getItemView()).smoothClose();
                    }
                });
                helper.setOnClickListener(R.id.btn_delete_scene, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(position);
                        ((SwipeMenuLayout) helper.getItemView()).smoothClose();
                    }
                });
            }
        };

        sceneList.setAdapter(adapter);
    }

    /**
     * Asks for confirmation first. Only the confirm button records the row and sends the delete
     * command by scene id; the list itself changes later, when the gateway's reply is handled.
     */
    private void confirmDelete(final int position) {
        new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(activity.getString(R.string.are_you_sure))
                .setContentText(activity.getString(R.string.won_not_be_able_to_recover))
                .setConfirmText(activity.getString(R.string.addirm))
                .setCancelText(activity.getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.cancel();
                        deleteIndex = position;
                        GatewayCommandSender.getInstance(getActivity()).deleteScene(App.getInstance().getScenes().get(position).getId());
                    }
                })
                .show();
    }

    private void openEditor(int position) {
        Intent intent = new Intent(activity, AddSceneActivity.class);
        // The scene from App's list is passed whole as a Serializable extra, with doAction 0
        // alongside it for AddSceneActivity.
        intent.putExtra("scene", (Serializable) App.getInstance().getScenes().get(position));
        intent.putExtra("doAction", 0);
        startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(TextPair event) {
        // "update_scene_view" asks the gateway for a fresh list, while "bus_update_scene_adapter"
        // only rebinds from App's current list without any request. Other keys are ignored.
        switch (event.getFirst()) {
            case "update_scene_view":
                requestScenes();
                break;
            case "bus_update_scene_adapter":
                adapter.replaceAll(App.getInstance().getScenes());
                break;
        }
    }

    public void requestScenes() {
        GatewayCommandSender.getInstance(activity).requestSceneList();
    }

    @Override
    protected void loadData() {
        // The list is requested whenever BaseFragment loads data, but without starting the timeout
        // timer, which runs only for pull-to-refresh.
        requestScenes();
    }

    /**
     * Parses a gateway reply and acts only on a parsed container whose head status is 0. A nonzero
     * status is reported through ToastHelper, and a null or unparsable reply does nothing but the
     * final post.
     */
    public void handleResponse(final String response) {
        if (response != null) {
            EntityContainer container = GatewayParser.parseGateway(response); // 转成EntityContainer
            if (container != null) {
                if (container.getHead().getStatus() == 0) {
                    // A "4001" reply replaces App's whole scene list with the Scene items it
                    // carries, skipping other entity types. The spinner stop is delayed 1.5 s, and
                    // the list is rebuilt before the UI rebind is posted to the main thread.
                    if (container.getHead().getMethod().equals("4001")) {
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                responseReceived = true;
                                if (timeoutTimer != null)
                                    timeoutTimer.cancel();
                            }
                        }, 1500);
                        App.getInstance().getScenes().clear();
                        for (Entity entity : container.getItems()) {
                            if (entity instanceof Scene)
                                App.getInstance().getScenes().add((Scene) entity);
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshList();
                            }
                        });
                    } else if (container.getHead().getMethod().equals("4003")) {
                        // A "4003" reply removes the row recorded by confirmDelete, then shows a
                        // success dialog and rebinds on the UI thread.
                        App.getInstance().getScenes().remove(deleteIndex);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(activity.getString(R.string.deleted))
                                        .setContentText(activity.getString(R.string.confirm))
                                        .show();

                                refreshList();
                            }
                        });
                    }
                } else {
                    ToastHelper.showError(activity, container.getHead().getStatus());
                }
            }
        }
        // Posted on every call, including null, unparsed and failed replies.
        EventBus.getDefault().post(new TextPair("bus_update_scene_state", ""));
    }

    public void refreshList() {
        adapter.replaceAll(App.getInstance().getScenes());
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, pads each to two digits and joins
     * them with ": ". For example, 3725 gives h 1, m 2, s 5 and so "01: 02: 05". Hours are not
     * wrapped, so 90000 gives "25: 00: 00".
     */
    private static String formatDuration(Long duration) {
        StringBuilder stringBuilder = new StringBuilder();
        long h = duration / 3600;
        long m = duration % 3600 / 60;
        long s = duration % 60;
        String hour = h < 10 ? new StringBuilder().append(0).append(h).toString() : new StringBuilder().append("").append(h).toString();
        String mis = m < 10 ? new StringBuilder().append(0).append(m).toString() : new StringBuilder().append("").append(m).toString();
        String sen = s < 10 ? new StringBuilder().append(0).append(s).toString() : new StringBuilder().append("").append(s).toString();
        return stringBuilder.append(hour + ": ").append(mis + ": ").append(sen).toString();
    }

    /**
     * Counts 8 s with ticks every second that do nothing; only onFinish matters. It warns and
     * stops the spinner when no list reply has set responseReceived in time. As a field
     * initializer, it is created with the fragment, before onDestroyView can cancel it.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(8000, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            if (!responseReceived) {
                Toast.makeText(activity, getString(R.string.disconnect_from_the_server), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        }
    };
}
