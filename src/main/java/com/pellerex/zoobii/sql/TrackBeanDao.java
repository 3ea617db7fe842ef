package com.pellerex.zoobii.sql;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Track days kept on the phone, so past days show without asking the server again.
 */
public class TrackBeanDao {
    private static TrackBeanDao instance;
    private final DatabaseHelper helper;
    private final Dao<TrackDbBean, Integer> dao;

    private TrackBeanDao(DatabaseHelper helper) throws SQLException {
        this.helper = helper;
        this.dao = helper.getDao(TrackDbBean.class);
    }

    public static synchronized TrackBeanDao getInstance(Context context) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        if (instance == null || instance.helper != helper) {
            try {
                instance = new TrackBeanDao(helper);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    public void createTrackDBBean(TrackDbBean bean) throws SQLException {
        dao.create(bean);
    }

    /**
     * The points stored under this key (point time + IMEI).
     */
    public List<TrackDbBean> getOneByMainKey(String mainKey) throws SQLException {
        return dao.queryBuilder().where().eq("mainKey", new SelectArg(mainKey)).query();
    }

    /**
     * Every stored point of the device seen by this account, in the order stored; empty on error.
     */
    public List<TrackDbBean> getTrackListByImei(String imei, String account) {
        try {
            QueryBuilder<TrackDbBean, Integer> qb = dao.queryBuilder();
            qb.where().eq("imei", new SelectArg(imei)).and().eq("account", new SelectArg(account));
            return qb.orderBy("id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
