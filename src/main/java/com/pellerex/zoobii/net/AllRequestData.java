/*
 * Builds the request bytes for each server command. Each public method fills one protobuf message,
 * and pack serializes it and hands it with the command number to
 * AllRequestPackage.getCommandPackage. Methods that need the logged-in account read MyApp's
 * currentAccount at call time, so the message carries whatever account is set when the method
 * runs. Generated protobuf setters throw NullPointerException on null, so every String argument
 * must be non-null, with an empty string standing for "none". The class keeps no state.
 */
package com.pellerex.zoobii.net;

import com.google.protobuf.MessageLite;
import com.pellerex.zoobii.BuildConfig;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

/**
 * 各命令的请求包: 命令号 + protobuf包体
 */
public class AllRequestData {

	/**
	 * The command number is not inside the protobuf body; getCommandPackage receives it separately
	 * and combines it with the serialized bytes.
	 */
	private static byte[] pack(int cmd, MessageLite body) {
		return AllRequestPackage.getCommandPackage(cmd, body.toByteArray());
	}

	/**
	 * Read on every call rather than cached, so a request built after an account switch carries
	 * the new account.
	 */
	private static String account() {
		return MyApp.getInstance().currentAccount;
	}

	// 登录
	public static byte[] getAppLogin(String account, String pwd) {
		// Uses the account passed in, not account(), unlike the account-bearing requests below.
		return pack(DictateKey.KCommandLogin, User.RequestAppLogin.newBuilder().setAccount(account).setPassword(pwd).build());
	}

	// 检查安卓版本
	public static byte[] checkUpdate() {
		// Sends the build's integer VERSION_CODE from BuildConfig.
		return pack(DictateKey.KCheckAndroidVerson, UserQuick.CheckUpdate.newBuilder().setVersion(BuildConfig.VERSION_CODE).build());
	}

	// 账号的车组及设备(HomeActivity)
	public static byte[] getDownLoadCarInfo() {
		return pack(DictateKey.KCommandDeviceList, User.GetGroupCarInfo_new.newBuilder().setAccount(account()).build());
	}

	// 周期同步设备
	public static byte[] getCardDataSync(List<String> imeis) {
		// One message lists every IMEI to sync; an empty list yields a message with no IMEIs.
		return pack(DictateKey.KCommandDeviceListPeriodRequest, User.CardDataSync_new.newBuilder().addAllImei(imeis).build());
	}

	// 账号及下级账号的车组
	public static byte[] getDownAcount() {
		return pack(DictateKey.Kcommand_DownAccount, UserQuick.DownAccountInfo.newBuilder().setAccount(account()).build());
	}

	// 车组内设备详细信息
	public static byte[] getCardDetailed(List<Integer> groupid) {
		// Protobuf's addAll throws NullPointerException if any element of groupid is null.
		return pack(DictateKey.Kcommand_CardDetailedDataSync, UserQuick.CardDetailedDataSync.newBuilder().addAllGroupid(groupid).build());
	}

	// 远程监听
	public static byte[] getDevMonitor(String imei) {
		return pack(DictateKey.KListen2Divice, User.DevMonitor.newBuilder().setAccount(account()).setImei(imei).build());
	}

	// 一键设置: 0休眠 1唤醒 2重启
	public static byte[] setCmd(String imei, int type) {
		// type is passed through unchecked, so values outside 0-2 reach the server as given.
		return pack(DictateKey.Kcommand_OnekeySettting, UserQuick.Setcommand.newBuilder().setImei(imei).setType(type).build());
	}

	// 恢复出厂
	public static byte[] setResetRequest(String imei) {
		return pack(DictateKey.KCommandReSet, User.ResetRequest.newBuilder().setImei(imei).build());
	}

	// 指示灯(与参数设置同一命令, 只带imei和light)
	public static byte[] setIndicatorLight(String imei, int light) {
		// Shares KCommandSettingParams with SetDeviceSomeInfo, but only imei and light are set, so
		// the other parameter fields are left unset in this message.
		return pack(DictateKey.KCommandSettingParams, User.SetingparamInfo.newBuilder().setImei(imei).setLight(light).build());
	}

