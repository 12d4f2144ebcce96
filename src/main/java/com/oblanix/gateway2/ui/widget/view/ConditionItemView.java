/*
 * Builds one condition row by inflating the condition_item layout into itself and filling its
 * three text views through setContent.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;

/**
 * 功能 场景条件
 */
public class ConditionItemView extends LinearLayout {

    private TextView mTvConditionNum;
    private TextView mTvConditionContent;
    private TextView mTvConditionState;

    public ConditionItemView(Context context) {
        this(context,null);
    }

    /**
     * Inflating with this as root attaches the row's children to this view, so the findViewById
     * lookups below search them.
     */
    public ConditionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.condition_item,this);
        mTvConditionNum = (TextView) findViewById(R.id.tv_condition_num);
        mTvConditionContent = (TextView) findViewById(R.id.tv_condition_content);
        mTvConditionState = (TextView) findViewById(R.id.tv_condition_state);
    }

    public ConditionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * type 0, 1 or 2 chooses the scene, device or security label, followed by num; for example
     * type 1 with num "2" shows the device label plus "2". Any other type leaves the number text
     * unchanged, while content and state are always set.
     */
    public void setContent(int type,String num,String content,String state){
        if (type==0){
            mTvConditionNum.setText(getContext().getString(R.string.scene_condition)+num);
        }else if (type==1){
            mTvConditionNum.setText(getContext().getString(R.string.device_condition)+num);
        }else if (type==2){
            mTvConditionNum.setText(getContext().getString(R.string.security_condition)+num);
        }
        mTvConditionContent.setText(content);
        mTvConditionState.setText(state);
    }
}
