/*
 * Base click listener that passes a click on to onClickEffective only when ClickEffectUtil's
 * shared instance reports it as an effective click. Subclasses implement onClickEffective instead
 * of onClick.
 */
package com.velravia.evalet.listener;

import android.view.View;

import com.velravia.evalet.utils.ClickEffectUtil;

/**
 * @description: 有效点击监听
 */

public abstract class OnClickEffectiveListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickEffectUtil.getInstance().isEffectiveClick()) {
            onClickEffective(v);
        }
    }

    public abstract void onClickEffective(View v);

}