	// 设置参数
	public static byte[] SetDeviceSomeInfo(String imei, String num, String sim, String phonebook, int speeding, int delicacy, String centerPhone) {
		// Sets every parameter field except light, so one request carries all of these at once.
		return pack(DictateKey.KCommandSettingParams, User.SetingparamInfo.newBuilder().setImei(imei).setNum(num).setSim(sim)
				.setPhonebook(phonebook).setSpeeding(speeding).setDelicacy(delicacy).setCenterPhone(centerPhone).build());
	}

	// 获取参数
	public static byte[] getSettingParam(String imei) {
		// Reading parameters uses KCommand_Parameter_Setting, a different command from the
		// KCommandSettingParams used to write them.
		return pack(DictateKey.KCommand_Parameter_Setting, User.GetSetingparamInfo.newBuilder().setImei(imei).build());
	}

	// 添加设备
	public static byte[] getAddDeviceRequest(String imei, String number, String phone) {
		// account() ties the new device to the logged-in account; the other fields are taken as
		// given.
		return pack(DictateKey.KCommandAddDevice, User.AddDevice.newBuilder().setAccount(account()).setImei(imei).setNumber(number).setPhone(phone).build());
	}

	// 修改设备
	public static byte[] getUpdataDeviceRequest(String imei, String number, int state, String phone) {
		// Unlike adding, this carries no account; the device is identified by imei alone.
		return pack(DictateKey.KCommandChangeDeviceNumber, User.ChangeCardNum.newBuilder().setImei(imei).setNumber(number).setState(state).setPhone(phone).build());
	}

	// 删除设备
	public static byte[] getDelDeviceRequest(String imei) {
		return pack(DictateKey.KCommandDeleteDevice, User.DeleteDevice.newBuilder().setAccount(account()).setImei(imei).build());
	}

	// 批量删除设备
	public static byte[] getBathDelDeviceRequest(List<String> imeis) {
		// Batch form of getDelDeviceRequest: a single request for all the IMEIs in the list.
		return pack(DictateKey.KCommandBathDeleteDevice, User.BathDelDevice.newBuilder().setAccount(account()).addAllImei(imeis).build());
	}

	// 设备加入车组
	public static byte[] SetAddDevGroup(long familyid, long gid, List<UserQuick.DeviceInfo> devices) {
		// The target is given by both familyid and gid, and the devices travel as complete
		// DeviceInfo messages.
		return pack(DictateKey.Kcommand_DevAddGroup, UserQuick.GroupAddDevices.newBuilder().setFamilyid(familyid).setGid(gid).addAllInfo(devices).build());
	}

	// 轨迹
	public static byte[] getTrackQuery(String imei, String startTime, String endTime) {
		// Start and end times are strings that are neither parsed nor checked here.
		return pack(DictateKey.KCommandTrackRequest, User.TrackQuery.newBuilder().setImei(imei).setStartTime(startTime).setEndTime(endTime).build());
	}

	// 添加围栏
	public static byte[] getAddFence(String imei, String name, int type, int alarm, String lat, String lon, int radius, String city, String polygon) {
		// Adding and updating both build the message through fence(). Updating only adds setFid on
		// top, so both send the same set of fields.
		return pack(DictateKey.KCommandAddFence, fence(imei, name, type, alarm, lat, lon, radius, city, polygon).build());
	}

	// 修改围栏
	public static byte[] updataFence(String imei, String name, int fid, int type, String lon, String lat, int radius, int alarm, String polygon, String city) {
		// The parameter order differs from getAddFence: lon comes before lat, and alarm, polygon
		// and city come later. fence() is called by name, so arguments swapped at a call site end
		// up swapped in the message.
		return pack(DictateKey.KCommandUpdateFence, fence(imei, name, type, alarm, lat, lon, radius, city, polygon).setFid(fid).build());
	}

	private static User.FenceInfo.Builder fence(String imei, String name, int type, int alarm, String lat, String lon, int radius, String city, String polygon) {
		// Circle fields (radius, lat, lon) and the polygon are all set whatever the type, so
		// callers must pass non-null placeholders for the shape they don't use.
		User.FenceSex sex = User.FenceSex.newBuilder().setRadius(radius).setLat(lat).setLon(lon).setCity(city).setPolygon(polygon).build();
		// FenceType.forNumber returns null for a number with no enum value, and setType then
		// throws NullPointerException, so an unknown type fails while building.
		return User.FenceInfo.newBuilder().setImei(imei).setName(name).setType(User.FenceType.forNumber(type)).setAlarm(alarm).setFencesex(sex);
	}

