package com.pellerex.zoobii;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellerex.zoobii.myapp.FBConstants;

import org.robolectric.pluginapi.perf.Metadata;
import org.robolectric.pluginapi.perf.Metric;
import org.robolectric.pluginapi.perf.PerfStatsReporter;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The stand-in backend for tests, on ports chosen once a JVM (system properties zoobii.host, zoobii.port,
 * zoobii.geocode.url) before any sandbox reads FBConstants: Robolectric makes one of these as a PerfStatsReporter
 * (META-INF/services) when its runner starts. Each sandbox loads its own classes, so a new sandbox stops the last
 * one's server and serves the same ports.
 */
public final class TestSupport implements PerfStatsReporter {
	private static Backend backend;

	static {
		try {
			if (System.getProperty("zoobii.port") == null) {
				System.setProperty("zoobii.host", "127.0.0.1");
				System.setProperty("zoobii.port", String.valueOf(freePort()));
				System.setProperty("zoobii.geocode.url", "http://127.0.0.1:" + freePort() + "/maps/api/geocode/json");
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Override
	public void report(Metadata metadata, Collection<Metric> metrics) {
	}

	// The backend, reseeded.
	public static synchronized Backend backend() throws Exception {
		if (backend == null || backend.isStopped()) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals(Backend.THREAD)) {
					t.interrupt();
					t.join();
				}
			}
			backend = Backend.start(Integer.getInteger("zoobii.port"), URI.create(System.getProperty("zoobii.geocode.url")).getPort());
		}
		if (FBConstants.sPort != backend.port() || !FBConstants.sHostAddress.equals("127.0.0.1")) {
			throw new IllegalStateException("FBConstants was read before zoobii.host/zoobii.port were set");
		}
		backend.reset();
		return backend;
	}

	// Runs the main looper (AllRequest and the others answer on it) until done holds.
	public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
			Thread.sleep(20);
		}
	}
}
