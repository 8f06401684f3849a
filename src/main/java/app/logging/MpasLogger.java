/*
 * Collects app events as log lines, stores them in a file and uploads them over HTTP. Each
 * logRequest call builds a comma-separated line of 28 fields with buildLogLine, which can encrypt
 * and Base64-encode it, and appendToFile adds it to maxy.log in the app files directory;
 * fileWorker later reads and truncates that file and posts its text through uploadLog.
 * buildLogLine also folds device metrics into a DataUnit aggregate stored in SharedPreferences
 * under "c_dataunit"; certain event codes close that aggregate, put it on fileQueue and fileWorker
 * uploads it to the "up" URL. fileWorker uploads nothing until register has saved the URLs and set
 * registered, while deviceWorker refreshes network state about every three seconds. Shared writer,
 * counter and preference state is guarded by this instance's monitor.
 */
package app.logging;

import ae.DeviceIdHelper;
import ae.DeviceInfo;
import ae.NetworkInfo2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.lorsanix.mpas.MAXY;
import kr.co.lorsanix.mpas.MpasResources;

import org.json.JSONException;
import org.json.JSONObject;

import security.Crypto;
import wd.DataUnit;
import android.os.AsyncTask;

public class MpasLogger {

	public final String logTag = "MAXY_Logger";
	public final String logFileName = "maxy.log";
	public final boolean fileLogEnabled = false;

	/**
	 * Lines for memoryWorker, which sends them batchSize at a time, or all at once when a flush is
	 * requested.
	 */
	public BlockingQueue<String> memoryQueue = new LinkedBlockingQueue<String>();
	/**
	 * The loops of all three workers run while this is true; after it turns false, memoryWorker
	 * and fileWorker each send what is left once.
	 */
	public volatile boolean running = true;
	/**
	 * Set by register; until then fileWorker only sleeps and memoryWorker only loops.
	 */
	public volatile boolean registered = false;
	/**
	 * Set by register and requestFlush, cleared by each logRequest and by fileWorker after it
	 * sends the file.
	 */
	public volatile boolean flushRequested = false;
	/**
	 * While true, fileWorker deletes the log file on every 100 ms pass, so lines logged during a
	 * pause are dropped.
	 */
	public volatile boolean paused = false;
	/**
	 * Threshold shared by the file path (writeCount) and the memory path (queue size) that
	 * triggers an upload.
	 */
	public int batchSize = 20;
	/**
	 * Lines appended since the file was last truncated by readLogFile.
	 */
	public int writeCount = 0;
	/**
	 * Counted in fileWorker passes divided by ten, so with 100 ms sleeps the default of 120 is
	 * roughly two minutes.
	 */
	public int fileWaitLimit = 120;
	public int serverType = 0;
	/**
	 * Controls both the Crypto plus Base64 step in buildLogLine and the encrypt=Y or N flag in
	 * uploadLog.
	 */
	public boolean encrypt = true;
	public String uniqueId = "";

	public boolean directPost = false;
	public DeviceInfo deviceInfo;
	public NetworkInfo2 networkInfo = null;

	public static int failCount = 0;
	public DataUnit cachedUnit = null;
	/**
	 * Static and loaded lazily from the "mpas" file by saveDataUnit, saveDeviceKey or register;
	 * getPreference returns null before any of them runs.
	 */
	public static SharedPreferences prefs;
	/**
	 * Gates both DataUnit aggregation in buildLogLine and fileQueue uploads in fileWorker.
	 */
	public boolean uploadEnabled = true;
	/**
	 * Finished DataUnit strings waiting for fileWorker, which uploads one per pass.
	 */
	public BlockingQueue<String> fileQueue = new LinkedBlockingQueue<String>();
	public Context context;
	/**
	 * Opened in append mode by appendToFile and closed and replaced by readLogFile and clearLog.
	 */
	public BufferedWriter logWriter = null;

