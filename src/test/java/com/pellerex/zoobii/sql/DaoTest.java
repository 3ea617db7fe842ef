/*
 * Writes rows through the track and recording DAOs on the Robolectric application context and
 * reads them back. Track points are created in one transaction, then queried by main key and by
 * device and account; recordings are created, listed by IMEI and deleted.
 */
package com.pellerex.zoobii.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;
import com.pellerex.zoobii.ui.ask_record.RecordModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a point for one fixed device and account. The main key is the time followed by the
     * IMEI, so two points at the same time share a key.
     */
    private TrackDbBean point(String time, double lat) {
        TrackDbBean bean = new TrackDbBean();
        bean.setMainKey(time + "860000000000001");
        bean.setImei("860000000000001");
        bean.setAccount("alice");
        bean.setTime(time);
        bean.setType(1);
        bean.setLatitude(lat);
        bean.setLongtitude(114.05);
        bean.setSpeed("12.5");
        bean.setDstdis(1200);
        bean.setmYear(2024);
        bean.setmMonth(2);
        bean.setmDay(5);
        return bean;
    }

    @Test
    public void trackDayIsStoredAndReadBack() throws Exception {
        final TrackBeanDao dao = TrackBeanDao.getInstance(context);
        TransactionManager.callInTransaction(dao.getHelper().getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                dao.createTrackDBBean(point("2024-03-05 08:00:00", 22.51));
                // Same time as the point before it, so same main key; both are kept, as
                // getOneByMainKey returns two rows below.
                dao.createTrackDBBean(point("2024-03-05 08:00:00", 22.52));
                dao.createTrackDBBean(point("2024-03-05 08:01:00", 22.53));
                return null;
            }
        });
        assertEquals(2, dao.getOneByMainKey("2024-03-05 08:00:00860000000000001").size());
        List<TrackDbBean> day = dao.getTrackListByImei("860000000000001", "alice");
        assertEquals(3, day.size());
        // The 08:01 point, created last and latest in time, comes back at index 2.
        assertEquals(22.53, day.get(2).getLatitude(), 0);
        assertEquals("12.5", day.get(2).getSpeed());
        assertEquals(2, day.get(2).getmMonth());
        // Rows are filtered by account as well as IMEI, so another account sees none of them.
        assertTrue(dao.getTrackListByImei("860000000000001", "bob").isEmpty());
        // An IMEI made of quotes and an OR clause matches nothing; the characters are taken as
        // part of the value.
        assertTrue(dao.getTrackListByImei("' OR '1'='1", "alice").isEmpty());
    }

    @Test
    public void recordingIsStoredListedAndDeleted() {
        RecordBeanDao dao = RecordBeanDao.getInstance(context);
        // Arguments are IMEI, file name and path; the second device's row must not show up in the
        // first device's list.
        dao.createRecordDBBean(new RecordModel("860000000000001", "860000000000001_20240305080706.amr", "/r/a.amr"));
        dao.createRecordDBBean(new RecordModel("860000000000002", "860000000000002_20240305080706.amr", "/r/b.amr"));
        List<RecordModel> records = dao.getRecordListByImei("860000000000001");
        assertEquals(1, records.size());
        assertEquals("/r/a.amr", records.get(0).getPath());
        dao.deleteRecordDBBean(records.get(0));
        assertTrue(dao.getRecordListByImei("860000000000001").isEmpty());
    }
}
