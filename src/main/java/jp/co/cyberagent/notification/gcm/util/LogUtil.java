/*
 * Mirrors messages to Android logcat at the chosen level, prefixing each with the calling thread's
 * id, and can also queue them for a single background consumer that appends them to size-rotated
 * daily text files on external storage. The threshold comes from IS_DEBUG in the notification
 * resource bundle: DEBUG when true, otherwise INFO. File output depends on SD_ENABLE, which is
 * false as declared, so put queues nothing and no consumer task is started.
 */
package jp.co.cyberagent.notification.gcm.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class LogUtil {

	/**
	 * One mebibyte (1,048,576 bytes); a log file larger than this makes the writer move on to the
	 * next suffix.
	 */
	private static final long LOGROTATE_SIZE = 1 * 1024 * 1024;
	private static final String LOGDIR = Environment.getExternalStorageDirectory()
			.getPath() + "/";
	private static final SafeDateFormat DATEFORMAT_FILE = new SafeDateFormat("yyyyMMdd");

	private static final SafeDateFormat DATEFORMAT_LOG = new SafeDateFormat(
			"yyyy/MM/dd HH:mm:ss.SSS");

	private static boolean SD_ENABLE = false;

	/**
	 * Declared before IS_DEBUG because static initializers run in text order; if the notification
	 * bundle cannot be found, getBundle throws and LogUtil fails to initialize.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle
			.getBundle("notification");

	public static final boolean IS_DEBUG = Boolean.parseBoolean(getPropertyStringOrConst(
			resourceBundle,
			"IS_DEBUG",
			"false"));

	private static int LOG_LEVEL = IS_DEBUG ? Log.DEBUG : Log.INFO;
	private static final BlockingQueue<LogMessage> blockingQueue = new LinkedBlockingQueue<LogMessage>();
	private static ExecutorService executor;

	static {

		// Read once at class load, so the consumer task exists only if SD_ENABLE is true at that
		// moment.
		if (SD_ENABLE) {
			executor = Executors.newSingleThreadExecutor();
			Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "LogWrite");
				}
			});
			Runnable task = new LogWriteConsumerTask();
			executor.submit(task);
		} else {
			executor = null;
		}

	}

	public static void e(String tag, String msg) {
		// Android's levels rise from VERBOSE (2) to ERROR (6), so a message passes when LOG_LEVEL
		// is at or below its level; with INFO (4), d and v calls are dropped.
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + msg);

			put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
		}
	}

	public static void e(String tag, String msg, Throwable e) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + msg, e);

			put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + msg,
					e.getStackTrace());
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
			put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
		}
	}

	public static void w(String tag, String msg, Throwable e) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + msg, e);
			put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + msg,
					e.getStackTrace());
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
			put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
		}
	}

	public static void i(String tag, String msg, Throwable e) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + msg, e);
			put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + msg,
					e.getStackTrace());
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
			put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
		}
	}

	public static void d(String tag, String msg, Throwable e) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(tag, msg, e);
			put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + msg,
					e.getStackTrace());
		}
	}

	public static void v(String tag, String msg) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
			put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
		}
	}

	public static void v(String tag, String msg, Throwable e) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + msg, e);
			put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + msg,
					e.getStackTrace());
		}
	}

	public static int getLogLevel() {
		return LOG_LEVEL;
	}

	private static void put(int logLevel, String tag, String msg) {
		put(logLevel, tag, msg, null);
	}

	private static void put(int logLevel, String tag, String msg, StackTraceElement[] stackTrace) {
		if (SD_ENABLE) {
			LogMessage logMessage = new LogMessage(logLevel, tag, msg, stackTrace);
			// The queue is unbounded, so add does not block the logging thread; the consumer
			// writes messages in the order they were queued.
			blockingQueue.add(logMessage);
		}
	}

	static class LogWriteConsumerTask implements Runnable {
		private final String TAG = LogWriteConsumerTask.class.getSimpleName();

		@Override
		public void run() {

			while (true) {
				try {
					// take blocks until a message arrives; an interrupt ends the thread, while any
					// other failure for one message is logged at debug level and the loop moves
					// on.
					executeMain(blockingQueue.take());
					continue;

				} catch (InterruptedException e) {
					if (LOG_LEVEL <= Log.DEBUG) {
						Log.d(TAG, "--- キューの情報を元にして、実際にイベント通知を行うタスクの処理中に割り込みが"
							+ "発生したのでスレッドを停止します。");
					}
					return;
				} catch (Throwable e) {
					// キューの情報を消化中に例外が発生しても無視して次のメッセージの処理に進む
					if (LOG_LEVEL <= Log.DEBUG) {
						Log.d(TAG, "*** キューの情報を元にして、実際にイベント通知を行うタスクの処理中に例外が"
							+ "発生しました", e);
					}
				}
			}
		}

		private void executeMain(LogMessage logMessage) throws Exception {
			String level = "D";

			BufferedWriter bw = null;
			if (logMessage.logLevel == Log.ERROR) {
				level = "E";
			} else if (logMessage.logLevel == Log.WARN) {
				level = "W";
			} else if (logMessage.logLevel == Log.INFO) {
				level = "I";
			} else if (logMessage.logLevel == Log.DEBUG) {
				level = "D";
			} else if (logMessage.logLevel == Log.VERBOSE) {
				level = "V";
			}

			// The file date and the timestamp come from when the consumer writes, not from when
			// the caller logged.
			Calendar c = Calendar.getInstance();

			// Prefixes the file name and line of the second stack frame of the throwable that was
			// passed in.
			if (logMessage.ste != null) {
				logMessage.msg = logMessage.ste[1].getFileName()
					+ ":" + logMessage.ste[1].getLineNumber()
					+ "\t" + logMessage.msg;
			}

			try {
				FileUtil.forceMkdir(new File(LOGDIR));

				File f;
				int sufix = 1;
				String fileName = ("log_" + DATEFORMAT_FILE.format(c.getTime()));

				// Picks log_<date>_<pid>_<n>.txt, starting at n = 1 and moving on while the file
				// exists and exceeds LOGROTATE_SIZE; e.g. with _1 at 1.5 MiB and _2 absent,
				// writing goes to _2.
				do {
					f = new File(LOGDIR + fileName + "_" + android.os.Process.myPid()
						+ "_" + sufix + ".txt");
					if (!f.exists()) {
						break;
					} else if (LOGROTATE_SIZE < f.length()) {
						sufix++;
					} else {
						break;
					}
				} while (true);

				// Opened in append mode and closed in finally for each message, which flushes the
				// single UTF-8 line of timestamp, level and message separated by tabs; write
				// failures go to logcat under the message's tag.
				FileOutputStream fop = new FileOutputStream(f, true);
				bw = new BufferedWriter(new OutputStreamWriter(fop, "UTF-8"));

				bw.append(DATEFORMAT_LOG.format(c.getTime()) + "\t" + level
					+ "\t" + logMessage.msg + "\n");

			} catch (Exception e) {
				Log.d(logMessage.tag, logMessage.msg, e);
			} finally {
				IOUtil.closeQuietly(bw);
			}
		}

	}

	/**
	 * msg is left mutable because the writer prepends the source location before writing.
	 */
	static class LogMessage implements Serializable {
		public int logLevel;
		public String tag;
		public String msg;
		public StackTraceElement[] ste;

		public LogMessage(int logLevel, String tag, String msg,
				StackTraceElement[] stackTrace) {
			this.logLevel = logLevel;
			this.tag = tag;

			this.msg = msg;

			this.ste = stackTrace;
		}
	}

	private static String getPropertyString(ResourceBundle resourceBundle, String key) {
		return resourceBundle.getString(key).trim();
	}

	/**
	 * A missing key yields null instead of MissingResourceException, which lets
	 * getPropertyStringOrConst substitute its default; found values are trimmed.
	 */
	private static String getPropertyStringOrNull(ResourceBundle resourceBundle, String key) {
		String retVal = null;
		try {
			retVal = resourceBundle.getString(key).trim();
		} catch (MissingResourceException e) {
		}
		return retVal;
	}

	private static String getPropertyStringOrConst(ResourceBundle resourceBundle, String key,
			String defaultVal) {
		String retVal = null;
		retVal = getPropertyStringOrNull(resourceBundle, key);
		if (retVal == null) {
			retVal = defaultVal;
		}
		return retVal;
	}
}
