/*
 * Callback through which a chosen FenceAlarmType is handed back to whoever opened the choice.
 */
package com.pellerex.zoobii.ui.fence_list;

public interface OnSelectFenceTypeListener {
	void onSelectFenceType(FenceAlarmType type);
}