	// 设置油电密码
	public static byte[] setRelayPwd(String pwd) {
		// The password is tied to the account, not to a device; setRelaySwitch below sends a
		// password with each switch request.
		return pack(DictateKey.KSet_Oil_And_Electronic_PassWord, User.SetRelayPwd.newBuilder().setAccount(account()).setPwd(pwd).build());
	}

	// 断开/恢复油电
	public static byte[] setRelaySwitch(String imei, String pwd, int turnOn) {
		// turnOn is passed unchanged as an int.
		return pack(DictateKey.KControl_Oil_And_Electronic_PassWord, User.RelaySwitch.newBuilder().setImei(imei).setPwd(pwd).setTurnOn(turnOn).build());
	}

	// 录音结果应答
	public static byte[] setRecordResult(long session) {
		// Acknowledges one recording by its session number; nothing else is sent.
		return pack(DictateKey.Kcommand_RecordResult, User.RecordResult.newBuilder().setSession(session).build());
	}

	// 注册
	public static byte[] getRegister(String account, String pwd, String phone, String email) {
		return pack(DictateKey.KCommandRegister, User.Register.newBuilder().setAccount(account).setPassword(pwd).setPhone(phone).setEmail(email).build());
	}

	// 找回密码: 手机或邮箱相符时设为新密码
	public static byte[] getFindPassword(String account, String phone, String email, String newPwd) {
		// All four fields are always set, so an unused phone or email must be an empty string.
		return pack(DictateKey.KCommandFindPassword, User.FindPassword.newBuilder().setAccount(account).setPhone(phone).setEmail(email).setPassword(newPwd).build());
	}

	// 添加分组
	public static byte[] getAddGroup(String name) {
		return pack(DictateKey.Kcommand_AddDevGroup, User.AddGroup.newBuilder().setAccount(account()).setName(name).build());
	}

	// 修改分组名称
	public static byte[] getRenameGroup(long gid, String name) {
		// Groups are addressed by gid alone, with no account.
		return pack(DictateKey.Kcommand_ModifyGroupName, User.RenameGroup.newBuilder().setGid(gid).setName(name).build());
	}

	// 删除分组
	public static byte[] getDeleteGroup(long gid) {
		return pack(DictateKey.Kcommand_DeleteDevGroup, User.DeleteGroup.newBuilder().setGid(gid).build());
	}

	// 添加下级账号
	public static byte[] getAddAccount(String subAccount, String pwd, String name, String phone) {
		// account() is the parent account and subAccount the one being created under it.
		return pack(DictateKey.Kcommand_AddAccount, User.AddAccount.newBuilder().setAccount(account()).setSubAccount(subAccount).setPassword(pwd).setName(name).setPhone(phone).build());
	}

	// 删除下级账号
	public static byte[] getDelAccount(String subAccount) {
		return pack(DictateKey.Kcommand_DelAccount, User.DeleteAccount.newBuilder().setAccount(account()).setSubAccount(subAccount).build());
	}

	// 回收站列表
	public static byte[] getRecycleList() {
		// Lists the recycle bin of the logged-in account only.
		return pack(DictateKey.E_CMD_DOWNLOAD_CAR_RECYCLE, UserQuick.RecycleList.newBuilder().setAccount(account()).build());
	}

	// 彻底删除回收站设备
	public static byte[] getRecycleDelete(List<String> imeis) {
		// Permanently deletes all the listed IMEIs in one request.
		return pack(DictateKey.E_CMD_CAR_RECYCLE_DELREC, UserQuick.RecycleDelete.newBuilder().setAccount(account()).addAllImei(imeis).build());
	}

	// 设备详情
	public static byte[] getDevDetail(String imei) {
		return pack(DictateKey.KCommand_Dev_Detail, UserQuick.DevDetail.newBuilder().setImei(imei).build());
	}

	// 报警推送开关
	public static byte[] getPushSwitch(String imei) {
		return pack(DictateKey.KCommand_Push_Setting, User.GetPushSwitch.newBuilder().setImei(imei).build());
	}

