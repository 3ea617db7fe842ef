/*
 * Holds two groups of shared constants: string key names for login, account, download and
 * recording settings, and integer codes named after the commands they label, such as fences,
 * contacts, devices, groups, recycle bins and recording. Every string value and every integer
 * value here is distinct, and a new entry should keep it so that a value maps back to one name.
 * One code is derived from another and one is written in hex.
 */
package com.pellerex.zoobii.myapp;

public class DictateKey {
    /**
     * The string constants are key names: the value, not the field name, is what gets stored or
     * looked up, so renaming a value detaches it from data saved under the old one.
     */
    public static final String MANAGER = "manager";
    public static final String FAMILY_ID = "family_id";
    public static final String ORGANIZE_NAME = "organize_name";
    public static final String LOGIN_SETTING = "login_setting";
    public static final String KEEP_PWD = "keep_pwd";
    public static final String AUTOLOGIN = "autologin";
    public static final String TABLENAME = "tablename";
    public static final String DBNAME = "dbname";
    //  上个登陆的账号
    public static final String LAST_ACCOUNT = "last_account";
    /**
     * A separate key from LAST_USER_PASSWORD; "last_pwd" and "last_user_password" name different
     * entries.
     */
    public static final String LAST_PWD = "last_pwd";
    public static final String LAST_USER = "last_user";
    public static final String LAST_USER_PASSWORD = "last_user_password";
    //应用第一次运行
    public static final String isFirstExecution = "FirstExecution";
    //转到用户名称
    public static final String ADMIN_ToNextName = "user_to_next";
    public static final String ADMIN = "admin_user";
    //真实通话路径
    public static final String realTimeRecordFilePath = "record_filepath";
    //报警铃声
    public static final String ALARM_SOUND = "Alarm_sound";
    //登录基站地址
    public static final String Base_Station = "base_station";
    //记录是否是第一次下载是否设置了录音功能
    public static final String isDownloadRecord = "download_record";
    public static final String HOST_ADDRESS = "host_address";
    public static final String LAST_DOWNLOAD_TIME = "last_download_time";
    //强制在线
    public static final String REQUEST_DEV = "request_dev";
    public static final String HAVE_DOWNLOAD_10_DAY = "have_download_10_day";
    //切换用户
    public static final String TOGGLE_USER = "toggle_user";

    //添加围栏发送
    public static final int KCommandAddFence = 167;
    //修改围栏发送
    public static final int KCommandUpdateFence = 165;
    //删除围栏发送
    public static final int KCommandDeleteFence = 168;
    //更新围栏列表
    public static final int KCommandFenceList = 166;

    //检查安卓版本号
    public static final int KCheckAndroidVerson = 163;
    /**
     * 设置报警参数信息
     */
    public static final int KCommandSettingParams = 164;
    //登录
    public static final int KCommandLogin = 1;
    //新的报警请求
    public static final int KCommandNewAlarmListRequest = 6;
    //报警周期行请求
    public static final int KCommandAlarmListPeriodRequest = 4;
    //imei删除
    public static final int KCommandDeleteDevice = 25;
    //添加绑定设备
    public static final int KCommandAddDevice = 23;
    //遍历所有联系人
    public static final int KCommandContactListRequest = 146;
    //添加联系人
    public static final int KCommandContactAdd = 133;
    //修改联系人
    public static final int KCommandContactModify = 132;
    //删除联系人
    public static final int KCommandContactDelete = 8;
    //安全区域的配置 服务器
    public static final int KCommandSafeAreaSet = 20;
    //安全区域获取
    public static final int KCommandSafeAreaRequest = 147;
    //安全区域删除
    public static final int KCommandSafeAreaDelete = 134;
    public static final int KCommandContactTrans = 16;
    //历史记录
    public static final int KCommandHistoryList = 137;
    //历史记录删除
    public static final int KCommandHistoryListDelete = 173;
    //历史记录点击拉取路线展示
    public static final int KCommandTrackRequest = 136;
    //周期定位命令
    public static final int KCommandPeriodLocation = 18;
    //实时定位命令
    public static final int KCommandRealTimeLocation = 22;
    //重启设备命令
    public static final int KCommandReSet = 139;
    //添加设备推送Token
    public static final int KCommandJPushToken = 24;
    //重新修改设备编号
    public static final int KCommandChangeDeviceNumber = 5;
    /**
     * Derived as 25 + 116 = 141, so changing KCommandDeleteDevice also moves this code.
     */
    public static final int KCommandBathDeleteDevice = KCommandDeleteDevice + 116;
    public static final int KListen2Divice = 149;
    //定时定位信息
    public static final int KCommand_Push_Setting = 183;
    /**
     * The set code 184 directly follows KCommand_Push_Setting (183).
     */
    public static final int KCommand_Push_Setting_Set = 184;

