package com.velrario.android.control.paging.worker;

import android.os.Handler;
import android.os.Looper;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.app.x32q.data.network.INetworkSync;
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole;
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo;
import com.velrario.android.control.app.x32q.data.network.console.factory.VelrarioConsoleFactory;
import com.velrario.android.control.app.x32q.service.MXQService;
import com.velrario.android.control.app.x32q.service.MXQServiceConnection;
import com.velrario.android.control.connectivity.ConnectionStatus;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.paging.monitor.base.MonitorTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the connection to the console at the ConnectionManager's address while monitor tasks run
 * (not in demo mode): asks it for /xinfo, starts the service's session with its console model
 * through the app's service connection,
 * reports the connection status and connects again when the console answers again after a loss.
 */
public class ConsoleConnector {

	private static final int[] PORTS = {10023, 10024};

	private final CopyOnWriteArrayList<MonitorTask> tasks = new CopyOnWriteArrayList<MonitorTask>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean busy = false;
	private volatile int session = 0;
	private MXQServiceConnection connection;

	public boolean isBusy() {
		return busy;
	}

	public void start(MonitorTask task) {
		if (task != null) {
			tasks.addIfAbsent(task);
			connectIfNeeded();
		}
	}

	public void stop(MonitorTask task) {
		if (task != null) {
			tasks.remove(task);
		}
	}

	/** Runs the task with the values on the UI thread. */
	public void post(final MonitorTask task, final Object... values) {
		if (task == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!task.isCancelled()) {
					task.run(values);
				}
			}
		});
	}

	public void reconnect() {
		reset();
	}

	/** Ends the current session and connects again when that is wanted. */
	public void reset() {
		disconnect();
		connectIfNeeded();
	}

	public void disconnect() {
		session++;
		MXQService service = serviceConnection().getService().getValue();
		if (service != null) {
			service.stopSession();
		}
		ConnectionManager.getInstance().getConsole().setStatus(ConnectionStatus.DISCONNECTED);
	}

	private synchronized void connectIfNeeded() {
		ConnectionManager manager = ConnectionManager.getInstance();
		ConnectionStatus status = manager.getConsole().getStatus();
		if (busy || manager.isDemoMode() || tasks.isEmpty()
				|| status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING) {
			return;
		}
		busy = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}, "connect").start();
	}

	public void connect() {
		final ConnectionManager manager = ConnectionManager.getInstance();
		final int mySession = ++session;
		try {
			manager.setStatus(ConnectionStatus.CONNECTING);
			ConsoleInfo info = null;
			try {
				info = probe(manager.getConsole().getAddress());
			}
			catch (IOException e) {
				// not reachable: disconnected below
			}
			if (info == null || manager.isDemoMode() || mySession != session) {
				manager.setStatus(ConnectionStatus.DISCONNECTED);
				return;
			}
			manager.getConsole().setInfo(info);
			VelrarioConsoleFactory factory = new VelrarioConsoleFactory();
			BaseConsole model = factory.getConsole(info.getModel(), String.valueOf(info.getVersion()));
			if (model == null) {
				model = factory.getLatestConsole(info.getModel());
			}
			final MXQServiceConnection connection = serviceConnection();
			connection.createConsole(info, model, 0, new INetworkSync() {
				@Override
				public void complete() {
					if (mySession == session) {
						connection.registerEvents();
						manager.setStatus(ConnectionStatus.CONNECTED);
						watch(connection.getService().getValue(), mySession);
					}
				}

				@Override
				public void progressChanged(int percent) {
				}

				@Override
				public void error(String message) {
					manager.setStatus(ConnectionStatus.DISCONNECTED);
				}
			});
		}
		finally {
			busy = false;
		}
	}

	/** The app's connection to MXQService, which binds the service when first used. */
	private synchronized MXQServiceConnection serviceConnection() {
		if (connection == null) {
			connection = new MXQServiceConnection(ControlApplication.getAppContext());
		}
		return connection;
	}

	/** Reports a timeout of the session as a lost connection and connects again once it is over. */
	private void watch(final MXQService service, final int mySession) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectionManager manager = ConnectionManager.getInstance();
				boolean lost = false;
				while (mySession == session) {
					boolean timeout = service.getNetworkStatus().getValue() == MXQService.NetworkStatus.TIMEOUT;
					if (timeout && !lost) {
						lost = true;
						manager.setStatus(ConnectionStatus.DISCONNECTED);
					}
					else if (!timeout && lost) {
						reset();
						return;
					}
					try {
						Thread.sleep(250);
					}
					catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "watch").start();
	}

	/**
	 * The console's answer to /xinfo on the X32 port, then the X-Air one; null when none answers
	 * within a second. A failure to send is thrown.
	 */
	public static ConsoleInfo probe(InetAddress address) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			return probe(socket, address);
		}
	}

	/** The probe through the given socket. */
	public static ConsoleInfo probe(DatagramSocket socket, InetAddress address) throws IOException {
		if (address == null) {
			return null;
		}
		byte[] request = "/xinfo".getBytes(StandardCharsets.US_ASCII);
		socket.setSoTimeout(1000);
		for (int port : PORTS) {
			socket.send(new DatagramPacket(request, request.length, address, port));
			DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
			try {
				socket.receive(reply);
			}
			catch (SocketTimeoutException e) {
				// no answer on this port: try the next one
				continue;
			}
			List<String> pieces = new ArrayList<String>();
			for (String piece : new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII).split("\u0000")) {
				if (!piece.trim().isEmpty()) {
					pieces.add(piece);
				}
			}
			if (pieces.size() >= 6 && pieces.get(0).equals("/xinfo")) {
				return new ConsoleInfo(null, pieces.get(3), pieces.get(4), pieces.get(5), address, port);
			}
		}
		return null;
	}
}