	public MpasLogger(Context context) {
		this.context = context;

		// The resource string counts as true in any letter case; any other value sends uploads
		// through UpdateLogTask.
		this.directPost = context.getResources().getString(MpasResources.directPost).equalsIgnoreCase("true");

		this.networkInfo = new NetworkInfo2(context);
		this.deviceInfo = new DeviceInfo(context);
		this.uniqueId = DeviceIdHelper.getUniqueId(this.context);

		// Worker threads are field initializers, so they exist before this body runs; they are
		// started only after networkInfo is set, which deviceWorker uses at once, and as daemons
		// so they do not keep the process alive.
		this.fileWorker.setDaemon(true);
		this.fileWorker.start();

		this.deviceWorker.setDaemon(true);
		this.deviceWorker.start();
	}
	
    /**
     * Five fields map to eventCode, event1, event2, event3 and epoch, and two fields to eventCode
     * and epoch; otherwise the whole string becomes the event code with an empty epoch.
     * String.split drops trailing empty strings, so "1,2,3,4," yields four parts and takes the
     * last branch.
     */
    public boolean parseAndLog(String raw) {
        String[] parts = raw.split(",");
        if (parts.length == 5) {
            return this.logRequest(parts[0], parts[1], parts[2], parts[3], parts[4]);
        } else if (parts.length == 2) {
            return this.logRequest(parts[0], "", "", "", parts[1]);
        } else {
            return this.logRequest(raw, "", "", "", "");
        }
    }
	
