/*
 * Base for transfer workers: it holds the context, progress listener, speed limit and cancel flag,
 * and provides copy loops that move bytes between a content URI and a stream. copyStreamToUri and
 * copyUriToStream report START, then PROGRESS after each buffer, then FINISH to the listener,
 * calling throttle after each buffer to hold the average rate under the limit. Subclasses
 * implement upload and download; the static helpers read and write HTTP date strings.
 */
package com.lanlazo.http;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import com.lanlazo.net.task.util.FileUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class AbstractTransfer {
	protected Context context;
	public interface ProgressListener {
		void onProgress(URL url, Uri uri, long currentBytes, long expectedBytes, int statusCode) throws FileNotFoundException;
	}

	protected ProgressListener listener;
	public final void setListener(ProgressListener l) {
		listener = l;
	}

	public AbstractTransfer(Context context) {
		this.context = context;
	}

	protected static long parseHttpDate(String date) {
		// zzz parses a zone name such as GMT; an unparsable string is printed and gives 0 instead
		// of throwing.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		try {
			return sdf.parse(date).getTime();
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}

	protected static String formatHttpDate(long date) {
	    // d prints the day without a leading zero and the zone is appended as text; e.g. 0 gives
	    // "Thu, 1 Jan 1970 00:00:00 GMT".
	    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return sdf.format(new Date(date)) + " GMT";
	}

	public void cancel() {
		// throttle stops waiting as soon as this is set.
		cancelled.set(true);
	}

	private long startTime;
	private long baseBytes;
	protected long speedLimit;

	public void setSpeedLimit(long bps) {
		speedLimit = bps;
	}

	// Sleeps in 100 ms steps (at most 100 times) while the average rate exceeds the speed limit
	private void throttle(long bytes) {
		// A limit of 0 disables throttling and clears the baseline, so a later limit measures from
		// its own first call.
		if(speedLimit == 0) {
			baseBytes = 0;
			return;
		}
		// The first call after a reset records the start time and byte count that later rates are
		// measured against.
		if(baseBytes == 0) {
			startTime = System.currentTimeMillis();
			baseBytes = bytes;
		}
		for(int i=0; i<100 && !cancelled.get(); ++i) {
			long elapsed = System.currentTimeMillis() - startTime;
			// Skips the check when no millisecond has passed, avoiding division by zero.
			if(elapsed == 0) break;
			// Whole bytes per millisecond times 1000, so the rate is truncated to a multiple of
			// 1000; e.g. 204800 bytes over 1000 ms gives 204000, which sleeps under a limit of
			// 100000.
			long bps = ((bytes - baseBytes) / elapsed) * 1000;
			if(bps > speedLimit) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				break;
			}
		}
	}

	public abstract void upload(Uri uri, long offset, long length, long modifiedTime, URL url) throws HttpResponseException;

	protected final long copyStreamToUri(URL url, InputStream is, Uri uri, long offset, long size) throws IOException {
		OutputStream os;
		if(uri != null) {
			// A missing file is created first; if that fails, nothing is copied.
			if(!FileUtils.exists(context, uri) && !FileUtils.createFile(context, uri)) {
				throw new IOException("Failed to create file");
			}
			// Read-write mode is used when resuming; the channel is positioned explicitly so
			// writing starts exactly at the offset.
			FileOutputStream fos = (FileOutputStream) context.getContentResolver().openOutputStream(uri, offset > 0? "rw" : "w");
			FileChannel channel = fos.getChannel();
			if(offset > 0) {
				channel.position(offset);
			}
			os = new BufferedOutputStream(Channels.newOutputStream(channel), 80 * 1024);
		} else {
			// No target: discard the data
			os = new OutputStream() {
				@Override
				public final void write(int oneByte) {
				}
			};
		}

		byte[] buffer = new byte[20 * 1024];
		int bytesRead;
		// Progress counts from the offset, so the listener sees the absolute position while the
		// return value is only what this call copied; e.g. offset 1000 and 500 bytes read report
		// 1500 and return 500.
		long downloaded = offset;
		if(listener != null) {
			listener.onProgress(url, uri, downloaded, size, ProgressState.START);
		}
		try {
			// size only goes to the listener; the loop runs until the stream ends, whatever size
			// says.
			while((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
				os.write(buffer, 0, bytesRead);
				downloaded += bytesRead;
				if(listener != null) listener.onProgress(url, uri, downloaded, size, ProgressState.PROGRESS);
				throttle(downloaded);
			}
		} finally {
			// The streams are closed first, so the file is whole when FINISH lets the listener
			// complete (rename) it. FINISH is reported even when the copy throws, so a listener
			// always sees a closing event after START; only a failed close skips it, as the file
			// may then lack its last bytes.
			try {
				os.close();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(listener != null) listener.onProgress(url, uri, downloaded, size, ProgressState.FINISH);
		}
		return downloaded - offset;
	}

	protected final long copyUriToStream(Uri uri, long offset, long expectedSize, URL url, OutputStream os) throws IOException {
		InputStream is = context.getContentResolver().openInputStream(uri);
		if(offset > 0) is.skip(offset);
		is = new BufferedInputStream(is, 80 * 1024);
		byte[] buffer = new byte[20 * 1024];
		// Progress here also starts at the offset, as in the download loop.
		long uploaded = offset;
		int bytesRead;
		if(listener != null) {
			listener.onProgress(url, uri, offset, expectedSize, ProgressState.START);
		}
		try {
			while((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
				os.write(buffer, 0, bytesRead);
				uploaded += bytesRead;
				if(listener != null) {
					listener.onProgress(url, uri, uploaded, expectedSize, ProgressState.PROGRESS);
				}
				throttle(uploaded);
			}
		} finally {
			// Unlike the download loop, FINISH is sent before the streams close; this method also
			// closes the caller's output stream and ignores close errors.
			if(listener != null) {
				listener.onProgress(url, uri, uploaded, expectedSize, ProgressState.FINISH);
			}
			try {
				is.close();
				os.close();
			} catch (IOException e) {}
		}
		return uploaded - offset;
	}

	public abstract void download(URL url, Uri uri, long size) throws IOException;

	/**
	 * An inner class, so it needs an enclosing transfer instance; its package-private constructors
	 * can only be called from this package. The message reads, for example, "response code: 404".
	 */
	public final class HttpResponseException extends IOException {
		private int statusCode;
		public URL url;

		HttpResponseException(int statusCode) {
			super("response code: " + String.valueOf(statusCode));
			this.statusCode = statusCode;
		}

		HttpResponseException(int statusCode, URL url) {
			this(statusCode);
			this.url = url;
		}
	}

	public static final class ProgressState {
		public final static int START = 1;
		public final static int PROGRESS = 2;
		public final static int FINISH = 3;
		private final static int[] VALUES = {START, PROGRESS, FINISH};

		protected ProgressState() {
		}
	}

	/**
	 * Starts false; an AtomicBoolean so a cancel from another thread is seen by the throttle loop.
	 */
	protected AtomicBoolean cancelled = new AtomicBoolean();
}
