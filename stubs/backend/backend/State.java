// Stand-in for the tracking backend: its in-memory state, seeded from stubs/backend/seed.txt, with tracks made relative to now.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {
	public static final long MIN = 60_000L, STEP = 3 * MIN;

	public static class Account {
		public long id;
		public String name, password, displayName, phone, email, relayPwd;
		public int role;
		public Account parent;
	}

	public static class Group {
		public long gid;
		public String name;
		public Account owner;
	}

	public static class Point {
		public long time;
		public double lat, lon, speed;
		public int type;
	}

	public static class Device {
		public String imei, number, phone, model, phonebook = "", centerPhone = "";
		public Group group;
		public int state, power, speeding = 120, delicacy = 30, light = 1, relay, restarts, resets, listens, mode, modeInterval = 10;
		public long addTime, comTime, lastListen;
		public double clat, clon, phase;
		public boolean unlocated; // has no fix yet: its latitude and longitude go out empty
		public final List<Point> track = new ArrayList<>();
		public final Set<Integer> push = new LinkedHashSet<>();
		public final List<Period> periods = new ArrayList<>();
		public final Map<String, byte[]> recordings = new LinkedHashMap<>();
		public volatile boolean recordStop;

		public Point last() {
			return track.get(track.size() - 1);
		}
	}

	public static class Fence {
		public int fid, type, alarm, radius;
		public String imei, name, lat, lon, city, polygon;
	}

	public static class Alarm {
		public long id, time;
		public String imei, fence;
		public int kind;
		public Point at;
	}

	public static class Period {
		public int id, interval;
		public String start, end;
	}

	public static class Recycled {
		public String imei, sim, group, account;
		public Device device; // model and place it takes when added again
	}

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<Long, Group> groups = new LinkedHashMap<>();
	public final Map<String, Device> devices = new LinkedHashMap<>();
	public final List<Fence> fences = new ArrayList<>();
	public final List<Alarm> alarms = new ArrayList<>();
	public final List<Recycled> recycle = new ArrayList<>();
	public final Map<String, Device> stock = new LinkedHashMap<>(); // unbound devices: imei, model and place
	public final List<Long> recordAcks = new ArrayList<>();
	public int latestVersion;
	public String updateUrl = "";
	public long nextId = 1000, nextSession = 5000;

	public State(String seedFile) throws IOException {
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) continue;
			for (int i = 0; i < f.length; i++) if (f[i].equals("-")) f[i] = "";
			switch (f[0]) {
				case "account": {
					Account a = addAccount(f[1], f[2], Integer.parseInt(f[3]), accounts.get(f[4]), f[5], f[6], f[7]);
					a.relayPwd = f[8];
					break;
				}
				case "group": {
					Group g = addGroup(accounts.get(f[2]), f[3]);
					groups.remove(g.gid);
					g.gid = Long.parseLong(f[1]);
					groups.put(g.gid, g);
					break;
				}
				case "device": {
					Device d = new Device();
					d.imei = f[1];
					d.group = groups.get(Long.parseLong(f[2]));
					d.number = f[3];
					d.model = f[4];
					d.state = Integer.parseInt(f[5]);
					d.phone = f[6];
					d.clat = Double.parseDouble(f[7]);
					d.clon = Double.parseDouble(f[8]);
					d.power = Integer.parseInt(f[9]);
					d.addTime = now - Long.parseLong(f[10]) * 1440 * MIN;
					for (int k = 1; k <= 9; k++) d.push.add(k);
					makeTrack(d, now);
					if (recordable(d.model)) {
						long t = startOfDay(now) - 14 * 60 * MIN;
						d.recordings.put(recordingName(d.imei, t), recordingFile(t, 6));
					}
					devices.put(d.imei, d);
					break;
				}
				case "stock":
					stock.put(f[1], stockDevice(f[1], f[2], f[3], f[4]));
					break;
				case "recycle": {
					Recycled r = new Recycled();
					r.imei = f[1];
					r.sim = f[2];
					r.group = f[3];
					r.account = f[4];
					r.device = stockDevice(f[1], f[5], f[6], f[7]);
					recycle.add(r);
					break;
				}
				case "fence": {
					Fence fe = new Fence();
					fe.fid = (int) nextId++;
					fe.imei = f[1];
					fe.name = f[2];
					fe.type = Integer.parseInt(f[3]);
					fe.alarm = Integer.parseInt(f[4]);
					fe.radius = Integer.parseInt(f[5]);
					fe.lat = f[6];
					fe.lon = f[7];
					fe.city = f[8];
					fe.polygon = f[9].isEmpty() ? "" : "{\"Polygon\":\"" + f[9] + "\"}";
					fences.add(fe);
					break;
				}
				case "alarm": {
					Alarm a = new Alarm();
					a.id = nextId++;
					a.imei = f[1];
					a.kind = Integer.parseInt(f[2]);
					a.time = now - Long.parseLong(f[3]) * MIN;
					a.fence = f[4];
					a.at = pointAt(devices.get(a.imei), a.time);
					alarms.add(a);
					break;
				}
				case "period":
					addPeriod(devices.get(f[1]), f[2], f[3], Integer.parseInt(f[4]));
					break;
				case "mode":
					devices.get(f[1]).mode = Integer.parseInt(f[2]);
					devices.get(f[1]).modeInterval = Integer.parseInt(f[3]);
					break;
				case "push":
					devices.get(f[1]).push.clear();
					for (String k : f[2].split(",")) devices.get(f[1]).push.add(Integer.parseInt(k));
					break;
				case "version":
					latestVersion = Integer.parseInt(f[1]);
					updateUrl = f[2];
					break;
				default:
					throw new IOException("seed: unknown record " + line);
			}
		}
	}

	public Account addAccount(String name, String pwd, int role, Account parent, String displayName, String phone, String email) {
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.password = pwd;
		a.role = role;
		a.parent = parent;
		a.displayName = displayName;
		a.phone = phone;
		a.email = email;
		a.relayPwd = "";
		accounts.put(name, a);
		return a;
	}

	static Device stockDevice(String imei, String model, String lat, String lon) {
		Device d = new Device();
		d.imei = imei;
		d.model = model;
		d.clat = Double.parseDouble(lat);
		d.clon = Double.parseDouble(lon);
		return d;
	}

	public Group addGroup(Account owner, String name) {
		Group g = new Group();
		g.gid = nextId++;
		g.owner = owner;
		g.name = name;
		groups.put(g.gid, g);
		return g;
	}

	public Period addPeriod(Device d, String start, String end, int interval) {
		Period p = new Period();
		p.id = (int) nextId++;
		p.start = start;
		p.end = end;
		p.interval = interval;
		d.periods.add(p);
		return p;
	}

	public List<Group> groupsOf(Account a) {
		List<Group> list = new ArrayList<>();
		for (Group g : groups.values()) if (g.owner == a) list.add(g);
		return list;
	}

	public List<Device> devicesIn(Group g) {
		List<Device> list = new ArrayList<>();
		for (Device d : devices.values()) if (d.group == g) list.add(d);
		return list;
	}

	// all accounts below a, depth first
	public List<Account> descendants(Account a) {
		List<Account> list = new ArrayList<>();
		for (Account c : accounts.values()) {
			if (c.parent == a) {
				list.add(c);
				list.addAll(descendants(c));
			}
		}
		return list;
	}

	public boolean inTree(Account root, Account a) {
		for (; a != null; a = a.parent) if (a == root) return true;
		return false;
	}

	public static boolean recordable(String model) {
		return List.of("A6S_P", "A6S_E", "D3_B", "M1", "M1W", "D3_P", "D3A", "D3C", "B6_P").contains(model);
	}

	public static boolean relayControl(String model) {
		return List.of("A7", "A7_P", "A9_P", "A8", "KM01", "KM02", "K9", "A9").contains(model);
	}

	// The device drives round an ellipse about its seed place from the day before yesterday: 20 minutes an hour from 06:00
	// to 22:00, parked otherwise; a parked device has stood for the last 90 minutes, an offline one stopped yesterday 18:00.
	void makeTrack(Device d, long now) {
		long end = d.state == 0 ? startOfDay(now) - 6 * 60 * MIN : now;
		Calendar c = Calendar.getInstance();
		for (long t = startOfDay(now) - 2 * 1440 * MIN; t <= end; t += STEP) {
			c.setTimeInMillis(t);
			int h = c.get(Calendar.HOUR_OF_DAY);
			boolean moving = h >= 6 && h < 22 && c.get(Calendar.MINUTE) < 20 && !(d.state == 2 && t > now - 90 * MIN);
			addPoint(d, t, moving ? 30 + 20 * Math.abs(Math.sin(t / STEP)) : 0, STEP);
		}
		d.comTime = d.state == 0 ? end : now;
	}

	// moves the device for ms at speed km/h (0 = stands) and records the point at time t
	public Point addPoint(Device d, long t, double speed, long ms) {
		d.phase += speed * ms / 3_600_000.0 / 35.0 * 2 * Math.PI;
		Point p = new Point();
		p.time = t;
		p.speed = Math.round(speed * 10) / 10.0;
		p.type = speed > 0 ? 1 : 4;
		p.lat = d.clat + 0.05 * Math.sin(d.phase);
		p.lon = d.clon + 0.055 * Math.cos(d.phase);
		d.track.add(p);
		return p;
	}

	public static Point pointAt(Device d, long t) {
		Point best = d.track.get(0);
		for (Point p : d.track) if (p.time <= t) best = p;
		return best;
	}

	public static int direction(Device d) {
		int n = d.track.size();
		if (n < 2) return 0;
		Point a = d.track.get(n - 2), b = d.track.get(n - 1);
		return (int) ((Math.toDegrees(Math.atan2(b.lon - a.lon, b.lat - a.lat)) + 360) % 360);
	}

	public static double metres(Point a, Point b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6_371_000 * 2 * Math.asin(Math.sqrt(h));
	}

	static final String[] ROADS = {"深南大道", "北环大道", "滨海大道", "红荔路", "莲花路", "福华路", "彩田路", "新洲路", "侨香路", "科苑路"};

	// a street address made from the position: district by longitude, road by latitude band, number by longitude
	public static String address(double lat, double lon) {
		String district = lon < 113.96 ? "南山区" : lon < 114.09 ? "福田区" : lon < 114.15 ? "罗湖区" : "龙岗区";
		return "广东省深圳市" + district + ROADS[(int) (Math.abs(lat) * 200) % ROADS.length] + (1 + (int) (Math.abs(lon) * 10000) % 300) + "号";
	}

	public static long startOfDay(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	public static long parseTime(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	// the name RealTimeRecordRequest gives a file: imei_20yyMMddHHmmss.amr from its first frame's time
	public static String recordingName(String imei, long t) {
		return imei + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t)) + ".amr";
	}

	// a short AMR-NB clip: the file header, then five 12.2 kbit/s frames (a 0x3C header byte and 31 bytes) made from seed
	public static byte[] clip(long seed) {
		byte[] b = new byte[6 + 5 * 32];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
		for (int i = 6; i < b.length; i++) b[i] = (i - 6) % 32 == 0 ? 0x3C : (byte) (0x20 + (seed * 31 + i * 7) % 0x60);
		return b;
	}

	// what the client stores for recordings of sessions from..from+n-1: the first clip whole, the others without their header
	public byte[] recordingFile(long from, int n) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			byte[] c = clip(from + i);
			out.write(c, i == 0 ? 0 : 6, i == 0 ? c.length : c.length - 6);
		}
		return out.toByteArray();
	}
}
