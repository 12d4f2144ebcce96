package com.oblanix.gateway2.ui.widget.view.picturepicker.bean;

import java.io.Serializable;

/** A picked picture: the path of its file on this device. */
public class ImageItem implements Serializable {
    /**
     * Absolute path; ImageGridActivity sets it to a copy in its cache dir.
     */
    public String path;
}
