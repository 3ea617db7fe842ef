/*
 * ORMLite mapping of the "track" table: one row per stored track point, holding its position,
 * address, type, speed and distance, the device and account it belongs to, and the calendar day it
 * was stored under. Rows are filled through setters and read back through getters, and id is
 * generated on insert. mainKey and imei are indexed, matching columns that TrackBeanDao filters
 * on.
 */
package com.pellerex.zoobii.sql;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored track point of a past day. mainKey (point time + IMEI) is not unique: a day may
 * hold points with the same time. mMonth is zero-based, as Calendar.MONTH.
 */
@DatabaseTable(tableName = "track")
public class TrackDbBean {
    /**
     * Set by ORMLite on create; there is no setter, so a new bean holds 0 until inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private String mainKey;
    @DatabaseField(index = true)
    private String imei;
    @DatabaseField
    private String account;
    @DatabaseField
    private String time;
    @DatabaseField
    private String addr;
    @DatabaseField
    private int type;
    @DatabaseField
    private double latitude;
    /**
     * The column name comes from the field, so it keeps the spelling longtitude; raw queries on
     * this column must use that name.
     */
    @DatabaseField
    private double longtitude;
    @DatabaseField
    private String speed;
    /**
     * Stored as a long, unlike speed, which is kept as text.
     */
    @DatabaseField
    private long dstdis;
    /**
     * Year, month and day are stored as separate ints instead of one date, e.g. a day in March is
     * stored with mMonth 2.
     */
    @DatabaseField
    private int mYear;
    @DatabaseField
    private int mMonth;
    @DatabaseField
    private int mDay;

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public long getDstdis() {
        return dstdis;
    }

    public void setDstdis(long dstdis) {
        this.dstdis = dstdis;
    }

    public int getmYear() {
        return mYear;
    }

    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public void setmMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    public void setmDay(int mDay) {
        this.mDay = mDay;
    }
}