	// 保存报警推送开关: 打开的报警类型(AlarmType)
	public static byte[] setPushSwitch(String imei, List<Integer> alarmTypes) {
		// Each int is mapped through AlarmKind.forNumber; an unknown number gives null, addOn then
		// throws NullPointerException and no request is built. An empty list builds a message with
		// no types.
		User.PushSwitch.Builder b = User.PushSwitch.newBuilder().setImei(imei);
		for (int type : alarmTypes) {
			b.addOn(User.AlarmKind.forNumber(type));
		}
		return pack(DictateKey.KCommand_Push_Setting_Set, b.build());
	}

	// 周期定位列表
	public static byte[] getPerionLocation(String imei) {
		return pack(DictateKey.KCommand_Get_Perion_Location, User.GetPerionLocation.newBuilder().setImei(imei).build());
	}

	// 添加周期定位(HH:mm, 分钟)
	public static byte[] addPerionLocation(String imei, String startTime, String endTime, int interval) {
		// Adding and updating send the same PerionLocation message; updating also sets id to pick
		// the entry.
		return pack(DictateKey.KCommand_Add_Perion_Location, User.PerionLocation.newBuilder().setImei(imei).setStartTime(startTime).setEndTime(endTime).setInterval(interval).build());
	}

	// 修改周期定位
	public static byte[] updatePerionLocation(String imei, int id, String startTime, String endTime, int interval) {
		return pack(DictateKey.KCommand_Update_Perion_Location, User.PerionLocation.newBuilder().setImei(imei).setId(id).setStartTime(startTime).setEndTime(endTime).setInterval(interval).build());
	}

	// 删除周期定位
	public static byte[] delPerionLocation(String imei, int id) {
		return pack(DictateKey.KCommand_Delete_Perion_Location, User.DeletePerionLocation.newBuilder().setImei(imei).setId(id).build());
	}

	// 查询定位模式
	public static byte[] getLocationMode(String imei) {
		return pack(DictateKey.Kcommand_QueryLocationMode, User.GetLocationMode.newBuilder().setImei(imei).build());
	}

	// 设置定位模式(0-3, 分钟)
	public static byte[] setLocationMode(String imei, int mode, int interval) {
		// mode and interval are passed unchecked.
		return pack(DictateKey.Kcommand_SetLocationMode, User.LocationMode.newBuilder().setImei(imei).setMode(mode).setInterval(interval).build());
	}

	// 围栏列表
	public static byte[] getFenceList(String imei) {
		return pack(DictateKey.KCommandFenceList, User.GetFenceList.newBuilder().setImei(imei).build());
	}

	// 删除围栏
	public static byte[] delFence(String imei, int fid) {
		return pack(DictateKey.KCommandDeleteFence, User.DeleteFence.newBuilder().setImei(imei).setFid(fid).build());
	}

	// 报警历史(imei为空: 账号全部设备)
	public static byte[] getHistoryList(String imei) {
		// Protobuf rejects a null imei, so the all-devices query passes an empty string.
		return pack(DictateKey.KCommandHistoryList, User.HistoryQuery.newBuilder().setAccount(account()).setImei(imei).build());
	}

	// 删除一条报警历史
	public static byte[] delHistory(long id) {
		// The entry is picked by id, with the account sent alongside.
		return pack(DictateKey.KCommandHistoryListDelete, User.DeleteHistory.newBuilder().setAccount(account()).setId(id).build());
	}

	// 实时定位
	public static byte[] getRealTimeLocation(String imei) {
		return pack(DictateKey.KCommandRealTimeLocation, User.RealTimeLocation.newBuilder().setImei(imei).build());
	}

	// 开始实时录音(RealTimeRecordRequest)
	public static byte[] startRecord(String imei) {
		// Starting sends the account with the IMEI; stopping, below, sends only the IMEI.
		return pack(DictateKey.Kcommand_StartRecord, User.StartRecord.newBuilder().setAccount(account()).setImei(imei).build());
	}

	// 停止实时录音
	public static byte[] stopRecord(String imei) {
		return pack(DictateKey.Kcommand_StopRecord, User.StopRecord.newBuilder().setImei(imei).build());
	}

	// 下载录音文件(RecordRequest), name为空: 最新的一个
	public static byte[] getRecordFile(String imei, String name) {
		// For the latest file, name is an empty string, not null.
		return pack(DictateKey.Kcommand_DataRecord, User.RecordFile.newBuilder().setImei(imei).setName(name).build());
	}
}