	/**
	 * A non-empty body is sent as a POST, otherwise as a GET. Returns the response body on 200 or
	 * 201, the response message on any other status, and "" on an exception. The static failCount
	 * resets on success and grows on every failure; UpdateLogTask stops after 3.
	 */
	public final String httpRequest(String requestUrl, String body) {
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream baContent = null;
		HttpURLConnection conn = null;
		String result = "";
		String retContent = "";
		try {
			if (MAXY.getInstance().isDebugMode()) Log.d(logTag, "통신 시작");

			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();

			// set method
			if (body != null && !body.isEmpty()) {
				// Redirects are not followed, so a 3xx reply falls into the non-200/201 branch and
				// counts as a failure.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				conn.setInstanceFollowRedirects(false);
				conn.setAllowUserInteraction(false);
			} else {
				conn.setRequestMethod("GET");
			}
			// timeout

			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			// set header
			conn.setRequestProperty("Content-Length", "" + body.getBytes("UTF-8").length);
			// Content-Type is picked by trying to parse the body as a JSON object; uploadLog's
			// key=value body fails that parse and goes as form data.
			JSONObject params = null;
			try {
				params = new JSONObject(body);
			} catch (JSONException e) { }

			if (params != null) {
				// JSON 형식의 Payload 인 경우
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			}
			conn.connect();
			if (!body.isEmpty()) {
				out = conn.getOutputStream();
				if (MAXY.getInstance().isDebugMode()) Log.d(logTag, body);
				out.write(body.getBytes("UTF-8"));
				out.flush();
				out.close();
			}
			int res = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == res || HttpURLConnection.HTTP_CREATED == res ) {
				baContent = new ByteArrayOutputStream();
				in = new BufferedInputStream(conn.getInputStream());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					baContent.write(buffer, 0, len);
				}
				retContent = new String(baContent.toByteArray(), "UTF-8");
				result = retContent;
				if (MAXY.getInstance().isDebugMode()) Log.d(logTag, "returnData : "+retContent);
				// A JSON reply whose sendLog is N in any case stops the shared MAXY instance;
				// replies that are not JSON or lack the key are ignored.
				try {
					JSONObject response = new JSONObject(retContent);
					String sendLog = response.getString("sendLog");
					if (sendLog.equalsIgnoreCase("N")) {
						MAXY.getInstance().stop();
					}
				} catch (JSONException e) {}
				baContent.close();
				in.close();
				failCount = 0;
			} else {
				++failCount;
				result = conn.getResponseMessage();
			}
		} catch (Exception e) {
			++failCount;
		} finally {
			// The connection is released on every path, including exceptions.
			if (conn != null) conn.disconnect();
			if (MAXY.getInstance().isDebugMode()) Log.d(logTag, "통신 끝");
		}

		return result;
	}

	/**
	 * Synchronized so the read, update and save of "c_dataunit" by one event cannot interleave
	 * with another's. An empty epoch becomes the current time in milliseconds. The result is the
	 * line itself, or its encrypted Base64 form when encrypt is set.
	 */
	public final synchronized String buildLogLine(String eventCode, String event1, String event2, String event3, String epoch) {
		if (epoch.isEmpty()) {
			epoch = String.valueOf(new Date().getTime());
		}
		// Null when prefs is not loaded yet; String.format then writes "null" into field 1.
		String device = getPreference("d");
		String netType = networkInfo.getNetworkType();
		// A network type string outside the listed cases keeps index 0.
		int netTypeIdx = 0;
		switch (netType) {
			case "2G":
				netTypeIdx = 2;
				break;
			case "3G":
				netTypeIdx = 3;
				break;
			case "4G":
				netTypeIdx = 4;
				break;
			case "5G":
				netTypeIdx = 5;
				break;
			case "WIFI":
				netTypeIdx = 1;
				break;
			case "Unknown":
				netTypeIdx = 0; //0:Unknown, 1:WIFI, 2:2G, 3:3G, 4:4G, 5:5G
				break;
		}

		String osVersionRelease = deviceInfo.getOsVersion();
		String deviceManufacturer = deviceInfo.getManufacturer();
		String deviceHardware = deviceInfo.getHardware();
		String deviceRamRssValue = deviceInfo.getRamRssValue();
		String batteryLevel = deviceInfo.getBatteryLevel(true);    // 현재 백분율
		String rsrp = networkInfo.getRsrp();
		String signalStrength = deviceInfo.getSignalStrength();
		int rightRssi = deviceInfo.getRightRssi();
		int leftRssi = deviceInfo.getLeftRssi();

		String timeZone = TimeZone.getDefault().getID();
		int sdkInt = deviceInfo.getSdkInt();
		String ipAddress = networkInfo.getIpAddress();
		String logTmSystem = "";

		// Any Throwable in aggregation is swallowed so the log line is still built and returned.
		if (uploadEnabled && !eventCode.equals("2097152")) {
			try {
				// the stored data unit is reloaded on every call
				String storedUnit = getPreference("c_dataunit");
				DataUnit dataUnit = null;
				// With no stored unit dataUnit stays null; for codes outside the session set
				// below, reading dataUnit.startTime then throws and this event is not aggregated.
				if (storedUnit != null && !storedUnit.isEmpty()) {
					dataUnit = new DataUnit();
					dataUnit.load(new JSONObject(storedUnit));
				}

				// A loaded unit always takes the current device key, app id and server type.
				if (dataUnit != null) {
					dataUnit.device = device;
					dataUnit.appId = MAXY.getInstance().getAppId();
					dataUnit.serverType = String.valueOf(serverType);
				}

				// These codes start a session; all but 1048583 first close the current unit.
				if (eventCode.equals("131073") ||
					eventCode.equals("1048580") ||                 //START
					eventCode.equals("1048581") ||
					eventCode.equals("1048582") ||
					eventCode.equals("1048583") ||
					eventCode.equals("2097152") ||
					eventCode.equals("1048592") ||
					false) {

					// Missing times default to epoch, so duration is end minus start, e.g. 4000 -
					// 1000 = 3000. Each average sits in its own try so one failing division does
					// not skip the others.
					if ((eventCode.equals("131073") ||
							eventCode.equals("1048580") ||
							eventCode.equals("1048581") ||
							eventCode.equals("1048582") ||
							eventCode.equals("2097152") ||
							eventCode.equals("1048592")) &&
							dataUnit != null) {
						if (dataUnit.endTime.isEmpty()) dataUnit.endTime = epoch;
						if (dataUnit.startTime.isEmpty()) dataUnit.startTime = epoch;
						dataUnit.duration = Double.parseDouble(dataUnit.endTime) - Double.parseDouble(dataUnit.startTime);
						try {
							dataUnit.avgSignalStrength = dataUnit.sumSignalStrength / dataUnit.sampleCount;
						} catch (Exception e) {
						}
						try {
							if (dataUnit.rsrpCount != 0) dataUnit.avgRsrp = dataUnit.sumRsrp / dataUnit.rsrpCount;
						} catch (Exception e) {
						}
						try {
							dataUnit.avgBatteryLevel = dataUnit.sumBatteryLevel / dataUnit.sampleCount;
						} catch (Exception e) {
						}
						try {
							dataUnit.avgRamRss = dataUnit.sumRamRss / dataUnit.sampleCount;
						} catch (Exception e) {
						}
						try {
							dataUnit.avgRssiGap = dataUnit.sumRssiGap / dataUnit.sampleCount;
						} catch (Exception e) {
						}

						// The finished unit is queued for upload and the stored copy is cleared,
						// so the next call starts from nothing unless the code below saves again.
						try {
							fileQueue.put(dataUnit.toString());
							saveDataUnit("");
						} catch (InterruptedException e) {
							// 실패
						}

						// The same object is reset and then reused below as the new session.
						dataUnit.reset();
					}

					// For 1048583 an open unit is not queued; it is re-stamped below with this
					// epoch as its new start.
					if (!eventCode.equals("2097152")) {
						// Device fields are set only when no unit was loaded; a loaded unit keeps
						// its own.
						if (dataUnit == null) {
							dataUnit = new DataUnit();
							dataUnit.device = device;
							dataUnit.appId = MAXY.getInstance().getAppId();
							dataUnit.serverType = String.valueOf(serverType);
							dataUnit.osType = "Android";
							dataUnit.manufacturer = deviceManufacturer;
							dataUnit.osVersion = osVersionRelease;
							dataUnit.sdkVersion = String.valueOf(sdkInt);
							dataUnit.hardware = deviceHardware;
							dataUnit.timeZone = timeZone;
						}

						dataUnit.ipAddress = ipAddress;
						dataUnit.networkType = netTypeIdx;
						dataUnit.vip = MAXY.getInstance().getVip();
						dataUnit.flagged = (MAXY.isInfoSent() ? "Y" : "N");
						// AppStart sets eventCount back to 1 and records appStartTime; other
						// session codes add one and take event1 as the name.
						if (eventCode.equals("1048580")) {
							dataUnit.eventName = "AppStart";
							dataUnit.eventCount = 1;
							dataUnit.appStartTime = epoch;
						} else {
							++dataUnit.eventCount;
							dataUnit.eventName = event1;
						}
						dataUnit.startTime = epoch;
						dataUnit.endTime = epoch;

						dataUnit.eventValueSum = 0;
					}
				}

				// Events older than the unit's start are not aggregated or saved, e.g. start 5000
				// and epoch 4000.
				if (!eventCode.equals("2097152") && Double.parseDouble(dataUnit.startTime) <= Double.parseDouble(epoch)) {
					if (eventCode.equals("131075")) {
						// Offset from the session start, e.g. epoch 1750 minus start 1000 gives
						// 750.
						dataUnit.lastEventOffset = Double.parseDouble(epoch) - Double.parseDouble(dataUnit.startTime);
					}

					// event3 must parse as an int here; otherwise the Throwable catch skips the
					// rest of this event, including the save.
					if (eventCode.equals("65538") ||
							eventCode.equals("131075") ||
							eventCode.equals("262148") ||
							eventCode.equals("524291") ||
							eventCode.equals("1048578") ||
							eventCode.equals("4194307") ||
							eventCode.equals("262145")
					) {
						dataUnit.eventValueSum += Integer.parseInt(event3);
						++dataUnit.eventValueCount;
					}

					if (
						eventCode.equals("524292") ||
						eventCode.equals("262148") ||
						eventCode.equals("65538") ||
						eventCode.equals("131076") ||
						eventCode.equals("1048579") ||
						eventCode.equals("131077")
					) ++dataUnit.groupedEventCount;
					if (eventCode.equals("131077")) ++dataUnit.code131077Count;

					if (eventCode.equals("524291") ||
						eventCode.equals("8388612")
					) {
						++dataUnit.extraValueCount;
						dataUnit.extraValueSum += Integer.parseInt(event3);
					}

					++dataUnit.sampleCount;

					// endTime only moves forward.
					if (!dataUnit.endTime.isEmpty() && Double.parseDouble(dataUnit.endTime) < Double.parseDouble(epoch)) dataUnit.endTime = epoch;

					// Keeps the lowest index seen, so one WIFI sample (1) replaces 4G (4), and
					// Unknown (0) replaces everything.
					dataUnit.networkType = Math.min(netTypeIdx, dataUnit.networkType); // 0:Unknown, 1:WIFI, 2:2G, 3:3G, 4:4G, 5:5G
					dataUnit.maxSignalStrength = Math.max(dataUnit.maxSignalStrength, Integer.parseInt(signalStrength));

					double dbbatteryLevel = 0;
					if (!batteryLevel.isEmpty()) dbbatteryLevel = Double.parseDouble(batteryLevel);
					dataUnit.maxBatteryLevel = Math.max(dataUnit.maxBatteryLevel, dbbatteryLevel);

					dataUnit.maxRamRss = Math.max(dataUnit.maxRamRss, Integer.parseInt(deviceRamRssValue));
					dataUnit.maxRssiGap = Math.max(dataUnit.maxRssiGap, leftRssi-rightRssi);

					// A minimum of 0 counts as unset: starting at 0, sample -85 gives -85 and then
					// -90 gives -90, but a real 0 reading is overwritten by the next sample.
					dataUnit.minSignalStrength = dataUnit.minSignalStrength == 0?Integer.parseInt(signalStrength):Math.min(dataUnit.minSignalStrength, Integer.parseInt(signalStrength));
					dataUnit.minBatteryLevel = dataUnit.minBatteryLevel == 0?dbbatteryLevel:Math.min(dataUnit.minBatteryLevel, dbbatteryLevel);
					dataUnit.minRamRss = dataUnit.minRamRss == 0?Integer.parseInt(deviceRamRssValue):Math.min(dataUnit.minRamRss, Integer.parseInt(deviceRamRssValue));
					dataUnit.minRssiGap = dataUnit.minRssiGap == 0?(leftRssi-rightRssi):Math.min(dataUnit.minRssiGap, leftRssi-rightRssi);

					dataUnit.sumSignalStrength += Integer.parseInt(signalStrength);
					dataUnit.sumBatteryLevel += dbbatteryLevel;
					dataUnit.sumRamRss += Integer.parseInt(deviceRamRssValue);
					dataUnit.sumRssiGap += (leftRssi-rightRssi);

					try {
						// An rsrp of "-1" stays out of the rsrp stats and rsrpCount, so avgRsrp
						// divides only by counted samples.
						if (!rsrp.equals("-1")) {
							dataUnit.maxRsrp = Math.max(dataUnit.maxRsrp, Integer.parseInt(rsrp));

							dataUnit.minRsrp = dataUnit.minRsrp == 0?Integer.parseInt(rsrp):Math.min(dataUnit.minRsrp, Integer.parseInt(rsrp));
							dataUnit.sumRsrp += Integer.parseInt(rsrp);
							dataUnit.rsrpCount++;
						}

						// The save shares the try with rsrp parsing, so a non-numeric rsrp also
						// skips saving this event's updates.
						saveDataUnit(dataUnit.toJson().toString());
					} catch (Exception e) {
					}
				}
			} catch (Throwable t) {
			}
		}

		// Fields 19 and 23 are always empty and 24 is always N; no newline is added here,
		// appendToFile adds it.
		String logLine = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%d,%d,%s,%s,%d,%s,%s,%s,%s,%s,%s,%s,%s,%s",
			epoch,  //0
			device, //1
			eventCode,  //2
			netType,    //3
			osVersionRelease,   //4
			deviceManufacturer, //5
			deviceHardware, //6
			deviceRamRssValue,  //7
			batteryLevel,   //8
			rsrp,   //9
			signalStrength, //10
			event1,     //11
			event2, //12
			event3, //13
			rightRssi,  //14
			leftRssi, //15
			timeZone,   //16
			uniqueId,   //17
			sdkInt, //18
			logTmSystem,    //19
			deviceInfo.getQueueList(),    //20
			ipAddress,  //21
			(MAXY.isInfoSent() ? "Y" : "N"), //22
			"", //23
			"N", //24
			MAXY.getInstance().getAppId(),  //25
			serverType, //26
			"Android"   //27
		);

		if (encrypt) return Base64.encodeToString(Crypto.encrypt(logLine.getBytes()), Base64.NO_WRAP);
		else return logLine;

	}

	/**
	 * Creates the file and the append writer if needed; an empty log does only that, which
	 * register relies on. Each line is flushed at once so readLogFile sees it.
	 */
	public final synchronized void appendToFile(String log) throws IOException {
		File logFile = new File(context.getFilesDir(), logFileName);
		if (!logFile.exists()) {
			boolean canCreate = logFile.createNewFile();
			if (!canCreate) {
				throw new IOException("Cannot create file " + logFile.getAbsolutePath());
			}
		}

		if(logWriter == null) {
			logWriter = new BufferedWriter(new FileWriter(logFile, true));
		}
		
		if (log.isEmpty()) return;

		writeCount++;
		logWriter.write(log + "\n");
		logWriter.flush();

		if (MAXY.getInstance().isDebugMode()) {
			Log.d(logTag, "write count : " + writeCount);
			Log.d(logTag, "write data  : " + log);
		}
	}

	/**
	 * Events whose event1 contains favicon.ico are dropped, and the app data directory path is
	 * stripped from event1. Write errors are swallowed and the result is always false.
	 */
	public final synchronized boolean logRequest(String eventCode, String event1, String event2, String event3, String epoch) {
		if (event1.indexOf("favicon.ico") >= 0) {
			return false;
		}
		if (event1.indexOf(context.getFilesDir().getParent()) >= 0) {
			event1 = event1.replaceAll(context.getFilesDir().getParent(), "");
		}

		try {
			flushRequested = false;
			appendToFile(buildLogLine(eventCode, event1, event2, event3, epoch));
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Closes the writer and deletes the file; the next appendToFile recreates both.
	 */
	public synchronized void clearLog() {
		if (logWriter != null) {
			try {
				logWriter.flush();
				logWriter.close();
				logWriter = null;
			} catch (IOException e) {

			}
		}

		(new File(context.getFilesDir(), logFileName)).delete();
	}

	/**
	 * Reads memoryQueue in blocks of exactly batchSize lines, each ending in a newline, or drains
	 * it fully on a flush request, and sends each block with sendLogData.
	 */
	public Thread memoryWorker = new Thread("MAXY_Worker") {
		public void run() {
			int cnt = 0;
			String data = "";
			while (running) {
				if (paused) continue;
				if (!registered) continue;

				try {
					if (memoryQueue.size() >= batchSize) {
						while (cnt < batchSize) {
							// cnt and data outlive a caught exception, so a partly built batch
							// carries over to the next pass.
							data += memoryQueue.take() + "\n";
							cnt++;
						}
						if (MAXY.getInstance().isDebugMode()) Log.d(logTag+"_MEM", data);
						sendLogData(data);
						cnt = 0;
						data = "";
					} else if (flushRequested) {
						while (memoryQueue.size() > 0) {
							try {
								data += memoryQueue.take() + "\n";
							} catch (Exception e) {
							}
						}
						if (!data.isEmpty()) {
							if (MAXY.getInstance().isDebugMode()) Log.d(logTag+"_MEM", data);
							sendLogData(data);
							cnt = 0;
							data = "";
						}
					}

					Thread.sleep(1);
				} catch (Exception e) {
				}
			}
			// After running ends the rest is drained; an empty result is dropped by uploadLog's
			// empty check.
			while (memoryQueue.size() > 0) {
				try {
					data += memoryQueue.take() + "\n";
				} catch (Exception e) {
				}
			}
			if (MAXY.getInstance().isDebugMode()) Log.d(logTag+"_MEM", data);
			sendLogData(data);
		}
	};

	/**
	 * Each pass uploads at most one fileQueue item, sends the file when the batch or a flush calls
	 * for it, then sleeps 100 ms and advances the wait counter.
	 */
	public Thread fileWorker = new Thread("MAXY_F_Worker") {
		public void run() {
			int timeout = 0;
			while (running) {
				if (paused || !registered) {
					// 중지 중이거나 주소 등록 전: 다른 패스처럼 100 ms 쉬고 다시 본다
					if (paused) clearLog();
					try { Thread.sleep(100); } catch (InterruptedException e) { }
					continue;
				}

				try {
					// The item is taken before the URL check, so it is discarded when "up" is
					// empty (uploadLog returns on null) or when prefs is not loaded yet.
					if (uploadEnabled && fileQueue.size() > 0) {
						String saveData  = fileQueue.take();
						if (saveData != null && !saveData.isEmpty()){
							String upUrl = getPreference("up");
							if (upUrl != null) uploadLog(saveData, upUrl.isEmpty()?null:upUrl);
						}
					}
					if (writeCount >= batchSize) {
						sendLogData(readLogFile());
						timeout = 0;
					} else if (flushRequested) {
						sendLogData(readLogFile());
						flushRequested = false;
						timeout = 0;
					}
				} catch (Exception e) {
					// A failed pass skips the sleep and does not advance the wait counter.
					continue;
				}

				try {
					Thread.sleep(100);

					// timeout counts passes, so with the default 120 the file is sent once timeout
					// reaches 1200, about 120 s of sleep; an empty file is dropped by uploadLog.
					if (fileWaitLimit <= (++timeout)/10) {
						sendLogData(readLogFile());
						timeout = 0;
					}
				} catch (Exception e) {
				}
			}

			try {
				sendLogData(readLogFile());
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Refreshes network state roughly every three seconds, with an extra refresh on API 31 and
	 * later after each sleep.
	 */
	public Thread deviceWorker = new Thread("MAXY_Device_Worker") {
		public void run() {
			while (running) {
				try {
					networkInfo.refreshState();
					Thread.sleep(3000);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						networkInfo.refreshStateApi31();
					}
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * An empty URL makes uploadLog use the stored "u" address.
	 */
	public final void sendLogData(String data) {
		uploadLog(data, "");
	}

	/**
	 * Shares the monitor with appendToFile, so no line lands between reading and truncating. Lines
	 * are joined with newlines and have no trailing newline; a missing file gives "".
	 */
	public final synchronized String readLogFile() throws IOException {
		File logFile = new File(context.getFilesDir(), logFileName);
		if (!logFile.exists()) {
			return "";
		}

		String buffer = "";
		InputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(logFile));
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer = (buffer.isEmpty() ? buffer : buffer + "\n") + line;
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}

			//파일 초기화
			if (logWriter != null) {
				try {
					logWriter.flush();
					logWriter.close();
					logWriter = null;
				} catch (IOException e) {

				}
				clearLog();
				writeCount = 0;
				// Opening with append false recreates an empty file, so the next appendToFile
				// finds it and reuses this writer.
				logWriter = new BufferedWriter(new FileWriter(logFile, false));
			}
		}

		return buffer;
	}

	/**
	 * Posts the first argument on an AsyncTask background thread and ignores the reply.
	 */
	public class UpdateLogTask extends AsyncTask<String, Void, String> {
		public String url;

		public UpdateLogTask(String uploadUrl) {
			url = uploadUrl;
		}

		@Override
		public String doInBackground(String... data) {
			if ( MAXY.getInstance().isDebugMode() ) Log.d(logTag, "update log:"+url);
			httpRequest(url, data[0]);
            // failCount is static, so failures from direct posts also count toward this limit.
            if ( MpasLogger.getFailCount() >= 3 ) {
                MAXY.getInstance().stop();
            }
            return null;
        }
        @Override
        public void onPostExecute(String result) {
        }
        @Override
        public void onPreExecute() {
        }    
    }

	/**
	 * Empty data or a null URL sends nothing. deviceId and appId go into the body as they are,
	 * while data is URL-encoded. directPost sends on the caller's thread; otherwise an
	 * UpdateLogTask sends it.
	 */
	public final void uploadLog(String data, String regUrl) {
		if (data.isEmpty()) return;
		if (regUrl == null) return;
		if (regUrl.isEmpty()) regUrl = getPreference("u");

		try {
			String postData = String.format("encrypt=%s&mpasMsg=%s&serverType=%d&logTm=%d" +
							"&deviceId=%s&appId=%s",
					encrypt?"Y":"N",
					URLEncoder.encode(data, "UTF-8"),
					serverType,
					(new Date().getTime()),
					MAXY.getInstance().getDeviceId(),
					MAXY.getInstance().getAppId()
					);

			if(directPost) {
				httpRequest(regUrl, postData);
			} else {
				(new UpdateLogTask(regUrl)).execute(new String[]{postData});
			}
		} catch (Exception e) {
		}
	}

	public int getWriteCount() {
		return writeCount;
	}

	public static int getFailCount() {
		return failCount;
	}

	/**
	 * An empty string clears the stored unit, which buildLogLine then treats as absent; commit
	 * writes synchronously.
	 */
	public final void saveDataUnit(String unitJson) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("mpas", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor prefsEditor;
		synchronized (this) {
			prefsEditor = prefs.edit();
			prefsEditor.putString("c_dataunit", unitJson);
			prefsEditor.commit();
		}
	}

	/**
	 * Read back by buildLogLine as field 1 and as the unit's device.
	 */
	public void saveDeviceKey(String deviceKey) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("mpas", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor prefsEditor;
		synchronized (this) {
			prefsEditor = prefs.edit();
			prefsEditor.putString("d", deviceKey);
			prefsEditor.commit();
		}
	}

	/**
	 * Returns "" for a missing key but null when prefs has never been loaded; callers check for
	 * both.
	 */
	public final String getPreference(String key) {
		String value = null;

		synchronized (this) {
			if (prefs != null) value = prefs.getString(key, "");
		}

		return value;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * When the marker sits after index 0, the text before it is saved as "u" and the text after it
	 * as "up". Otherwise logAddr is kept whole and "up" stays empty. registered is set only after
	 * the URLs are saved and the file exists.
	 */
	public void register(String logAddr) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("mpas", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor prefsEditor;
		synchronized (this) {
			String upUrl = "";
			if (logAddr.indexOf("#lorsanix#") > 0) {
				// The -1 limit keeps a trailing empty part, so "a#marker#" gives an empty "up".
				// With two markers only the text between the first and second becomes "up".
				upUrl = logAddr.split("#lorsanix#", -1)[1];
				logAddr = logAddr.split("#lorsanix#")[0];
			}
			prefsEditor = prefs.edit();
			prefsEditor.putString("u", logAddr);
			prefsEditor.putString("up", upUrl);
			prefsEditor.commit();
		}
		try {
			// Creates the log file and writer before fileWorker begins reading.
			appendToFile("");
		} catch (IOException e) { }
		registered = true;
		// Makes fileWorker send lines logged before registration on its next pass.
		flushRequested = true;
	}

	public void requestFlush() {
		flushRequested = true;
	}

	/**
	 * Finishes a unit given as JSON the same way a session-closing event does: duration, averages,
	 * queueing and clearing the stored copy. Malformed JSON is rethrown as RuntimeException, and
	 * non-numeric times throw NumberFormatException to the caller.
	 */
	public void enqueueJson(String unitJson) {
		try {
			DataUnit loadDataUnit = new DataUnit();
			loadDataUnit.load(new JSONObject(unitJson));
			loadDataUnit.duration = Double.parseDouble(loadDataUnit.endTime) - Double.parseDouble(loadDataUnit.startTime);
			try {
				loadDataUnit.avgSignalStrength = loadDataUnit.sumSignalStrength / loadDataUnit.sampleCount;
			} catch (Exception e) {
			}
			try {
				if (loadDataUnit.rsrpCount != 0) loadDataUnit.avgRsrp = loadDataUnit.sumRsrp / loadDataUnit.rsrpCount;
			} catch (Exception e) {
			}
			try {
				loadDataUnit.avgBatteryLevel = loadDataUnit.sumBatteryLevel / loadDataUnit.sampleCount;
			} catch (Exception e) {
			}
			try {
				loadDataUnit.avgRamRss = loadDataUnit.sumRamRss / loadDataUnit.sampleCount;
			} catch (Exception e) {
			}
			try {
				loadDataUnit.avgRssiGap = loadDataUnit.sumRssiGap / loadDataUnit.sampleCount;
			} catch (Exception e) {
			}
			try {
				fileQueue.put(loadDataUnit.toString());
				saveDataUnit("");
			} catch (InterruptedException e) {
			}
			loadDataUnit.reset();

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Applies to both the file and the memory batch thresholds.
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * In units of ten 100 ms fileWorker passes, roughly seconds.
	 */
	public void setFileWaitLimit(int fileWaitLimit) {
		this.fileWaitLimit = fileWaitLimit;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	/**
	 * Milliseconds, applied to every httpRequest connection.
	 */
	public int connectTimeout = 60000;
	public int readTimeout = 60000;

}
