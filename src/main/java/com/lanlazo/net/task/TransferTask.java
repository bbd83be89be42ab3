/*
 * Runs a file transfer task over two sessions built from the same request key, with subclasses
 * supplying how sessions are registered, synced and how each file is queued and completed. run()
 * prepares both sessions, then either syncs them (hybrid mode off mobile networks) or drives the
 * secondary through runWithRetry, which repeats runSession until the server state leaves
 * "transfer" or retries run out. runSession asks the server for a mode and file list, then
 * transferAll queues every unfinished file on the session's BatchTransfer worker.
 * SessionProgressListener maps worker callbacks back to TransferFile entries through urlIndexMap
 * and posts progress messages, and finish and notifyResult turn the final state into result codes
 * and analytics events.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import com.lanlazo.api.client.TransferSession;
import com.lanlazo.api.client.TransferSession.ConnectionMode;
import com.lanlazo.http.AbstractTransfer;
import com.lanlazo.http.AbstractTransfer.ProgressState;
import com.lanlazo.http.BatchTransfer;
import com.lanlazo.net.task.http.HttpListener;

public abstract class TransferTask extends BaseTask {
	protected TransferMode transferMode = TransferMode.DIRECT;
	private boolean resumeEnabled;
	private TransferSession primarySession;
	private TransferSession secondarySession;

	private String networkType;

	protected TransferFile[] files;
	protected final Map<URL, Integer> urlIndexMap = new HashMap<URL, Integer>();
	protected String requestKey;
	protected String deviceName;
	protected String serverAddress;
	protected long sessionId;
	private AtomicBoolean networkAvailable = new AtomicBoolean(true);

	public TransferTask(Context context) {
		super(context);
	}

	/**
	 * Result 2 reports an error by its state name; result 1 builds one analytics event with file
	 * count, total size, an extension histogram, speed, connection mode and network type, taking
	 * the session from the primary if it has a worker and the secondary otherwise.
	 */
	@Override
	protected void notifyResult(int notifyId, int result) {
		String taskType = getTaskName();
		Map<String, String> fields = new HashMap<String, String>();

		if (notifyId == 2) {
			String resultStr = describeState(result);
			logEvent(taskType, "task_error", resultStr.toLowerCase());

			fields.put("error", resultStr.toLowerCase());
			sendEvent(taskType, fields);
		} else if (notifyId == 1) {

			String prefix = "transfer_";

			switch (result) {
			case 257:
				prefix += "success";
				fields.put("result", "success");
				break;
			case 259:
				prefix += "fail";
				fields.put("result", "fail");
				break;
			case 258:
				prefix += "cancel";
				fields.put("result", "cancel");
				break;
			default:
				// other results are logged under the success prefix without a result field
				prefix += "success";
				break;
			}

			// The event itself is sent only when a session was found, although the per-field
			// logEvent calls above and below still run.
			TransferSession session = null;
			if (primarySession != null && primarySession.worker != null) {
				session = primarySession;
			} else if (secondarySession != null && secondarySession.worker != null) {
				session = secondarySession;
			}

			if (files != null) {
				logEvent(taskType, prefix, "transfer_file_number", files.length);
				fields.put("number", Integer.toString(files.length));
			}

			if (files != null) {
				long taskSize = 0L;
				long taskTransferred = 0L;
				Map<String, Integer> typeMap = new HashMap<String, Integer>();
				for (TransferFile file : files) {
					taskSize += file.getSize();

					// Names with no dot or only a leading dot count under the empty extension, so
					// "a.JPG", "b.jpg" and ".hidden" give "jpg:2,:1" in the type field.
					String extension = "";
					int dotIndex = file.getName().lastIndexOf('.');
					if (dotIndex > 0) {
						extension = file.getName().substring(dotIndex + 1).toLowerCase(Locale.getDefault());
					}
					if (typeMap.containsKey(extension)) {
						typeMap.put(extension, typeMap.get(extension) + 1);
					} else {
						typeMap.put(extension, 1);
					}

				}
				logEvent(taskType, prefix, "transfer_file_size", taskSize);
				fields.put("size", Long.toString(taskSize));
				fields.put("size_readable", formatBytes(taskSize));
				fields.put("size_round", roundBytes(taskSize));

				String typeValue = "";
				for (Map.Entry<String, Integer> entry : typeMap.entrySet()) {
					logEvent(taskType, prefix, "transfer_file_type_" + entry.getKey(), entry.getValue().intValue());
					if (!typeValue.isEmpty()) {
						typeValue += ",";
					}
					typeValue += entry.getKey() + ":" + entry.getValue();
				}
				fields.put("type", typeValue);

				if (session != null && session.elapsedTime > 0) {
					for (TransferFile file : files) {
						taskTransferred += file.getTransferred();
					}
					long elapsedTime = session.elapsedTime;
					// Elapsed time is in milliseconds, so 5,000,000 bytes moved in 2,000 ms gives
					// 2,500,000 bytes per second.
					long speed = taskTransferred * 1000L / elapsedTime;
					logEvent(taskType, prefix, "transfer_file_speed", speed);
					fields.put("speed", Long.toString(speed));
					fields.put("speed_readable", formatBytes(speed) + "/s");
					fields.put("speed_round", roundBytes(speed));
				}
			}

			if (session != null) {
				switch (session.connectionMode) {
				case ConnectionMode.PASSIVE:
					logEvent(taskType, prefix, "transfer_mode_passive");
					fields.put("mode", "passive");
					break;
				case ConnectionMode.DEFAULT:
					logEvent(taskType, prefix, "transfer_mode_active");
					fields.put("mode", "active");
					break;
				case ConnectionMode.SERVER_IP:
					logEvent(taskType, prefix, "transfer_mode_server");
					fields.put("mode", "server");
					break;
				default:
					break;
				}
			}

			if (networkType != null) {
				logEvent(taskType, prefix, "transfer_network_" + networkType);
				fields.put("network", networkType);
			}

			if (session != null) {
				sendEvent(taskType, fields);
			}
		}
	}

	/**
	 * Picks the 1024-based unit from the base-1024 logarithm and rounds half up, e.g. 1536 gives
	 * group 1 and 1.5 + 0.5 truncated to 2, so "2 kB"; zero and negative give "0".
	 */
	private static String formatBytes(long bytes) {
		if (bytes <= 0) return "0";
		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
		return String.valueOf((int) (bytes / Math.pow(1024, digitGroups) + 0.5)) + " " + units[digitGroups];
	}

	/**
	 * Rounds to one significant decimal digit, e.g. 1536 gives power 3, 1.536 + 0.5 truncated to
	 * 2, then 2000.
	 */
	private static String roundBytes(long bytes) {
		if (bytes <= 0) return "0";
		int power = (int) Math.log10(bytes);
		double base = Math.pow(10, power);
		return String.valueOf((long) (bytes / base + 0.5) * (long) base);
	}

	@Override
	protected void onMessage(int id, int state, Object obj) {
		super.onMessage(id, state, obj);
	}

	@Override
	public void setOption(int kind, Object value) {
		super.setOption(kind, value);
		// Option 257 sets resumeEnabled, which prepareSessions copies into each session's
		// parallelTransfer, so it takes effect only if set before run.
		if (kind == 257) {
			resumeEnabled = (Boolean) value;
		}
	}

	@Override
	public void setOptions(ApiTask.ApiListener callback) {
		super.setOptions(callback);
		if (callback instanceof TransferCallback) {
			resumeEnabled = ((TransferCallback) callback).isResumeEnabled();
		}
	}

	@Override
	protected void doWork() throws ApiTask.ApiException, IOException, JSONException {
		transfer();
	}

	@Override
	public String describeState(int state) {
		switch (state) {
		case 100:
			return "TRANSFERRING";
		case 522:
			return "ERROR_FILE_NETWORK";
		case 523:
			return "ERROR_FILE_WRONG_PROTOCOL";
		case 524:
			return "ERROR_FILE_BY_PEER";
		case 25601:
			return "TRANSFERRING_ACTIVE";
		case 25602:
			return "TRANSFERRING_PASSIVE";
		case 25603:
			return "TRANSFERRING_SERVER";
		case 25604:
			return "TRANSFERRING_START_NEW_FILE";
		case 25605:
			return "TRANSFERRING_END_FILE";
		case 25606:
			return "TRANSFERRING_RESUME";
		case 25607:
			return "TRANSFERRING_PAUSE";
		case 2570:
			return "PREPARING_REQUEST_KEY";
		case 2571:
			return "PREPARING_UPDATED_KEY";
		case 2572:
			return "PREPARING_REQUEST_MODE";
		case 2573:
			return "PREPARING_UPDATED_MODE";
		case 2574:
			return "PREPARING_UPDATED_FILE_LIST";
		case 2575:
			return "PREPARING_WAIT_NETWORK";

		default:
			return super.describeState(state);
		}
	}

	@Override
	public String describeError(int errorCode) {
		switch (errorCode) {
		case 522:
			return "SERVER_FILE_ERROR";
		case 523:
			return "PROTOCOL_ERROR";
		case 524:
			return "USER_CANCELED";
		default:
			return super.describeError(errorCode);
		}
	}

	@Override
	public Object getValue(int type) {
		switch (type) {
		case 256:
			return requestKey;
		case 257:
			// Returns an empty array rather than null while no file list has been received.
			return files != null ? files : new TransferFile[0];
		case 258:
			// The device name falls back to the peer id of the primary session, then the
			// secondary.
			if (deviceName != null) {
				return deviceName;
			} else if (primarySession != null && primarySession.peerDeviceId != null) {
				return primarySession.peerDeviceId;
			} else if (secondarySession != null && secondarySession.peerDeviceId != null) {
				return secondarySession.peerDeviceId;
			} else {
				return null;
			}
		case 260:
			return transferMode;
		case 259:
			return sessionId;
		default:
			return super.getValue(type);
		}
	}

	/**
	 * False while no file list exists; otherwise every file must be both marked done and pass
	 * checkDone.
	 */
	protected final boolean allFilesComplete() {
		if (files == null) {
			return false;
		}
		synchronized (files) {
			for (TransferFile fileInfo : files) {
				if (!fileInfo.isComplete()) return false;
			}
		}
		return true;
	}

	/**
	 * Throws any Throwable, checked or not, through the generic cast so runSession can rethrow
	 * without declaring exceptions.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ne) throws T {
		throw (T) ne;
	}

	/**
	 * Polls for up to 1800 one-second rounds, about 30 minutes, rechecking connectivity every
	 * tenth round and posting the wait state only once, on the first round without a network;
	 * cancellation or interruption ends the wait early.
	 */
	protected void waitForNetwork() {
		for (int i = 0; i < 30 * 60; i++) {
			if (i % 10 == 0) {
				ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
				if (netInfo != null) {
					networkAvailable.set(true);
				} else {
					networkAvailable.set(false);
				}
			}
			if (cancelled.get() || networkAvailable.get()) {
				break;
			} else {
				if (i == 0) {
					sendMessage(10, 2575);
				}
				try {
					Thread.sleep(1 * 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	protected abstract void transfer() throws ApiTask.ApiException, IOException, JSONException;

	/**
	 * Up to 10 attempts with a 3-second delay between failures; a session whose state is still
	 * "transfer" after a run is run again.
	 */
	protected boolean runWithRetry(TransferSession session) {
		String stateValue = null;
		int failCount = 1;
		while (!cancelled.get()) {
			try {
				// runSession() may throw ApiException without declaring it
				if (false) {
					throw (ApiTask.ApiException) null;
				}
				runSession(session);

				stateValue = session.state;
				if ("transfer".equals(stateValue)) {
					continue;
				}

			} catch (ApiTask.ApiException e) {
				e.printStackTrace();

				// On cancel or abort the server is told "cancel", with a cause only for a user
				// cancel, and failures of that call are swallowed so the loop still ends.
				if (cancelled.get() || session.aborted) {
					try {
						if (cancelled.get()) {
							session.setStateWithCause("cancel", "USER_CANCELED");
						} else {
							session.setState("cancel");
						}
					} catch (Exception exCancel) {
						// ignored
					}
					break;
				}
				// noRetry or the tenth failure posts the error code, reports "fail" to the server
				// and stops.
				if (failCount >= 10 || session.noRetry) {
					sendMessage(2, e.code);
					try {
						session.updateState("fail", describeError(e.code), HttpListener.create(getContext()));
					} catch (Exception exFail) {
						// ignored
					}
					break;
				}

				delay(3);
				failCount++;
				continue;
			}
			break;
		}
		// True only when the last state read from a successful run was "complete"; a failed or
		// cancelled run leaves stateValue as it was.
		return "complete".equals(stateValue);
	}

	/**
	 * Two phases: finishSession reports the wanted state and may refresh the file list, then, only
	 * while the server state is "transfer", the files are sent. Errors become ApiException codes,
	 * and the outer catch rethrows everything unchecked.
	 */
	protected void runSession(TransferSession session) {
		try {
			// Prepare : request mode, register file list
			HttpListener httpListener;
			String transferResult;
			waitForNetwork();
			try {
				sendMessage(10, 2572);
				httpListener = HttpListener.create(getContext());
				networkType = httpListener.networkType;
				// Cancel wins over complete, and complete over transfer, so the server learns the
				// local state before any data moves.
				String requestedState = cancelled.get() || session.aborted ? "cancel" : (allFilesComplete() ? "complete" : "transfer");
				boolean filesUpdated = finishSession(session, requestedState, httpListener);
				sendMessage(10, 2573);
				if (filesUpdated) {
					onMessage(10, 2574, files);
				}
			} catch (IOException e) {
				throw new ApiTask.ApiException(ERROR_SERVER_NETWORK, e.getMessage());
			} catch (JSONException e) {
				throw new ApiTask.ApiException(ERROR_SERVER_WRONG_PROTOCOL, e.getMessage());
			} catch (ApiTask.ApiException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ApiTask.ApiException(0, e.getMessage());
			}
			transferResult = session.state;
			if ("complete".equals(transferResult)) {
				return;
			} else if (!"transfer".equals(transferResult)) {
				return;
			}
			if (files == null) {
				throw new ApiTask.ApiException(ERROR_SERVER_WRONG_PROTOCOL, null);
			}
			// While a direct session transfers, the other session is capped at 50 × 1024 bytes per
			// second, and the finally block lifts the cap even on failure.
			if (session.direct) {
				secondarySession.setSpeedLimit(50 * 1024);
			}
			try {
				transferAll(session);
			} catch (MalformedURLException e) {
				throw new ApiTask.ApiException(523, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new ApiTask.ApiException(522, e.getMessage());
			} catch (ApiTask.ApiException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ApiTask.ApiException(0, e.getMessage());
			} finally {
				if (session.direct) {
					secondarySession.setSpeedLimit(0);
				}
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	protected abstract boolean finishSession(TransferSession session, String state, HttpListener httpListener)
			throws ApiTask.ApiException, IOException, JSONException;

	protected abstract boolean syncSessions(TransferSession primarySession, TransferSession secondarySession);

	/**
	 * Queues each file not yet fully sent on the session's worker and then runs them all at once,
	 * in parallel only when the session allows it.
	 */
	protected void transferAll(TransferSession session) throws ApiTask.ApiException, IOException {
		TransferSession.FileEntry fileEntry;
		URL url = null;
		BatchTransfer worker = session.worker;
		worker.setListener(new SessionProgressListener(session));
		try {
			for (int index = 0; index < files.length; index++) {
				if (cancelled.get()) break;
				TransferFile file = files[index];
				final boolean transferred;

				// A file counts as sent when the recorded byte count equals the size the session
				// holds for it; out-of-range indexes count as unsent.
				if (session.sentBytes != null && index < session.sentBytes.length
						&& session.files != null && index < session.files.length) {
					transferred = session.sentBytes[index] == session.files[index].size;
				} else {
					transferred = false;
				}

				if (transferred && file.done) {
					// already sent completely
					continue;
				}
				fileEntry = session.getFile(index);
				url = new URL(fileEntry.url);
				// The listener finds the file again by this URL, so the mapping must exist before
				// the worker runs.
				urlIndexMap.put(url, index);

				// Resumes from the offset the server reports, with negative values treated as 0.
				transferFile(worker, url, file, Math.max(fileEntry.sent, 0L));
			}
			worker.execute(session.parallelTransfer ? session.parallelNumber : 1);
		} catch (ConnectException e) {
			// In default mode the failing host and port go on the session's blacklist, using the
			// scheme's default port when the URL has none.
			if (session.connectionMode == ConnectionMode.DEFAULT) {
				int port = url.getPort();
				if (port < 0) port = url.getDefaultPort();
				session.blackList.add(url.getHost() + ":" + port);
			}
			throw e;
		}
	}

	protected abstract void transferFile(AbstractTransfer worker, URL url, TransferFile file, long offset) throws IOException;

	protected abstract void completeFile(TransferFile fileInfo) throws FileNotFoundException;

	/**
	 * Maps the final state to a result: cancelled task or "cancel" gives 258, "complete" gives
	 * 257, and null, "fail" or anything else gives 259.
	 */
	void finish(String stateValue) {
		if (cancelled.get()) {
			sendMessage(1, 258);
		} else if (stateValue != null && !stateValue.equals("fail")) {
			if (stateValue.equals("complete")) {
				sendMessage(1, 257);
			} else if (stateValue.equals("cancel")) {
				sendMessage(1, 258);
			} else {
				sendMessage(1, 259);
			}
		} else {
			sendMessage(1, 259);
		}
	}

	/**
	 * Sessions are aborted on a new thread so onStop returns without waiting on those calls.
	 */
	@Override
	public void onStop() {
		super.onStop();
		final Runnable r = new Runnable() {
			public void run() {
				if (primarySession != null) primarySession.abort();
				if (secondarySession != null) secondarySession.abort();
			}
		};
		(new Thread(r)).start();
	}

	@Override
	public void run() {
		primarySession = null;
		secondarySession = null;
		try {
			// prepareSessions() may throw ApiException without declaring it
			if (false) {
				throw (ApiTask.ApiException) null;
			}
			prepareSessions();
		} catch (ApiTask.ApiException e) {
			if (cancelled.get()) {
				sendMessage(1, 258);
			} else {
				sendMessage(2, e.code);
				sendMessage(1, 259);
			}
		}
		// A failed preparation that created no sessions has already reported its result, so the
		// task ends here.
		if (primarySession == null && secondarySession == null) {
			return;
		}

		TransferSession lastSession = primarySession;

		HttpListener httpListener = HttpListener.create(getContext());

		// Hybrid mode syncs both sessions unless the network is mobile; the primary's state is
		// used only if it has a worker and reached "complete".
		if (transferMode == TransferMode.HYBRID && !"mobile".equals(httpListener.networkType)) {
			syncSessions(secondarySession, primarySession);
			if (primarySession.worker != null && "complete".equals(primarySession.state)) {
				lastSession = primarySession;
			} else {
				if (secondarySession.failed) {
					sendMessage(2, 524);
				}
				lastSession = secondarySession;
			}
		} else {
			runWithRetry(secondarySession);
			if (secondarySession.failed) {
				sendMessage(2, 524);
			}
			lastSession = secondarySession;
		}

		finish(lastSession.state);
	}

	protected TransferSession createSession(String key) {
		return new TransferSession(context, key);
	}

	/**
	 * Builds two sessions sharing the request key, marks the first as direct and gives both the
	 * task start time, API key, their own credential copy and the resume setting.
	 */
	@Override
	protected void prepareSessions() {
		TransferSession[] sessions;
		waitForNetwork();
		sendMessage(10, 2570);
		super.prepareSessions();

		primarySession = createSession(requestKey);
		primarySession.direct = true;
		secondarySession = createSession(requestKey);
		sessions = new TransferSession[] { primarySession, secondarySession };

		for (TransferSession session : sessions) {
			session.taskTime = startTime;
			session.apiKey = getApiKey();
			session.setCredentials(new Credentials(credentials.getDeviceId(), credentials.getPassword()));
			session.parallelTransfer = resumeEnabled;
			if (serverAddress != null) {
				session.setServerUrl(serverAddress);
			}
		}

		if (requestKey != null) {
			onMessage(10, 2571, requestKey);
		}

	}

	/**
	 * Translates worker progress into TransferFile updates and throttled UI messages for one
	 * session.
	 */
	protected class SessionProgressListener implements AbstractTransfer.ProgressListener {
		private long lastUpdateTime = 0L;
		private TransferSession session;

		protected SessionProgressListener(TransferSession session) {
			this.session = session;
		}

		@Override
		public void onProgress(URL url, Uri tempFile, long transferred, long file_size, int state) throws FileNotFoundException {
			Integer i;
			TransferFile file;

			// Callbacks for URLs never registered in transferAll are ignored.
			synchronized (urlIndexMap) {
				i = urlIndexMap.get(url);
			}

			if (i == null) return;
			file = files[i];
			if (file == null) return;
			// A size still unknown is filled in from the first callback that reports one.
			if (file.getSize() < 0L && file_size >= 0L) file.size = file_size;
			file.addProgress(transferred);

			// Recording the bytes here lets a later transferAll skip files already fully sent.
			if (session.sentBytes != null && i < session.sentBytes.length) {
				session.sentBytes[i] = transferred;
			}

			// Once a file is done, later callbacks only update counters; completeFile therefore
			// runs at most once per file.
			if (file.done) return;

			if (state == ProgressState.FINISH) {
				if (file.checkDone()) {
					file.done = true;
					completeFile(file);
				}
			}

			// START yields 25606 for a restarted file and 25604 for a new one; FINISH yields 25605
			// when done and 25607 otherwise; other progress reports the connection mode.
			int type = 0;

			if (state == ProgressState.START) {
				type = file.started ? 25606 : 25604;
			} else if (state == ProgressState.FINISH) {
				type = file.done ? 25605 : 25607;
			} else if (session.connectionMode == ConnectionMode.DEFAULT) {
				type = 25601;
			} else if (session.connectionMode == ConnectionMode.PASSIVE) {
				type = 25602;
			} else {
				type = 25603;
			}
			if (state == ProgressState.START) {
				file.started = true;
			}

			final long currTime = System.currentTimeMillis();

			// Files of unknown size never post UI messages, and plain progress posts at most once
			// per 100 ms and not after cancellation.
			boolean dontUpdateUI = (file.getSize() == -1);
			if (state == ProgressState.PROGRESS) {
				if (isCancelled() || (currTime - lastUpdateTime) < 100L) {
					dontUpdateUI = true;
				}
			}

			if ((!dontUpdateUI) && !file.isPaused()) {
				onMessage(100, type, file);
				lastUpdateTime = currTime;
			}
		}
	}

	public enum TransferMode {
		DIRECT, UPLOAD, HYBRID
	}

	public static interface TransferCallback extends ApiListener {
		public boolean isResumeEnabled();

	}

	/**
	 * Per-file progress record; transferred only grows, and synchronized methods guard it against
	 * callbacks from worker threads.
	 */
	public class TransferFile {
		long size;
		long time;
		boolean started;
		boolean done;
		private Uri uri;
		private String name;
		private long transferred;

		TransferFile(Context context, Uri uri, String name, long transferred, long size, long time) {
			init(context, uri, name, transferred, size, time);
		}

		final synchronized void addProgress(long progress) {
			if (isPaused()) {
				return;
			}
			transferred = Math.max(transferred, progress);
		}

		/**
		 * Keeps the larger of the old and new transferred values, so re-initialising never moves
		 * progress backwards.
		 */
		synchronized void init(Context context, Uri uri, String name, long transferred, long size, long time) {
			this.uri = uri;
			this.name = name;
			this.transferred = Math.max(this.transferred, transferred);
			this.size = size;
			this.time = time;
		}

		public boolean isPaused() {
			return false;
		}

		Uri getTempFile() {
			throw new IllegalStateException("Temp file path is not resolved.");
		}

		public Uri getUri() {
			return uri;
		}

		public String getName() {
			return name;
		}

		public synchronized long getTransferred() {
			return transferred >= 0L ? transferred : 0L;
		}

		public long getSize() {
			return size;
		}

		public boolean isComplete() {
			return (done && checkDone());
		}

		/**
		 * Done when a known size is reached, when an unknown size (-1) has any bytes, or when
		 * paused.
		 */
		final synchronized boolean checkDone() {
			return (size != -1L && transferred >= size) || (size == -1L && transferred > 0L) || isPaused();
		}
	}
}
