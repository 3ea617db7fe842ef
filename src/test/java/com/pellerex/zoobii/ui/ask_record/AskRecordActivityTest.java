/*
 * Runs the recording screen for one selected online device. Starting a live recording saves a
 * joined file and lists it; stopping restores the plate in the state view; fetching downloads the
 * recording named in a preference; playing hands a file to MediaPlayer; and deleting after a
 * confirmation removes the file, the list entry and the database row. A non-admin account is
 * turned away while the screen starts.
 */
package com.pellerex.zoobii.ui.ask_record;

import static com.pellerex.zoobii.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.sql.RecordBeanDao;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AskRecordActivityTest {
	private static final String IMEI = "868120000000002"; // A6S_P, online
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
		// The plate and model set here are what the state view returns to after stopping.
		MyApp.getInstance().setSelectedDev(UserQuick.CardDetailedInfo.newBuilder().setImei(IMEI).setNumber("粤B23456").setDevVer("A6S_P").build());
		CommonUtils.setPreferences("manager", true);
	}

	/**
	 * The toast record is reset first, so the wait ends only on a toast shown after this click.
	 */
	private static String toastAfter(Runnable click) throws InterruptedException {
		ShadowToast.reset();
		click.run();
		waitFor(() -> ShadowToast.getLatestToast() != null, 15000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void recordStopFetchListPlayAndDelete() throws Exception {
		AskRecordActivity activity = Robolectric.setupActivity(AskRecordActivity.class);
		ListView lv = activity.findViewById(R.id.ask_record_lv);
		assertEquals(0, lv.getCount());

		assertEquals("录音已保存", toastAfter(() -> activity.findViewById(R.id.ask_record_btnStart).performClick()));
		// The state still reads as recording after the save: the live session runs until stop is
		// pressed.
		assertEquals("录音中...", ((TextView) activity.findViewById(R.id.ask_record_tvState)).getText().toString());
		assertEquals(1, lv.getCount());
		RecordModel live = (RecordModel) lv.getItemAtPosition(0);
		String amr = new String(Files.readAllBytes(new File(live.getPath()).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(amr.startsWith("#!AMR\n"));
		// The header is found only at offset 0, so the recordings were joined without repeating
		// their own headers; the backend counted six acks for them.
		assertEquals(-1, amr.indexOf("#!AMR", 1));
		assertEquals(6, backend.state().recordAcks.size());

		assertEquals("录音已停止", toastAfter(() -> activity.findViewById(R.id.ask_record_btnStop).performClick()));
		assertEquals("粤B23456", ((TextView) activity.findViewById(R.id.ask_record_tvState)).getText().toString());

		// Fetch the file named in the preference: the seeded one, listed second.
		String seeded = backend.device(IMEI).recordings.keySet().iterator().next();
		CommonUtils.setPreferences("download_record", seeded);
		assertEquals("录音已保存", toastAfter(() -> activity.findViewById(R.id.ask_record_btnFetch).performClick()));
		// The fetched recording is added after the live one, at index 1.
		assertEquals(2, lv.getCount());
		RecordModel fetched = (RecordModel) lv.getItemAtPosition(1);
		assertEquals(seeded, fetched.getName());
		assertArrayEquals(backend.device(IMEI).recordings.get(seeded), Files.readAllBytes(new File(fetched.getPath()).toPath()));

		// Play the live recording.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ask_record_ivPlay).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(live.getPath()), shadowOf(player[0]).getDataSource());

		// Delete the fetched one after the prompt.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.holder).performClick();
		// Clicking the row opens a confirmation popup; only its OK button deletes.
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		prompt.getContentView().findViewById(R.id.prompt_btnOk).performClick();
		assertFalse(new File(fetched.getPath()).exists());
		assertEquals(1, lv.getAdapter().getCount());
		// The database still holds one row for this IMEI, the live recording, so only the fetched
		// row was removed.
		assertEquals(1, RecordBeanDao.getInstance(activity).getRecordListByImei(IMEI).size());
	}

	@Test
	public void nonAdminIsRefused() {
		// With the preference off, refusal happens during setup: a toast is shown and the activity
		// is already finishing.
		CommonUtils.setPreferences("manager", false);
		AskRecordActivity activity = Robolectric.setupActivity(AskRecordActivity.class);
		assertEquals("该账户无操作权限", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
