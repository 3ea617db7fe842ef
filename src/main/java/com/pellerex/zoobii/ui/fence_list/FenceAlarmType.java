package com.pellerex.zoobii.ui.fence_list;

/**
 * Fence alarm kinds with the server's alarm ids.
 */
public enum FenceAlarmType {
	Alarm_In(0, "进围栏警报"),
	Alarm_Out(1, "出围栏警报"),
	Alarm_In_And_Out(2, "进出围栏警报"),
	Alarm_Close(3, "关闭");

	private final int alarmId;
	private final String alarmName;

	FenceAlarmType(int alarmId, String alarmName) {
		this.alarmId = alarmId;
		this.alarmName = alarmName;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public String getAlarmName() {
		return alarmName;
	}
}
