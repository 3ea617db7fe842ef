// Stand-in for the tracking backend: a loopback TCP server answering the app's commands from State, and the geocoding JSON over HTTP.
package backend;

import com.google.protobuf.MessageLite;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.User.ResultCode;
import com.pellerex.zoobii.proto.UserQuick;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class Backend {
	public static final String THREAD = "zoobii-backend";
	private static final Pattern HHMM = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");
	private final String seedFile;
	private final ServerSocket server;
	private final HttpServer http;
	private final Thread acceptor;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private volatile State state;
	private volatile boolean stopped;

	private Backend(int port, int httpPort, String seedFile) throws IOException {
		this.seedFile = seedFile;
		state = new State(seedFile);
		InetAddress lo = InetAddress.getLoopbackAddress();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(lo, port));
		server.setSoTimeout(300);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", ex -> {
			byte[] b = geocode(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		acceptor = new Thread(this::acceptLoop, THREAD);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static Backend start() throws IOException {
		return start(0, 0);
	}

	public static Backend start(int port, int httpPort) throws IOException {
		return new Backend(port, httpPort, System.getProperty("zoobii.seed", "stubs/backend/seed.txt"));
	}

	public int port() {
		return server.getLocalPort();
	}

	public String geocodeUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/maps/api/geocode/json";
	}

	public synchronized void reset() throws IOException {
		state = new State(seedFile);
	}

	public State state() {
		return state;
	}

	public State.Device device(String imei) {
		return state.devices.get(imei);
	}

	public State.Account account(String name) {
		return state.accounts.get(name);
	}

	public boolean isStopped() {
		return stopped;
	}

	// Returns once the port is free: a socket closed while another thread waits in accept is released only when that thread leaves it.
	public void stop() {
		stopped = true;
		try {
			server.close();
			if (Thread.currentThread() != acceptor) {
				acceptor.join();
			}
		} catch (IOException ignored) {
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		http.stop(0);
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	// The accept thread ends on stop() or when interrupted (a new test sandbox takes the port over).
	private void acceptLoop() {
		while (!stopped && !Thread.currentThread().isInterrupted()) {
			try {
				Socket s = server.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), THREAD + "-conn");
				t.setDaemon(true);
				t.start();
			} catch (SocketTimeoutException e) {
				// check the flags again
			} catch (IOException e) {
				break;
			}
		}
		stop();
	}

	// One request a connection; the connection stays until the client closes it (a recording's acks and stop come on it).
	private void serve(Socket s) {
		Thread streamer = null;
		State.Device recording = null;
		try {
			s.setSoTimeout(600_000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (in.read() == 3) {
				int cmd = in.readUnsignedByte();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				if (cmd == 193) {
					User.StartRecord r = User.StartRecord.parseFrom(body);
					ResultCode code;
					synchronized (this) {
						recording = state.devices.get(r.getImei());
						code = recording == null ? ResultCode.E_REQUEST_DEVICE_NOT_EXIST : recording.state == 0 ? ResultCode.E_REQUEST_DEV_OFFLINE
								: !State.recordable(recording.model) ? ResultCode.E_DEVICE_NOT_SUPPORT : ResultCode.E_REQUEST_OK;
					}
					send(out, cmd, User.NomalResponse.newBuilder().setCode(code).build().toByteArray());
					if (code == ResultCode.E_REQUEST_OK) {
						State.Device d = recording;
						d.recordStop = false;
						streamer = new Thread(() -> stream(d, out), THREAD + "-audio");
						streamer.setDaemon(true);
						streamer.start();
					}
					continue;
				}
				byte[] reply = handle(cmd, body);
				if (cmd == 216 && streamer != null) {
					streamer.join();
					Thread.sleep(100);
				}
				if (reply != null) send(out, cmd, reply);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		} catch (RuntimeException e) {
			e.printStackTrace(); // an uncaught one would end the JVM through the app's crash handler
		} finally {
			if (recording != null) recording.recordStop = true;
			open.remove(s);
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void send(OutputStream out, int cmd, byte[] body) throws IOException {
		byte[] b = new byte[6 + body.length];
		b[0] = 3;
		b[1] = (byte) cmd;
		for (int i = 0; i < 4; i++) b[2 + i] = (byte) (body.length >> (24 - 8 * i));
		System.arraycopy(body, 0, b, 6, body.length);
		synchronized (out) {
			out.write(b);
			out.flush();
		}
	}

	// Six recordings of ten seconds, each a clip cut in three frames (0x03 0xC3, audio length, frame count, index, session
	// little-endian, BCD time): even recordings go out in one write, odd ones frame by frame, each frame in two writes.
	private void stream(State.Device d, OutputStream out) {
		try {
			Thread.sleep(200);
			long start = System.currentTimeMillis();
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			int n = 0;
			for (; n < 6 && !d.recordStop; n++) {
				long session;
				synchronized (this) {
					session = state.nextSession++;
				}
				byte[] clip = State.clip(session);
				file.write(clip, n == 0 ? 0 : 6, n == 0 ? clip.length : clip.length - 6);
				byte[] bcd = bcd(start + n * 10_000L);
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				for (int i = 0, off = 0; i < 3; i++) {
					int len = i < 2 ? clip.length / 3 : clip.length - off;
					byte[] f = new byte[22 + len];
					f[0] = 3;
					f[1] = (byte) 0xC3;
					for (int k = 0; k < 4; k++) f[2 + k] = (byte) (len >> (24 - 8 * k));
					f[6] = 3;
					f[7] = (byte) (i + 1);
					for (int k = 0; k < 8; k++) f[8 + k] = (byte) (session >> (8 * k));
					System.arraycopy(bcd, 0, f, 16, 6);
					System.arraycopy(clip, off, f, 22, len);
					off += len;
					if (n % 2 == 0) {
						all.write(f);
					} else {
						write(out, f, 0, 22 + len / 2);
						Thread.sleep(30);
						write(out, f, 22 + len / 2, f.length);
						Thread.sleep(30);
					}
				}
				if (n % 2 == 0) write(out, all.toByteArray(), 0, all.size());
				Thread.sleep(150);
			}
			if (n > 0) {
				synchronized (this) {
					d.recordings.put(State.recordingName(d.imei, start), file.toByteArray());
				}
			}
		} catch (IOException | InterruptedException e) {
			// the connection closed
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static void write(OutputStream out, byte[] b, int from, int to) throws IOException {
		synchronized (out) {
			out.write(b, from, to - from);
			out.flush();
		}
	}

	private static byte[] bcd(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		int[] v = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
		byte[] b = new byte[6];
		for (int i = 0; i < 6; i++) b[i] = (byte) ((v[i] / 10) << 4 | v[i] % 10);
		return b;
	}

	/**
	 * Unlike the Google Geocoding API, whose JSON this imitates, the stub answers every path the
	 * same way and reads only latlng, ignoring the key the service requires. Each result carries
	 * only formatted_address. A parsable latlng gets status OK unless State.address throws, and a
	 * missing or unparsable one gives INVALID_REQUEST with no results.
	 */
	static String geocode(String query) {
		try {
			for (String kv : query == null ? new String[0] : query.split("&")) {
				if (kv.startsWith("latlng=")) {
					String[] ll = URLDecoder.decode(kv.substring(7), "UTF-8").split(",");
					String addr = State.address(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
					return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + addr + "\"}]}";
				}
			}
		} catch (RuntimeException | java.io.UnsupportedEncodingException ignored) {
		}
		return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
	}

	private static byte[] normal(ResultCode code) {
		return User.NomalResponse.newBuilder().setCode(code).build().toByteArray();
	}

	private static String fmt(double v) {
		return String.format(java.util.Locale.US, "%.6f", v);
	}

	private UserQuick.CardDetailedInfo detailed(State.Device d) {
		State.Point p = d.last();
		// a standing device's fix is as old as its stop
		long since = p.time;
		for (int i = d.track.size() - 1; i >= 0 && d.track.get(i).speed == 0; i--) since = d.track.get(i).time;
		return UserQuick.CardDetailedInfo.newBuilder().setImei(d.imei).setNumber(d.number).setState(User.DeviceState.forNumber(d.state))
				.setGroupid(d.group.gid).setDevPhone(d.phone).setDevVer(d.model).setAccType(p.speed > 0 ? 1 : 0)
				.setAddr(State.address(p.lat, p.lon)).setComTime(State.time(d.comTime)).setTime(State.time(since)).setLat(d.unlocated ? "" : fmt(p.lat))
				.setLon(d.unlocated ? "" : fmt(p.lon)).setSpeed(String.valueOf(p.speed)).setType(User.LocationType.forNumber(p.type))
				.setSignal(d.state == 0 ? 0 : 9).setSignalrate(d.state == 0 ? 0 : 24).setPower(d.power).setDirection(State.direction(d)).build();
	}

	private User.CardInfo_new cardInfo(State.Device d) {
		UserQuick.CardDetailedInfo c = detailed(d);
		return User.CardInfo_new.newBuilder().setImei(d.imei).setNumber(d.number).setSomeinfo(User.CardSomeInfo_new.newBuilder()
				.setState(c.getState()).setGroupid(String.valueOf(d.group.gid)).setDevPhone(d.phone).setDevVer(d.model).setAccType(c.getAccType())
				.setAddr(c.getAddr()).setComTime(c.getComTime()).setTime(c.getTime()).setLat(c.getLat()).setLon(c.getLon()).setSpeed(c.getSpeed())
				.setType(c.getType()).setSignal(c.getSignal()).setPower(d.power)).build();
	}

	private static User.LocationData location(State.Point p) {
		return User.LocationData.newBuilder().setLat(fmt(p.lat)).setLon(fmt(p.lon)).setType(User.LocationType.forNumber(p.type))
				.setAddr(State.address(p.lat, p.lon)).setTime(State.time(p.time)).setGpsSpeed(String.valueOf(p.speed)).build();
	}

	private UserQuick.GroupAccountInfo accountInf(State.Account a) {
		return UserQuick.GroupAccountInfo.newBuilder().setAccountGroupId(a.id).setAccountGroupName(a.name).build();
	}

	private List<UserQuick.GroupCarInfo> carInfo(State.Account a) {
		List<UserQuick.GroupCarInfo> list = new ArrayList<>();
		for (State.Group g : state.groupsOf(a)) list.add(UserQuick.GroupCarInfo.newBuilder().setGroupId(g.gid).setGroupName(g.name).build());
		return list;
	}

	private static User.FenceInfo fence(State.Fence f) {
		return User.FenceInfo.newBuilder().setImei(f.imei).setFid(f.fid).setName(f.name).setType(User.FenceType.forNumber(f.type)).setAlarm(f.alarm)
				.setFencesex(User.FenceSex.newBuilder().setRadius(f.radius).setLat(f.lat).setLon(f.lon).setCity(f.city).setPolygon(f.polygon)).build();
	}

	private static void setFence(State.Fence f, User.FenceInfo r) {
		f.name = r.getName();
		f.type = r.getType().getNumber();
		f.alarm = r.getAlarm();
		f.radius = r.getFencesex().getRadius();
		// a region fence is sent without city or centre: an edit keeps the stored ones
		f.lat = orKept(r.getFencesex().getLat(), f.lat);
		f.lon = orKept(r.getFencesex().getLon(), f.lon);
		f.city = orKept(r.getFencesex().getCity(), f.city);
		f.polygon = r.getFencesex().getPolygon();
	}

	private static String orKept(String sent, String stored) {
		return sent.isEmpty() && stored != null ? stored : sent;
	}

	private State.Period period(State.Device d, int id) {
		for (State.Period p : d.periods) if (p.id == id) return p;
		return null;
	}

	private static boolean validPeriod(User.PerionLocation r) {
		return HHMM.matcher(r.getStartTime()).matches() && HHMM.matcher(r.getEndTime()).matches()
				&& r.getStartTime().compareTo(r.getEndTime()) < 0 && r.getInterval() >= 1 && r.getInterval() <= 1440;
	}

	private void toRecycle(State.Device d, String account) {
		State.Recycled r = new State.Recycled();
		r.imei = d.imei;
		r.sim = d.phone;
		r.group = d.group.name;
		r.account = account;
		r.device = d;
		state.recycle.add(r);
		state.devices.remove(d.imei);
	}

	// Answers one command: the reply body, or null when none is sent (197).
	synchronized byte[] handle(int cmd, byte[] body) throws IOException {
		State s = state;
		long now = System.currentTimeMillis();
		switch (cmd) {
			case 1: {
				User.RequestAppLogin r = User.RequestAppLogin.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				User.ResponseAppLogin.Builder b = User.ResponseAppLogin.newBuilder();
				if (a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				if (!a.password.equals(r.getPassword())) return b.setCode(ResultCode.E_REQUEST_PWD_ERROR).build().toByteArray();
				return b.setCode(ResultCode.E_REQUEST_REFUSH).setRole(User.Role.forNumber(a.role)).setAccount(a.name).setAccountName(a.name)
						.setName(a.displayName).setPhone(a.phone).setEmail(a.email).setFamilyid(a.id).setDbname("zoobii_" + a.name)
						.setTableName("track_" + a.id).build().toByteArray();
			}
			case 163: {
				int v = UserQuick.CheckUpdate.parseFrom(body).getVersion();
				return UserQuick.CheckUpdateResponse.newBuilder().setCode(ResultCode.E_REQUEST_OK).setUrl(v < s.latestVersion ? s.updateUrl : "")
						.build().toByteArray();
			}
			case 97: {
				State.Account a = s.accounts.get(UserQuick.DownAccountInfo.parseFrom(body).getAccount());
				UserQuick.DownAccountInfoResponse.Builder b = UserQuick.DownAccountInfoResponse.newBuilder();
				if (a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				b.setCode(ResultCode.E_REQUEST_OK).setAccountInf(accountInf(a)).addAllCarInfo(carInfo(a));
				for (State.Account c : s.descendants(a)) {
					b.addNextInfo(UserQuick.AccountNextInfo.newBuilder().setParentId(c.parent.id).setAccountInf(accountInf(c)).addAllCarInfo(carInfo(c)));
				}
				return b.build().toByteArray();
			}
			case 217: {
				List<Integer> gids = UserQuick.CardDetailedDataSync.parseFrom(body).getGroupidList();
				UserQuick.CardDetailedDataSyncResponsev4.Builder b = UserQuick.CardDetailedDataSyncResponsev4.newBuilder();
				for (State.Device d : s.devices.values()) if (gids.contains((int) d.group.gid)) b.addCarInfo(detailed(d));
				return b.setResult(b.getCarInfoCount() == 0 ? ResultCode.E_REQUEST_FAIL : ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 179: {
				State.Account a = s.accounts.get(User.GetGroupCarInfo_new.parseFrom(body).getAccount());
				User.GetGroupCarInfo_newResponse.Builder b = User.GetGroupCarInfo_newResponse.newBuilder();
				if (a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				for (State.Group g : s.groupsOf(a)) {
					User.GroupCar_new.Builder gb = User.GroupCar_new.newBuilder().setGid(g.gid).setGname(g.name);
					for (State.Device d : s.devicesIn(g)) gb.addInfo(cardInfo(d));
					b.addGroupsInfo(gb);
				}
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 180: {
				User.CardDataSync_newResponse.Builder b = User.CardDataSync_newResponse.newBuilder().setResult(ResultCode.E_REQUEST_OK);
				for (String imei : User.CardDataSync_new.parseFrom(body).getImeiList()) {
					if (s.devices.containsKey(imei)) b.addCarInfo(cardInfo(s.devices.get(imei)));
				}
				return b.build().toByteArray();
			}
			case 197: // acknowledges a recording streamed by serve()
				s.recordAcks.add(User.RecordResult.parseFrom(body).getSession());
				return null;
			case 142: {
				User.Register r = User.Register.parseFrom(body);
				if (r.getAccount().isEmpty() || r.getPassword().isEmpty()) return normal(ResultCode.E_REQUEST_DATAINVALID);
				if (s.accounts.containsKey(r.getAccount())) return normal(ResultCode.E_REQUEST_ACCOUNT_EXIST);
				for (State.Account a : s.accounts.values()) if (!r.getPhone().isEmpty() && r.getPhone().equals(a.phone)) return normal(ResultCode.E_REQUEST_PHONE_EXIST);
				s.addGroup(s.addAccount(r.getAccount(), r.getPassword(), 0, null, r.getAccount(), r.getPhone(), r.getEmail()), "默认组");
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 143: {
				User.FindPassword r = User.FindPassword.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				if (a == null) return normal(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST);
				boolean ok = !r.getPhone().isEmpty() && r.getPhone().equals(a.phone) || !r.getEmail().isEmpty() && r.getEmail().equalsIgnoreCase(a.email);
				if (!ok) return normal(ResultCode.E_REQUEST_RESET_PWD_FAIL);
				if (r.getPassword().isEmpty()) return normal(ResultCode.E_REQUEST_DATAINVALID);
				a.password = r.getPassword();
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 159: {
				User.AddGroup r = User.AddGroup.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				User.AddGroupResponse.Builder b = User.AddGroupResponse.newBuilder();
				if (a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				if (r.getName().trim().isEmpty()) return b.setCode(ResultCode.E_REQUEST_DATAINVALID).build().toByteArray();
				for (State.Group g : s.groupsOf(a)) if (g.name.equals(r.getName())) return b.setCode(ResultCode.E_REQUEST_GROUP_EXIST).build().toByteArray();
				return b.setCode(ResultCode.E_REQUEST_OK).setGid(s.addGroup(a, r.getName()).gid).build().toByteArray();
			}
			case 153: {
				User.RenameGroup r = User.RenameGroup.parseFrom(body);
				State.Group g = s.groups.get(r.getGid());
				if (g == null) return normal(ResultCode.E_REQUEST_DATA_NOT_EXIST);
				if (r.getName().trim().isEmpty()) return normal(ResultCode.E_REQUEST_DATAINVALID);
				for (State.Group o : s.groupsOf(g.owner)) if (o != g && o.name.equals(r.getName())) return normal(ResultCode.E_REQUEST_GROUP_EXIST);
				g.name = r.getName();
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 100: {
				State.Group g = s.groups.get(User.DeleteGroup.parseFrom(body).getGid());
				if (g == null) return normal(ResultCode.E_REQUEST_DATA_NOT_EXIST);
				if (!s.devicesIn(g).isEmpty()) return normal(ResultCode.E_REQUEST_FAIL);
				s.groups.remove(g.gid);
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 98: {
				User.AddAccount r = User.AddAccount.parseFrom(body);
				State.Account parent = s.accounts.get(r.getAccount());
				if (parent == null) return normal(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST);
				if (r.getSubAccount().isEmpty() || r.getPassword().isEmpty()) return normal(ResultCode.E_REQUEST_DATAINVALID);
				if (s.accounts.containsKey(r.getSubAccount())) return normal(ResultCode.E_REQUEST_ACCOUNT_EXIST);
				s.addGroup(s.addAccount(r.getSubAccount(), r.getPassword(), 0, parent, r.getName(), r.getPhone(), ""), "默认组");
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 101: {
				User.DeleteAccount r = User.DeleteAccount.parseFrom(body);
				State.Account parent = s.accounts.get(r.getAccount()), a = s.accounts.get(r.getSubAccount());
				if (a == null || parent == null || a == parent || !s.inTree(parent, a)) return normal(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST);
				if (!s.descendants(a).isEmpty()) return normal(ResultCode.E_REQUEST_FAIL);
				for (State.Group g : s.groupsOf(a)) if (!s.devicesIn(g).isEmpty()) return normal(ResultCode.E_REQUEST_FAIL);
				for (State.Group g : s.groupsOf(a)) s.groups.remove(g.gid);
				s.accounts.remove(a.name);
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 113: {
				State.Account a = s.accounts.get(UserQuick.RecycleList.parseFrom(body).getAccount());
				UserQuick.RecycleListResponse.Builder b = UserQuick.RecycleListResponse.newBuilder();
				if (a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				for (State.Recycled r : s.recycle) {
					if (s.inTree(a, s.accounts.get(r.account))) {
						b.addCars(UserQuick.RecycleCar.newBuilder().setImei(r.imei).setSim(r.sim).setGroupname(r.group).setAccount(r.account));
					}
				}
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 116: {
				UserQuick.RecycleDelete r = UserQuick.RecycleDelete.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				int n = 0;
				for (State.Recycled c : new ArrayList<>(s.recycle)) {
					if (r.getImeiList().contains(c.imei) && s.inTree(a, s.accounts.get(c.account))) {
						s.recycle.remove(c);
						s.stock.put(c.imei, c.device);
						n++;
					}
				}
				return normal(n == 0 ? ResultCode.E_REQUEST_DATA_NOT_EXIST : ResultCode.E_REQUEST_OK);
			}
			case 216: {
				State.Device d = s.devices.get(User.StopRecord.parseFrom(body).getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				d.recordStop = true;
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 195: {
				User.RecordFile r = User.RecordFile.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				byte[] file = null;
				if (d != null) {
					for (String name : d.recordings.keySet()) if (r.getName().isEmpty() || r.getName().equals(name)) file = d.recordings.get(name);
				}
				return file == null ? new byte[0] : file;
			}
		}
		return deviceCommand(cmd, body, s, now);
	}

	// the commands about one device (408 when it is unknown)
	private byte[] deviceCommand(int cmd, byte[] body, State s, long now) throws IOException {
		switch (cmd) {
			case 149: {
				State.Device d = s.devices.get(User.DevMonitor.parseFrom(body).getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				if (d.state == 0) return normal(ResultCode.E_REQUEST_DEV_OFFLINE);
				if (now - d.lastListen < 120_000) return normal(ResultCode.E_LISTEN_EXIST);
				d.lastListen = now;
				d.listens++;
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 188: {
				UserQuick.Setcommand r = UserQuick.Setcommand.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				int code = d == null ? 408 : d.state == 0 ? 406 : r.getType() < 0 || r.getType() > 2 ? 420 : 0;
				if (code == 0) {
					if (r.getType() == 0) d.state = 2;
					else if (r.getType() == 1) d.state = 1;
					else d.restarts++;
				}
				return UserQuick.Setcommand_Response.newBuilder().setCode(code).build().toByteArray();
			}
			case 139: {
				State.Device d = s.devices.get(User.ResetRequest.parseFrom(body).getImei());
				User.ResetResponse.Builder b = User.ResetResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				if (d.state == 0) return b.setCode(ResultCode.E_REQUEST_DEV_OFFLINE).build().toByteArray();
				d.phonebook = d.centerPhone = "";
				d.speeding = 120;
				d.delicacy = 30;
				d.light = 1;
				d.resets++;
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 164: {
				User.SetingparamInfo r = User.SetingparamInfo.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				if (r.hasNum()) d.number = r.getNum();
				if (r.hasSim()) d.phone = r.getSim();
				if (r.hasPhonebook()) d.phonebook = r.getPhonebook();
				if (r.hasSpeeding()) d.speeding = r.getSpeeding();
				if (r.hasDelicacy()) d.delicacy = r.getDelicacy();
				if (r.hasCenterPhone()) d.centerPhone = r.getCenterPhone();
				if (r.hasLight()) d.light = r.getLight();
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 182: {
				State.Device d = s.devices.get(User.GetSetingparamInfo.parseFrom(body).getImei());
				User.GetSetingparamInfoResponse.Builder b = User.GetSetingparamInfoResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				return b.setCode(ResultCode.E_REQUEST_OK).setData(User.SetingparamInfo.newBuilder().setImei(d.imei).setNum(d.number).setSim(d.phone)
						.setPhonebook(d.phonebook).setSpeeding(d.speeding).setDelicacy(d.delicacy).setCenterPhone(d.centerPhone).setLight(d.light)).build().toByteArray();
			}
			case 23: {
				User.AddDevice r = User.AddDevice.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				if (a == null) return normal(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST);
				State.Device old = s.devices.get(r.getImei());
				if (old != null) return normal(s.inTree(a, old.group.owner) ? ResultCode.E_REQUEST_DEVICE_EXIST : ResultCode.E_DEVICE_IN_OTHER_FAMILY);
				State.Device stock = s.stock.get(r.getImei());
				if (stock == null) return normal(ResultCode.E_DEVICE_ILLEGAL_IMEI);
				List<State.Group> own = s.groupsOf(a);
				State.Device d = new State.Device();
				d.imei = r.getImei();
				d.number = r.getNumber();
				d.phone = r.getPhone();
				d.model = stock.model;
				d.group = own.isEmpty() ? s.addGroup(a, "默认组") : own.get(0);
				d.clat = stock.clat;
				d.clon = stock.clon;
				d.power = 100;
				d.addTime = d.comTime = now;
				for (int k = 1; k <= 9; k++) d.push.add(k);
				s.addPoint(d, now, 0, 0);
				s.stock.remove(d.imei);
				s.devices.put(d.imei, d);
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 5: {
				User.ChangeCardNum r = User.ChangeCardNum.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return User.ResponseChangeCardNum.newBuilder().setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				d.number = r.getNumber();
				d.phone = r.getPhone();
				return User.ResponseChangeCardNum.newBuilder().setCode(ResultCode.E_CHANGE_OK).build().toByteArray();
			}
			case 25: {
				User.DeleteDevice r = User.DeleteDevice.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				toRecycle(d, r.getAccount());
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 141: {
				User.BathDelDevice r = User.BathDelDevice.parseFrom(body);
				int n = 0;
				for (String imei : r.getImeiList()) {
					if (s.devices.containsKey(imei)) {
						toRecycle(s.devices.get(imei), r.getAccount());
						n++;
					}
				}
				return normal(n == 0 ? ResultCode.E_REQUEST_DEVICE_NOT_EXIST : ResultCode.E_REQUEST_OK);
			}
			case 154: {
				UserQuick.GroupAddDevices r = UserQuick.GroupAddDevices.parseFrom(body);
				State.Group g = s.groups.get(r.getGid());
				if (g == null || g.owner.id != r.getFamilyid()) return normal(ResultCode.E_REQUEST_DATA_NOT_EXIST);
				for (UserQuick.DeviceInfo i : r.getInfoList()) if (!s.devices.containsKey(i.getImei())) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				for (UserQuick.DeviceInfo i : r.getInfoList()) {
					State.Device d = s.devices.get(i.getImei());
					d.group = g;
					if (!i.getNumber().isEmpty()) d.number = i.getNumber();
					if (!i.getPhone().isEmpty()) d.phone = i.getPhone();
				}
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 136: {
				User.TrackQuery r = User.TrackQuery.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				User.TrackQueryResponse.Builder b = User.TrackQueryResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				long from = State.parseTime(r.getStartTime()), to = State.parseTime(r.getEndTime());
				if (from < 0 || to < 0) return b.setCode(ResultCode.E_REQUEST_DATAINVALID).build().toByteArray();
				double dist = 0;
				State.Point prev = null;
				for (State.Point p : d.track) {
					if (p.time < from || p.time > to) continue;
					b.addData(location(p));
					if (prev != null) dist += State.metres(prev, p);
					prev = p;
				}
				return b.setCode(ResultCode.E_REQUEST_OK).setDstDis(Math.round(dist)).build().toByteArray();
			}
			case 167: {
				User.FenceInfo r = User.FenceInfo.parseFrom(body);
				User.ResponseFenceSet.Builder b = User.ResponseFenceSet.newBuilder();
				if (!s.devices.containsKey(r.getImei())) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				if (r.getName().isEmpty()) return b.setCode(ResultCode.E_REQUEST_DATAINVALID).build().toByteArray();
				State.Fence f = new State.Fence();
				f.fid = (int) s.nextId++;
				f.imei = r.getImei();
				setFence(f, r);
				s.fences.add(f);
				return b.setCode(ResultCode.E_REQUEST_OK).setFid(f.fid).build().toByteArray();
			}
			case 165: {
				User.FenceInfo r = User.FenceInfo.parseFrom(body);
				for (State.Fence f : s.fences) {
					if (f.fid == r.getFid() && f.imei.equals(r.getImei())) {
						setFence(f, r);
						return User.SetFenceInfoResponse.newBuilder().setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
					}
				}
				return User.SetFenceInfoResponse.newBuilder().setCode(ResultCode.E_REQUEST_DATA_NOT_EXIST).build().toByteArray();
			}
			case 166: {
				String imei = User.GetFenceList.parseFrom(body).getImei();
				User.FenceListResponse.Builder b = User.FenceListResponse.newBuilder();
				if (!s.devices.containsKey(imei)) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				for (State.Fence f : s.fences) if (f.imei.equals(imei)) b.addData(fence(f));
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 168: {
				User.DeleteFence r = User.DeleteFence.parseFrom(body);
				boolean gone = s.fences.removeIf(f -> f.fid == r.getFid() && f.imei.equals(r.getImei()));
				return normal(gone ? ResultCode.E_REQUEST_OK : ResultCode.E_REQUEST_DATA_NOT_EXIST);
			}
			case 160: {
				User.SetRelayPwd r = User.SetRelayPwd.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				User.SetRelayPwdResponse.Builder b = User.SetRelayPwdResponse.newBuilder();
				if (a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				if (r.getPwd().isEmpty()) return b.setCode(ResultCode.E_REQUEST_DATAINVALID).build().toByteArray();
				a.relayPwd = r.getPwd();
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 161: {
				User.RelaySwitch r = User.RelaySwitch.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				ResultCode code = d == null ? ResultCode.E_REQUEST_DEVICE_NOT_EXIST : !State.relayControl(d.model) ? ResultCode.E_DEVICE_NOT_SUPPORT
						: d.state != 1 ? ResultCode.E_REQUEST_DEV_OFFLINE : ResultCode.E_REQUEST_PWD_ERROR;
				if (d != null && code == ResultCode.E_REQUEST_PWD_ERROR) {
					for (State.Account a = d.group.owner; a != null; a = a.parent) {
						if (!a.relayPwd.isEmpty() && a.relayPwd.equals(r.getPwd())) code = ResultCode.E_REQUEST_OK;
					}
					if (code == ResultCode.E_REQUEST_OK) d.relay = r.getTurnOn();
				}
				return User.RelaySwitchResponse.newBuilder().setCode(code).build().toByteArray();
			}
			case 181: {
				State.Device d = s.devices.get(UserQuick.DevDetail.parseFrom(body).getImei());
				UserQuick.DevDetailResponse.Builder b = UserQuick.DevDetailResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				return b.setCode(ResultCode.E_REQUEST_OK).setInfo(detailed(d)).setGroupName(d.group.name).setAccount(d.group.owner.name)
						.setAddTime(State.time(d.addTime)).build().toByteArray();
			}
			case 183: {
				State.Device d = s.devices.get(User.GetPushSwitch.parseFrom(body).getImei());
				User.PushSwitchResponse.Builder b = User.PushSwitchResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				User.PushSwitch.Builder p = User.PushSwitch.newBuilder().setImei(d.imei);
				for (int k : d.push) p.addOn(User.AlarmKind.forNumber(k));
				return b.setCode(ResultCode.E_REQUEST_OK).setData(p).build().toByteArray();
			}
			case 184: {
				User.PushSwitch r = User.PushSwitch.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				d.push.clear();
				for (User.AlarmKind k : r.getOnList()) d.push.add(k.getNumber());
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 171: {
				State.Device d = s.devices.get(User.GetPerionLocation.parseFrom(body).getImei());
				User.PerionLocationResponse.Builder b = User.PerionLocationResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				for (State.Period p : d.periods) {
					b.addData(User.PerionLocation.newBuilder().setImei(d.imei).setId(p.id).setStartTime(p.start).setEndTime(p.end).setInterval(p.interval));
				}
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 169:
			case 170: {
				User.PerionLocation r = User.PerionLocation.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				if (!validPeriod(r)) return normal(ResultCode.E_REQUEST_DATAINVALID);
				if (cmd == 169) {
					s.addPeriod(d, r.getStartTime(), r.getEndTime(), r.getInterval());
				} else {
					State.Period p = period(d, r.getId());
					if (p == null) return normal(ResultCode.E_REQUEST_DATA_NOT_EXIST);
					p.start = r.getStartTime();
					p.end = r.getEndTime();
					p.interval = r.getInterval();
				}
				return normal(d.state == 0 ? ResultCode.E_LOOPLOC_NOT_EFFECT : ResultCode.E_REQUEST_OK);
			}
			case 172: {
				User.DeletePerionLocation r = User.DeletePerionLocation.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				return normal(d.periods.remove(period(d, r.getId())) ? ResultCode.E_REQUEST_OK : ResultCode.E_REQUEST_DATA_NOT_EXIST);
			}
			case 210: {
				State.Device d = s.devices.get(User.GetLocationMode.parseFrom(body).getImei());
				User.LocationModeResponse.Builder b = User.LocationModeResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				return b.setCode(ResultCode.E_REQUEST_OK).setData(User.LocationMode.newBuilder().setImei(d.imei).setMode(d.mode).setInterval(d.modeInterval))
						.build().toByteArray();
			}
			case 209: {
				User.LocationMode r = User.LocationMode.parseFrom(body);
				State.Device d = s.devices.get(r.getImei());
				if (d == null) return normal(ResultCode.E_REQUEST_DEVICE_NOT_EXIST);
				if (r.getMode() < 0 || r.getMode() > 3 || r.getInterval() < 1 || r.getInterval() > 1440) return normal(ResultCode.E_REQUEST_DATAINVALID);
				d.mode = r.getMode();
				d.modeInterval = r.getInterval();
				return normal(ResultCode.E_REQUEST_OK);
			}
			case 137: {
				User.HistoryQuery r = User.HistoryQuery.parseFrom(body);
				State.Account a = s.accounts.get(r.getAccount());
				User.HistoryListResponse.Builder b = User.HistoryListResponse.newBuilder();
				if (!r.getImei().isEmpty() && !s.devices.containsKey(r.getImei())) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				if (r.getImei().isEmpty() && a == null) return b.setCode(ResultCode.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
				List<State.Alarm> list = new ArrayList<>(s.alarms);
				list.sort((x, y) -> Long.compare(y.time, x.time));
				for (State.Alarm al : list) {
					State.Device d = s.devices.get(al.imei);
					if (d == null || (r.getImei().isEmpty() ? !s.inTree(a, d.group.owner) : !al.imei.equals(r.getImei()))) continue;
					b.addData(User.HistoryNotifyInfo.newBuilder().setId(al.id).setImei(al.imei).setNumber(d.number).setAddr(State.address(al.at.lat, al.at.lon))
							.setGpsSpeed(String.valueOf(al.at.speed)).setTime(State.time(al.time)).setType(User.AlarmKind.forNumber(al.kind)).setFenceName(al.fence));
				}
				return b.setCode(ResultCode.E_REQUEST_OK).build().toByteArray();
			}
			case 173: {
				long id = User.DeleteHistory.parseFrom(body).getId();
				return normal(s.alarms.removeIf(al -> al.id == id) ? ResultCode.E_REQUEST_OK : ResultCode.E_REQUEST_DATA_NOT_EXIST);
			}
			case 22: {
				State.Device d = s.devices.get(User.RealTimeLocation.parseFrom(body).getImei());
				User.RealTimeLocationResponse.Builder b = User.RealTimeLocationResponse.newBuilder();
				if (d == null) return b.setCode(ResultCode.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
				if (d.state == 0) return b.setCode(ResultCode.E_REQUEST_DEV_OFFLINE).build().toByteArray();
				State.Point p = s.addPoint(d, Math.max(now, d.last().time + 1000), d.state == 2 ? 0 : 36, 10_000); // a parked one stands
				d.comTime = now;
				return b.setCode(ResultCode.E_REQUEST_OK).setData(location(p)).build().toByteArray();
			}
		}
		return normal(ResultCode.E_REQUEST_CMD_INV);
	}

	// Starts on the given ports (0 or none = free ones): java backend.Backend [tcpPort [httpPort]]
	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("backend tcp 127.0.0.1:" + b.port() + " geocode " + b.geocodeUrl());
		Thread.currentThread().join();
	}
}
