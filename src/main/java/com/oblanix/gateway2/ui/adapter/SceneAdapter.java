/*
 * Binds scenes into rows that CommonAdapter builds from the given layout, whose root is a
 * SwipeMenuLayout with swiping turned off. Each row shows the scene name and its on/off state on
 * two image views. The status line reads executing or unexecuted, unless the scene has a time
 * condition; then a timing or delay icon appears along with the condition's value as hh: mm: ss.
 * Tapping the run icon flips the scene's flag, updates the row, sends the new state through
 * GatewayCommandSender and posts a bus_update_scene_adapter TextPair on the EventBus for listeners
 * to refresh.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.model2.TimeCondition;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SceneAdapter extends CommonAdapter<Scene> {

    private List<Scene> scenes;
    private Context context;
    private int layoutResId;

    public SceneAdapter(Context context, int layoutResId, List<Scene> data) {
        super(context, layoutResId, data);

        this.context = context;
        this.layoutResId = layoutResId;
        this.scenes = data;
    }


    @Override
    public void onUpdate(BaseAdapterHelper holder, Scene item, int position) {
        // The row root is cast to SwipeMenuLayout, so the layout passed to the constructor must
        // use one as its root.
        SwipeMenuLayout swipeMenuLayout = ((SwipeMenuLayout) holder.getItemView());
        //禁止滑动
        swipeMenuLayout.setSwipeEnable(false);

        ImageView runStateView = (ImageView) holder.getView(R.id.img_state);
        ImageView runView = (ImageView) holder.getView(R.id.img_scene_run_state);
        ImageView timeConditionView =(ImageView) holder.getView(R.id.img_time_condition);
        // isOnOff returns an int; only 1 counts as on, and any other value counts as off.
        boolean isScene = item.isOnOff() == 1 ? true : false;
        holder.setText(R.id.tv_scene_name, item.getName());

        List<Condition> conditions = item.getConditions();

        // With no conditions the loop below does nothing, so the hidden timer icon and the plain
        // status are set here.
        if (conditions.size() == 0) {
            timeConditionView.setVisibility(View.INVISIBLE);
            holder.setText(R.id.tv_scene_run_state, isScene ? context.getString(R.string.executing) : context
                    .getString(R.string.unexecuted));
        }


        // hasConditions keeps a non-time condition seen after a time condition from overwriting
        // the timer text. If a non-time condition comes first, a later time condition replaces its
        // status. When there are several time conditions, the last one wins.
        boolean hasConditions = false;
        for (Condition item2 : conditions) {

            if (item2 instanceof TimeCondition) {
                final TimeCondition condition = (TimeCondition) item2;

                // Type 1 shows the timing icon; any other type shows the delayed icon.
                if (condition.getType() == 1) {
                    timeConditionView.setImageResource(R.mipmap.icon_timing);
                } else {
                    timeConditionView.setImageResource(R.mipmap.icon_delayed);
                }
                timeConditionView.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_scene_run_state, formatDuration(condition.getValue()));
                hasConditions = true;
            } else {
                if (!hasConditions) {
                    timeConditionView.setVisibility(View.INVISIBLE);
                    holder.setText(R.id.tv_scene_run_state, isScene ? context.getString(R.string.executing) : context
                            .getString(R.string.unexecuted));
                }
            }
        }

        // This covers every path where no time condition made the timer icon visible, including a
        // recycled row.
        if (timeConditionView.getVisibility() != View.VISIBLE) {
            holder.setText(R.id.tv_scene_run_state, isScene ? context.getString(R.string.executing) : context
                    .getString(R.string.unexecuted));
        }

        if (isScene) {
            runStateView.setSelected(true);
            runView.setSelected(true);
        } else {
            runStateView.setSelected(false);
            runView.setSelected(false);
        }

        // The listener is replaced on each bind, so a recycled row acts on its current scene. The
        // view and the item change before the command is sent, without waiting for the gateway.
        // The status text changes only when no timer is shown, so a countdown stays in place.
        runView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (runView.isSelected()) {
                    runView.setSelected(false);
                    if (timeConditionView.getVisibility() != View.VISIBLE) {
                        holder.setText(R.id.tv_scene_run_state, context.getString(R.string.unexecuted));
                    }
                    item.setOnOff(0);

                    runStateView.setSelected(false);
                } else {
                    runView.setSelected(true);
                    runStateView.setSelected(true);
                    item.setOnOff(1);
                    if (timeConditionView.getVisibility() != View.VISIBLE) {
                        holder.setText(R.id.tv_scene_run_state, context.getString(R.string.executing));
                    }
                }

                GatewayCommandSender.getInstance(context).setSceneStatus(item
                        .getId(), item.isOnOff());
                EventBus.getDefault().post(new TextPair("bus_update_scene_adapter", ""));
            }
        });
    }

    /**
     * Splits seconds into hours, minutes and seconds, padding each value below 10 with a zero. For
     * example, 3725 gives 1, 2 and 5, shown as "01: 02: 05". Hours do not wrap at 24, so 90000
     * gives "25: 00: 00", and 100 or more hours take three digits.
     */
    private static String formatDuration(long seconds) {
        StringBuilder result = new StringBuilder();

        long hour = seconds / (3600);
        long minutes = seconds % 3600 / 60;
        long second = seconds % 60;

        String hourText = hour < 10 ? "0" + hour : "" + hour;
        String minuteText = minutes < 10 ? "0" + minutes : "" + minutes;
        String secondText = second < 10 ? "0" + second : "" + second;
        result.append(hourText + ": ").append(minuteText + ": ").append(secondText);
        return result.toString();
    }
}