    /**
     * Find-password (143) and register (142) are adjacent codes in reverse order of declaration.
     */
    public static final int KCommandFindPassword = 143;
    public static final int KCommandRegister = 142;

    /**
     * Parameter settings use 182 here and 185 for the update code, with the push-setting codes 183
     * and 184 between them.
     */
    public static final int KCommand_Parameter_Setting = 182;
    public static final int KCommand_UpdataParameter_Setting = 185;

    /**
     * Setting the oil-and-electronic password is 160, and controlling it is 161.
     */
    public static final int KSet_Oil_And_Electronic_PassWord = 160;
    public static final int KControl_Oil_And_Electronic_PassWord = 161;


    public static final int Kcommand_AddDevGroup = 159;
    public static final int Kcommand_ModifyGroupName = 153;
    public static final int Kcommand_DevAddGroup = 154;
    public static final int Kcommand_DownloadGroupInfo = 157;
    /**
     * Recycle codes run in opposite orders: downloads are user 115, group 114, car 113, while
     * deletes are car 116, group 117, user 118, so pairing by position is wrong.
     */
    public static final int E_CMD_DOWNLOAD_USER_RECYCLE = 115;
    public static final int E_CMD_DOWNLOAD_GROUP_RECYCLE = 114;
    public static final int E_CMD_DOWNLOAD_CAR_RECYCLE = 113;
    public static final int E_CMD_CAR_RECYCLE_DELREC = 116;
    public static final int E_CMD_USER_RECYCLE_DELREC = 118;
    public static final int E_CMD_GROUP_RECYCLE_DELREC = 117;
    public static final int Kcommand_DownloadGroupCarInfo = 120;
    //添加账号
    public static final int Kcommand_AddAccount = 98;
    //设备绑定账号
    public static final int Kcommand_BindGroup = 99;
    //修改分组名称
    public static final int Kcommand_UpdateGroupName = 102;
    //下架账号
    public static final int Kcommand_DownAccount = 97;
    //删除账号
    public static final int Kcommand_DelAccount = 101;
    //删除分组
    public static final int Kcommand_DeleteDevGroup = 100;

    /**
     * Recording codes are 193 start, 194 schedule, 195 data, 197 result and 216 stop; stop is not
     * next to the others.
     */
    public static final int Kcommand_SheduleRecord = 194;
    public static final int Kcommand_StartRecord = 193;
    //录音
    public static final int Kcommand_DataRecord = 195;
    //录音结果
    public static final int Kcommand_RecordResult = 197;
    //一键设置
    public static final int Kcommand_OnekeySettting = 188;
    //卡片控制命令
    public static final int Kcommand_CheckIP = 214;
    /**
     * 213 here and Kcommand_CheckIP (214) are adjacent codes.
     */
    public static final int Kcommand_ServiceIP = 213;
    public static final int Kcommand_StopRecord = 216;
    public static final int Kcommand_CardDetailedDataSync = 217;
    /**
     * Setting the location mode is 209, and querying it is 210.
     */
    public static final int Kcommand_SetLocationMode = 209;
    public static final int Kcommand_QueryLocationMode = 210;
    /**
     * The device list request is 179; its period request is 180.
     */
    public static final int KCommandDeviceList = 179;
    public static final int KCommandDeviceListPeriodRequest = 180;
    /**
     * Add, update, get and delete for this feature take the consecutive codes 169, 170, 171 and
     * 172.
     */
    public static final int KCommand_Add_Perion_Location = 169;
    public static final int KCommand_Update_Perion_Location = 170;
    public static final int KCommand_Get_Perion_Location = 171;
    public static final int KCommand_Delete_Perion_Location = 172;

    public static final int KCommand_Dev_Detail = 181;
    public static final int Kcommand_AlarmTimeSettting = 174;

    /**
     * 0xBD is 189, the only hex literal here; it fits between the one-key setting (188) and the
     * recording codes (193).
     */
    public static final int KCommand_Push_Alarm_Notice = 0xBD;

    public static final int CMD_TEMPORARY_TRACKING_INTERIM = 208;

}
