package com.oblanix.gateway2.camera.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What the camera list knows of one session: its account and the state its callbacks last reported.
 * The snapshot is not kept, so that the object can go along as the "deviceInfo" extra.
 */
public class CameraDeviceInfo implements Serializable {
    public String UUID;
    public String UID;
    public String View_Account;
    public String View_Password;
    public String Status;
    public int ChannelIndex;
    public boolean Online;
    public boolean ChangePassword;
    public int connect_count;
    public int Mode;

    /**
     * dbId, nickName and eventNotification are accepted but not stored. Online, ChangePassword,
     * connect_count and Mode start at false or 0.
     */
    public CameraDeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword,
                            String status, int eventNotification, int channelIndex, Bitmap snapshot) {
        UUID = uuid;
        UID = uid;
        View_Account = viewAccount;
        View_Password = viewPassword;
        Status = status;
        ChannelIndex = channelIndex;
    }
}
