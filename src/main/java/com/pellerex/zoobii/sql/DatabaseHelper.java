/*
 * ORMLite helper over one SQLite file that holds the TrackDbBean and RecordModel tables. getHelper
 * hands out one shared instance. SQLiteOpenHelper calls onCreate when the file does not exist yet,
 * and it creates both tables there.
 */
package com.pellerex.zoobii.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pellerex.zoobii.ui.ask_record.RecordModel;

import java.sql.SQLException;

/**
 * The app's database: stored track days and recordings.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "zoobii.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, whose body here is empty, so existing
     * tables keep their old columns.
     */
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the helper. RecordBeanDao and TrackBeanDao
        // compare helpers by reference, so they rebuild their DAOs on the next getInstance.
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, TrackDbBean.class);
            TableUtils.createTable(connectionSource, RecordModel.class);
        } catch (SQLException e) {
            // A failed table creation is rethrown unchecked, so opening the database fails rather
            // than continuing without the tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
