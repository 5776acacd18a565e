package com.velravia.evalet.listener;

/**
 * 按钮点击事件监听
 */
public interface OnSwitchListener {

	/**
	 * 控制按钮开关
	 * 
	 * @param switchState
	 *            开关状态
	 */
	void doSwitch(int switchState);
}
