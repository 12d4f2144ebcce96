/*
 * Models a scene as three lists: conditions that trigger it, results it runs and recover actions.
 * It serializes them for create and update requests. toSubmitJson walks each list once and files
 * every entry by its runtime class into device, mode and defense arrays, plus a single time object
 * for conditions. Device entries take their command from the device's value text. Entries are
 * added one at a time through setCondition, setResult and setRecover, or a whole list is replaced
 * through the plural setters.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 代表场景对象
 **/

public class Scene extends Action implements Serializable {

    private static final long serialVersionUID = -6836966064496322454L;

    private String name;

    /**
     * Returned by isOnOff as an int rather than a boolean, and toSubmitJson never writes it.
     */
    private int onOff;

    //场景可能有多个条件
    private List<Condition> conditions = new ArrayList<Condition>();
    //场景可能有多个动作
    private List<Action> results = new ArrayList<Action>();
    //场景可能有多个恢复条件
    private List<Action> recovers = new ArrayList<Action>();


    public Scene() {
    }

    /**
     * Sets only the id; name stays null and all three lists start empty.
     */
    public Scene(int id) {
        this.id = id;
    }

    public Scene(int id, String name, int onOff) {
        this.id = id;
        this.name = name;
        this.onOff = onOff;
    }

    public JSONObject toCommand() {
        return null;
    }

    /**
     * @Description 返回创建及更新scene的json格式，不包括改变场景状态
     **/
    public JSONObject toSubmitJson() {
        JSONObject object = new JSONObject();

        // An id of -1 leaves out the id key, which is how a new scene differs from an existing one
        // in the same output. For example, id 7 adds "id":7, while id -1 sends name and lists
        // only.
        if (id != -1) {
            object.put("id", id);

        }
        object.put("name", name);

        //场景条件对象
        JSONObject conditionsObject = new JSONObject();
        JSONArray conditionsDevice = new JSONArray();
        JSONArray conditionModes = new JSONArray();
        JSONArray conditionAlarms = new JSONArray();
        JSONObject conditionTime = new JSONObject();

        // Entries are tested in the order Device, Scene, AlarmAction, TimeCondition. An object
        // matching more than one type goes to the first matching branch, and an entry of none of
        // these types is skipped without error.
        for (Condition condition : conditions) {
            if (condition instanceof Device) {
                JSONObject childObject = new JSONObject();
                // The command is parsed from the device's value text, not from toCommand. A
                // subclass that builds its command from fields therefore contributes whatever its
                // value holds.
                JSONObject command = JSON.parseObject(((Device) condition).getValue());
                childObject.put("id", condition.getId());
                childObject.put("gateway", ((Device) condition).getGatewayId());
                childObject.put("command", command);
                conditionsDevice.add(childObject);
            } else if (condition instanceof Scene) {
                JSONObject childObject = new JSONObject();

                childObject.put("id", condition.getId());

                conditionModes.add(childObject);
            } else if (condition instanceof AlarmAction) {
                JSONObject childObject = new JSONObject();

                childObject.put("alarm", ((AlarmAction) condition).getAlarm());
                childObject.put("alarm_group_id", ((AlarmAction) condition).getAlarm_group_id());

                conditionAlarms.add(childObject);
            } else if (condition instanceof TimeCondition) {
                // Each time condition overwrites the same two keys. With several, only the last
                // one's type and value are sent; with none, the time entry is an empty object.
                conditionTime.put("type", ((TimeCondition) condition).getType());
                conditionTime.put("value", ((TimeCondition) condition).getValue());
            }
        }
        // All four keys are written even when their arrays or object are empty.
        conditionsObject.put("devices", conditionsDevice);
        conditionsObject.put("modes", conditionModes);
        conditionsObject.put("time", conditionTime);
        conditionsObject.put("defense", conditionAlarms);


        //场景结果对象
        JSONObject resultsObject = new JSONObject();
        JSONArray resultsDevice = new JSONArray();
        JSONArray resultModes = new JSONArray();
        JSONArray resultAlarms = new JSONArray();

        // Results map Device, Scene and AlarmAction the same way as conditions, but have no time
        // branch; any other entry type is dropped.
        for (Action action : results) {
            if (action instanceof Device) {
                JSONObject obj = new JSONObject();
                Device dev = (Device) action;
                // Example: a device with value {"onoff":1}, id 3 and gatewayId "1" adds
                // {"id":3,"gateway":"1","command":{"onoff":1}} to the devices array.
                JSONObject command = JSON.parseObject(dev.getValue());
                obj.put("id", action.getId());
                obj.put("gateway", action.getGatewayId());
                obj.put("command", command);
                resultsDevice.add(obj);
            } else if (action instanceof Scene) {
                JSONObject childObject = new JSONObject();

                childObject.put("id", action.getId());

                resultModes.add(childObject);
            } else if (action instanceof AlarmAction) {
                JSONObject childObject = new JSONObject();
                AlarmAction action2 = (AlarmAction) action;
                childObject.put("alarm", action2.getAlarm());
                childObject.put("alarm_group_id", action2.getAlarm_group_id());

                resultAlarms.add(childObject);
            }
        }

        resultsObject.put("devices", resultsDevice);
        resultsObject.put("defense", resultAlarms);
        resultsObject.put("modes", resultModes);
        //场景恢复对象
        JSONObject recoversObject = new JSONObject();
        JSONArray recoversDevice = new JSONArray();
        JSONArray recoversModes = new JSONArray();
        JSONArray recoversAlarms = new JSONArray();
        // Recovers are mapped exactly like results, so a change to either loop should be made in
        // both.
        for (Action action : recovers) {
            if (action instanceof Device) {
                JSONObject obj = new JSONObject();
                Device dev = (Device) action;
                JSONObject command = JSON.parseObject(dev.getValue());
                obj.put("id", action.getId());
                obj.put("gateway", action.getGatewayId());
                obj.put("command", command);
                recoversDevice.add(obj);
            } else if (action instanceof Scene) {
                JSONObject childObject = new JSONObject();

                childObject.put("id", action.getId());

                recoversModes.add(childObject);
            } else if (action instanceof AlarmAction) {
                JSONObject childObject = new JSONObject();
                AlarmAction action2 = (AlarmAction) action;
                childObject.put("alarm", action2.getAlarm());
                childObject.put("alarm_group_id", action2.getAlarm_group_id());

                recoversAlarms.add(childObject);
            }
        }
        recoversObject.put("devices", recoversDevice);
        recoversObject.put("defense", recoversAlarms);
        recoversObject.put("modes", recoversModes);


        object.put("conditions", conditionsObject);
        object.put("results", resultsObject);
        // The recovers list is sent under the singular key recover.
        object.put("recover", recoversObject);
        return object;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    /**
     * Stores the given list itself, so later setCondition calls also change the caller's list.
     * Passing null makes setCondition and toSubmitJson throw NullPointerException.
     */
    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public List<Action> getRecovers() {
        return recovers;
    }

    public void setRecovers(List<Action> recovers) {
        this.recovers = recovers;
    }

    public List<Action> getResults() {
        return results;
    }

    public void setResults(List<Action> results) {
        this.results = results;
    }

    /**
     * Appends one condition to the current list rather than replacing it, despite the setter-style
     * name.
     */
    public void setCondition(Condition condition) {
        this.conditions.add(condition);
    }

    /**
     * Appends to recovers; setRecovers is the method that replaces the list.
     */
    public void setRecover(Action recover) {
        this.recovers.add(recover);
    }

    /**
     * Appends to results; setResults is the method that replaces the list.
     */
    public void setResult(Action result) {
        this.results.add(result);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int isOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }


}
