/*
 * Drives each request class against the local Backend from TestSupport, which is reseeded before
 * every test. All answers come back through one shared FBAllListener. It stores each success body
 * under its command and records each failure text. The tests then spin the main looper with
 * waitFor until the expected command or a failure appears, and parse the body with the protobuf
 * classes. Other tests stop the backend or put a bare socket on its port to check the
 * network-error and timeout paths.
 */
package com.pellerex.zoobii.net;

import static com.pellerex.zoobii.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	/**
	 * IMEIs of two seeded devices; the sync test confirms the first reports model A9.
	 */
	private static final String A9 = "868120000000001", A6S_P = "868120000000002";
	private Backend backend;
	/**
	 * Success bodies keyed by command; a later answer for the same command replaces the earlier
	 * one.
	 */
	private final Map<Integer, byte[]> got = new HashMap<>();
	/**
	 * Last failure text. JUnit makes a new instance per test, so it starts null in each test; the
	 * wait conditions check it so a failure ends the wait before the timeout.
	 */
	private String fail;
	private final List<String> fails = new ArrayList<>();
	private final FBAllListener listener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int cmd, byte[] body) {
			got.put(cmd, body);
		}

		@Override
		public void onFailResponse(String errorTip) {
			fails.add(fail = errorTip);
		}
	};

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
	}

	/**
	 * got is cleared first so an answer left over from an earlier call cannot satisfy this wait.
	 * Returns the body for cmd, or null when a failure arrived instead.
	 */
	private byte[] allRequest(int cmd, byte[] pkg) throws Exception {
		got.clear();
		AllRequest request = new AllRequest();
		request.setAllListener(cmd, listener);
		request.requestWithPackage(pkg);
		waitFor(() -> got.containsKey(cmd) || fail != null, 15000);
		return got.get(cmd);
	}

	@Test
	public void allRequestLogsInAndIsRefusedAWrongPassword() throws Exception {
		User.ResponseAppLogin ok = User.ResponseAppLogin.parseFrom(allRequest(DictateKey.KCommandLogin, AllRequestData.getAppLogin("boss", "888888")));
		// The accepted login carries code 401 and the family id of the seeded account.
		assertEquals(401, ok.getCode().getNumber());
		assertEquals(backend.account("boss").id, ok.getFamilyid());
		User.ResponseAppLogin refused = User.ResponseAppLogin.parseFrom(allRequest(DictateKey.KCommandLogin, AllRequestData.getAppLogin("boss", "nope")));
		// LoginCode maps the server's code numbers to text; a wrong password and an unknown
		// account give different messages.
		assertEquals("密码错误", ResponseCode.LoginCode(refused.getCode().getNumber()));
		assertEquals("账号不存在", ResponseCode.LoginCode(User.ResponseAppLogin.parseFrom(allRequest(DictateKey.KCommandLogin, AllRequestData.getAppLogin("nobody", "1"))).getCode().getNumber()));
		// the sockets' ends after the answers report nothing
		Thread.sleep(200);
		// With a zero timeout the looper is idled exactly once, delivering anything queued as the
		// connections closed, before fail is checked.
		waitFor(() -> true, 0);
		assertNull(fail);
	}

	@Test
	public void allRequestToAClosedPortReportsTheNetworkError() throws Exception {
		// Nothing listens on the port once the backend is stopped, so the connect fails and the
		// listener gets the network-error text instead of a body.
		backend.stop();
		assertNull(allRequest(DictateKey.KCommandLogin, AllRequestData.getAppLogin("boss", "888888")));
		assertEquals("网络错误", fail);
	}

	@Test
	public void switchRequestLoadsTheAccountTree() throws Exception {
		SwitchRequest request = new SwitchRequest();
		request.setAllListener(DictateKey.Kcommand_DownAccount, listener);
		request.requestWithPackage(AllRequestData.getDownAcount());
		waitFor(() -> got.containsKey(DictateKey.Kcommand_DownAccount), 15000);
		// The answer is the account tree: the root account, two devices at the root level, and a
		// first child group.
		UserQuick.DownAccountInfoResponse tree = UserQuick.DownAccountInfoResponse.parseFrom(got.get(DictateKey.Kcommand_DownAccount));
		assertEquals("boss", tree.getAccountInf().getAccountGroupName());
		assertEquals(2, tree.getCarInfoCount());
		assertEquals("fleet1", tree.getNextInfo(0).getAccountInf().getAccountGroupName());
	}

	@Test
	public void syncDataRequestAnswersTheKnownDevices() throws Exception {
		// One of the two IMEIs is unknown; the answer holds only the known A9, so unknown devices
		// are left out rather than returned empty.
		new SyncDataRequest(DictateKey.KCommandDeviceListPeriodRequest, listener).requestWithPackage(AllRequestData.getCardDataSync(Arrays.asList(A9, "000")));
		waitFor(() -> got.containsKey(DictateKey.KCommandDeviceListPeriodRequest), 15000);
		User.CardDataSync_newResponse sync = User.CardDataSync_newResponse.parseFrom(got.get(DictateKey.KCommandDeviceListPeriodRequest));
		assertEquals(1, sync.getCarInfoCount());
		assertEquals("A9", sync.getCarInfo(0).getSomeinfo().getDevVer());
	}

	@Test
	public void recordRequestWritesTheFetchedFile() throws Exception {
		RecordRequest request = new RecordRequest();
		// The third argument is the file name RecordRequest writes the download to; the success
		// body is that file's path as bytes, not the audio itself.
		request.setAllListener(DictateKey.Kcommand_DataRecord, listener, "fetched.amr");
		request.requestWithPackage(AllRequestData.getRecordFile(A6S_P, ""));
		waitFor(() -> got.containsKey(DictateKey.Kcommand_DataRecord), 15000);
		File file = new File(new String(got.get(DictateKey.Kcommand_DataRecord)));
		assertEquals("fetched.amr", file.getName());
		// With an empty name in the request, the test expects the device's first stored recording.
		byte[] expected = backend.device(A6S_P).recordings.values().iterator().next();
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void realTimeRecordingJoinsSixRecordingsIntoOneFileAndAcksEach() throws Exception {
		// Selects the recording device in MyApp before the request starts, as the monitor screen
		// would.
		MyApp.getInstance().setSelectedDev(UserQuick.CardDetailedInfo.newBuilder().setImei(A6S_P).build());
		RealTimeRecordRequest request = new RealTimeRecordRequest(listener);
		request.requestWithPackage(AllRequestData.startRecord(A6S_P));
		// Done only when the joined file is reported and the backend has counted six acks, one per
		// recording.
		waitFor(() -> got.containsKey(DictateKey.Kcommand_DataRecord) && backend.state().recordAcks.size() == 6, 15000);
		assertEquals(FBConstants.E_REQUEST_OK, User.NomalResponse.parseFrom(got.get(DictateKey.Kcommand_StartRecord)).getCode().getNumber());
		File file = new File(new String(got.get(DictateKey.Kcommand_DataRecord)));
		// The backend keeps its own joined copy under the file name the client chose; the test
		// waits for it before comparing.
		waitFor(() -> backend.device(A6S_P).recordings.containsKey(file.getName()), 15000);
		byte[] expected = backend.device(A6S_P).recordings.get(file.getName());
		// A 6-byte file header plus six 160-byte recordings: 6 + 960 = 966, so the header is
		// written once, not once per recording.
		assertEquals(6 + 6 * 160, expected.length);
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

		// The stop command goes through the same request object with sendPkg, and its answer
		// arrives under the stop command.
		request.sendPkg(AllRequestData.stopRecord(A6S_P));
		waitFor(() -> got.containsKey(DictateKey.Kcommand_StopRecord), 15000);
		request.cancelRequest();
		assertNull(fail);
	}

	@Test
	public void eachRequestObjectAnswersASecondRequestToo() throws Exception {
		MyApp.getInstance().setSelectedDev(UserQuick.CardDetailedInfo.newBuilder().setImei(A6S_P).build());
		AllRequest all = new AllRequest();
		all.setAllListener(DictateKey.KCommandLogin, listener);
		SwitchRequest tree = new SwitchRequest();
		tree.setAllListener(DictateKey.Kcommand_DownAccount, listener);
		RecordRequest record = new RecordRequest();
		record.setAllListener(DictateKey.Kcommand_DataRecord, listener, "again.amr");
		SyncDataRequest sync = new SyncDataRequest(DictateKey.KCommandDeviceListPeriodRequest, listener);
		RealTimeRecordRequest live = new RealTimeRecordRequest(listener);
		// Two rounds on the same five objects. got is cleared each round, so the second round must
		// produce fresh answers; cancelRequest ends the live session so the next startRecord opens
		// a new one.
		for (int i = 0; i < 2; i++) {
			got.clear();
			all.requestWithPackage(AllRequestData.getAppLogin("boss", "888888"));
			tree.requestWithPackage(AllRequestData.getDownAcount());
			record.requestWithPackage(AllRequestData.getRecordFile(A6S_P, ""));
			sync.requestWithPackage(AllRequestData.getCardDataSync(Arrays.asList(A9)));
			live.requestWithPackage(AllRequestData.startRecord(A6S_P));
			waitFor(() -> got.keySet().containsAll(Arrays.asList(DictateKey.KCommandLogin, DictateKey.Kcommand_DownAccount, DictateKey.Kcommand_DataRecord,
					DictateKey.KCommandDeviceListPeriodRequest, DictateKey.Kcommand_StartRecord)) || fail != null, 15000);
			live.cancelRequest();
		}
		assertNull(fail);
	}

	// The timeouts are 25 s: a server that sends only the first fragment of each answer is reported after them.
	@Test
	public void anAnswerCutShortAfterItsFirstFragmentTimesOut() throws Exception {
		// The real backend is stopped and a plain ServerSocket is bound on its port; reuse-address
		// lets the just-released port be bound again.
		backend.stop();
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", backend.port()));
			AllRequest all = new AllRequest();
			all.setAllListener(DictateKey.KCommandLogin, listener);
			all.requestWithPackage(AllRequestData.getAppLogin("boss", "888888"));
			SwitchRequest tree = new SwitchRequest();
			tree.setAllListener(DictateKey.Kcommand_DownAccount, listener);
			tree.requestWithPackage(AllRequestData.getDownAcount());
			RecordRequest record = new RecordRequest();
			record.setAllListener(DictateKey.Kcommand_DataRecord, listener, "cut.amr");
			record.requestWithPackage(AllRequestData.getRecordFile(A6S_P, ""));
			List<Socket> open = new ArrayList<>();
			// Accepts the three connections in whatever order they arrive. Each is answered with
			// the marker, its own command and a length of 100, but only four body bytes follow, so
			// every client is left waiting for the rest.
			for (int i = 0; i < 3; i++) {
				Socket s = server.accept();
				open.add(s);
				// Reads the marker byte and then the command byte; if the first byte is not the
				// marker, cmd is -1 and goes out as 0xFF.
				int cmd = s.getInputStream().read() == 3 ? s.getInputStream().read() : -1;
				s.getOutputStream().write(new byte[] {3, (byte) cmd, 0, 0, 0, 100, 1, 2, 3, 4});
			}
			// 30 s is longer than the 25 s timeouts, so all three failures are expected within it.
			waitFor(() -> fails.size() == 3, 30000);
			assertEquals(Arrays.asList("获取数据超时", "获取数据超时", "获取数据超时"), fails);
			// The sockets stay open until the failures are in, so the clients see a stall rather
			// than a closed connection.
			for (Socket s : open) s.close();
		}
	}
}
