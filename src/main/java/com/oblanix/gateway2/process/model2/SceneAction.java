/*
 * Device action that holds a reference to a Scene, set through setScene and read through getScene.
 * Its command comes from the parent class's toCommand.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

public class SceneAction extends DeviceAction {


    private static final long serialVersionUID = -4258444244971396210L;


    @Override
    public JSONObject toSubmitJson() {
        return null;
    }

    private Scene scene;


    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public Scene getScene() {
        return this.scene;
    }

    @Override
    public JSONObject toCommand() {
        return super.toCommand();
    }


}
