/*
 * Stores and reads RecordModel rows through one ORMLite DAO taken from the shared DatabaseHelper.
 * getInstance rebuilds the singleton whenever getHelper returns a different helper, so the DAO
 * belongs to the current helper. The write methods catch SQLException, print it and return
 * normally, so callers get no sign that a write failed.
 */
package com.pellerex.zoobii.sql;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.pellerex.zoobii.ui.ask_record.RecordModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recordings saved on the phone.
 */
public class RecordBeanDao {
    private static RecordBeanDao instance;
    private final DatabaseHelper helper;
    private final Dao<RecordModel, Integer> dao;

    private RecordBeanDao(DatabaseHelper helper) throws SQLException {
        this.helper = helper;
        this.dao = helper.getDao(RecordModel.class);
    }

    public static synchronized RecordBeanDao getInstance(Context context) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        if (instance == null || instance.helper != helper) {
            try {
                instance = new RecordBeanDao(helper);
            } catch (SQLException e) {
                // A DAO that cannot be created leaves nothing to fall back on, so getInstance
                // throws unchecked.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void createRecordDBBean(RecordModel record) {
        try {
            dao.create(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The device's recordings, oldest first; empty on error.
     */
    public List<RecordModel> getRecordListByImei(String imei) {
        try {
            // SelectArg binds imei as a query parameter instead of placing it in the SQL text.
            // Sorting ascending by the generated id gives insertion order.
            return dao.queryBuilder().orderBy("id", true).where().eq("imei", new SelectArg(imei)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void updataRecordDBBean(RecordModel record) {
        try {
            // ORMLite's update and delete locate the row by the record's id field, so the record
            // must carry the id of a stored row.
            dao.update(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteRecordDBBean(RecordModel record) {
        try {
            dao.delete(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
