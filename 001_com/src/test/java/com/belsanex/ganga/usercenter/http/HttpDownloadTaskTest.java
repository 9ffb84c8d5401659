/*
 * Runs DownloadService tasks against an HttpServer on a loopback port. Each status a task reports
 * goes onto a blocking queue that the tests poll. One test checks that a five-byte body finishes
 * with a current size and a total size of five. The other test has the handler stop the task
 * during its first request and answer 503, then checks that Stopped is reported twice and that no
 * second request arrives.
 */
package com.belsanex.ganga.usercenter.http;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belsanex.ganga.usercenter.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The download task that carries every request, against a small loopback server. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTaskTest {
	private HttpServer server;
	private final LinkedBlockingQueue<DownloadTaskStatus> statuses = new LinkedBlockingQueue<DownloadTaskStatus>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which task() reads back; a backlog of 0 uses
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.start();
		Utils.init(Robolectric.buildActivity(Activity.class).setup().get(), "", "");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private IDownloadTask task(String path) throws Exception {
		String url = "http://localhost:" + server.getAddress().getPort() + path;
		// The listener ignores the task and the info and queues only the status, so the order of
		// statuses is all these tests can check.
		return new DownloadService().createTask(new DownloadTaskDefinition(url, new ByteArrayOutputStream(),
				(task, status, info) -> statuses.add(status), Utils.ANY_HANDLER), false);
	}

	@Test
	public void aFinishedDownloadKnowsItsLength() throws Exception {
		server.createContext("/five", exchange -> {
			// The declared length of 5 matches the body, so both the current and the total size
			// can be checked against 5.
			exchange.sendResponseHeaders(200, 5);
			OutputStream body = exchange.getResponseBody();
			body.write("12345".getBytes());
			body.close();
		});
		IDownloadTask task = task("/five");
		task.start();
		// poll waits up to 20 seconds and returns null on timeout, which then fails the equality
		// check.
		assertEquals(DownloadTaskStatus.Finished, statuses.poll(20, TimeUnit.SECONDS));
		assertEquals(5, task.getCurrentSize());
		assertEquals(5, task.getTotalSize());
	}

	@Test
	public void aStoppedDownloadTriesNoMore() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// A one-slot array lets the handler, registered first, reach the task created after it.
		IDownloadTask[] task = new IDownloadTask[1];
		server.createContext("/busy", exchange -> {
			tries.incrementAndGet();
			// The task is stopped from inside its own request, before the 503 reaches it.
			task[0].stop();
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		task[0] = task("/busy");
		task[0].start();
		assertEquals(DownloadTaskStatus.Stopped, statuses.poll(20, TimeUnit.SECONDS));
		assertEquals(DownloadTaskStatus.Stopped, statuses.poll(20, TimeUnit.SECONDS)); // the task's own end
		// Only one request reached the handler, so stopping the task kept the 503 from being
		// retried.
		assertEquals(1, tries.get());
	}
}
