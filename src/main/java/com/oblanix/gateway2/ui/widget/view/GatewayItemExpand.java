/*
 * Custom LinearLayout that shows the expanded panel of a gateway list row and switches its defence
 * and authority rows between two looks. The constructor inflates the panel layout into this view
 * and looks up its child views once. Each setter then sets the icon's selected state, swaps the
 * label text for a string resource and recolours the label.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;

/**
 * Description：网关列表条目的展开界面
 */
public class GatewayItemExpand extends LinearLayout {

    private LinearLayout mLlGatewayRename;//重命名
    private LinearLayout mLlGatewayDefence;// 布防
    private ImageView mImgGatewayDefence;//防御图标
    private TextView mTvGatewayDefence;//防御文字
    private LinearLayout mLlGatewayAuthority;//权限
    private ImageView mImgGatewayAuthority;//权限图片
    private TextView mTvGatewayAuthority;//权限文字
    private LinearLayout mLlGatewayDelete;//删除

    public GatewayItemExpand(Context context) {
        // Chains to the two-argument constructor with no attributes, so all creation paths end in
        // the three-argument constructor.
        this(context, null);
    }

    public GatewayItemExpand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GatewayItemExpand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With this view as parent and no attach flag, the inflated children are added under this
        // LinearLayout. That is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_gateway_expand, this);

        mLlGatewayRename = (LinearLayout) findViewById(R.id.ll_gateway_rename);

        mLlGatewayDefence = (LinearLayout) findViewById(R.id.ll_gateway_defence);
        mImgGatewayDefence = (ImageView) findViewById(R.id.img_gateway_defence);
        mTvGatewayDefence = (TextView) findViewById(R.id.tv_gateway_defence);

        mLlGatewayAuthority = (LinearLayout) findViewById(R.id.ll_gateway_authority);
        mImgGatewayAuthority = (ImageView) findViewById(R.id.img_gateway_authority);
        mTvGatewayAuthority = (TextView) findViewById(R.id.tv_gateway_authority);

        mLlGatewayDelete = (LinearLayout) findViewById(R.id.ll_gateway_delete);
    }

    /**
     * Needs the constructor's lookups to have run first. The true case uses the deploy text in
     * blue, and the false case uses the disarm text in gray.
     */
    public void setIsDefence(boolean isDefence) {
        if (isDefence) {
            mImgGatewayDefence.setSelected(true);
            mTvGatewayDefence.setText(getResources().getString(R.string.gateway_defence_deploy));
            mTvGatewayDefence.setTextColor(ContextCompat.getColor(getContext(), R.color.gateway_text_blue));
        } else {
            mImgGatewayDefence.setSelected(false);
            mTvGatewayDefence.setText(getResources().getString(R.string.gateway_defence_disarm));
            mTvGatewayDefence.setTextColor(ContextCompat.getColor(getContext(), R.color.gateway_text_gray));
        }
    }

    /**
     * Works like setIsDefence, but the true case shows the on text in cyan and the false case
     * shows the off text in gray.
     */
    public void setIsAuthority(boolean isAuthority) {
        if (isAuthority) {
            mImgGatewayAuthority.setSelected(true);
            mTvGatewayAuthority.setText(getResources().getString(R.string.gateway_authority_on));
            mTvGatewayAuthority.setTextColor(ContextCompat.getColor(getContext(), R.color.gateway_text_cyan));
        } else {
            mImgGatewayAuthority.setSelected(false);
            mTvGatewayAuthority.setText(getResources().getString(R.string.gateway_authority_off));
            mTvGatewayAuthority.setTextColor(ContextCompat.getColor(getContext(), R.color.gateway_text_gray));
        }
    }
}
