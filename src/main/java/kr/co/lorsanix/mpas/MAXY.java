/*
 * Collects app telemetry (lifecycle changes, crashes, ANRs, HTTP calls) as comma-separated lines
 * and delivers them either as Messenger messages to a bound LogService or directly to an
 * in-process MpasLogger, chosen by useIpc. init installs the lifecycle observer, crash handler and
 * ANR watchdog, then binds the service. Until the Messenger connects (or the logger is
 * registered), enqueue holds entries in memory. It later replays them, together with any crash
 * record saved in shared preferences, ahead of the next entry. initTargetApp verifies the license
 * and posts device data; the JSON reply sets the log address, interval, bundle size, log-type
 * filter and the valid flag, which the push methods forward to the active sink.
 */
package kr.co.lorsanix.mpas;

import ae.DeviceInfo;
import app.timer.ElapsedTimer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.lorsanix.mpas.service.LogService;

import org.json.JSONException;
import org.json.JSONObject;

import security.Crypto;
import app.logging.MpasLogger;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import watchdog.LogcatReader;
import android.os.AsyncTask;

public class MAXY {

    //region Core state
    public final String tag = "MAXY";
    /**
     * Created lazily by getInstance. Several callbacks log through getInstance() while others use
     * MAXY.this, so both must refer to this same object; building a MAXY with new would split
     * them.
     */
    public static MAXY instance;
    /**
     * Assigned in init only after the lifecycle observer and crash handler are installed. enqueue
     * and CrashHandler read shared preferences through it, so it is null before init.
     */
    public Context context;
    public String extra = "";
    public boolean debug = false;
    //endregion

    //region Lifecycle + error handling
    public boolean active = false;
    /**
     * The handler that was installed before init; CrashHandler passes every crash on to it after
     * saving its own record.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set true on ON_CREATE so that the first ON_START after launch is swallowed instead of being
     * logged as a return to the foreground; that first ON_START clears it.
     */
    public boolean foreground = false;
    public String pendingVersion = "";
    /**
     * Static, but written through the instance method setInfoSent, so every instance shares one
     * value.
     */
    public static boolean infoSent = false;
    //endregion

    //region Runtime lifecycle flags
    // Device Flag
    public boolean initialized = false;
    /**
     * Read by the enqueue guard and by the HttpTask retry loop; changed only through setStarted.
     */
    public boolean started = false;
    /**
     * Starts true so events recorded before the server reply are accepted. It is set false by a
     * failed license check or by a reply whose useYn is not Y.
     */
    public boolean valid = true;
    /**
     * Once true, enqueue drops every new entry; stop is what sets it.
     */
    public boolean stopped;
    //endregion

    //region Logging pipeline config
    public boolean useIpc = true;	// IPC 방식
    /**
     * Created in init only when useIpc is false. Every non-IPC branch below dereferences it, so in
     * that mode init must run before any push or enqueue call.
     */
    public MpasLogger logStore = null; // 직접 방식
    //endregion

    public String licenseKey = "";

    //region License + config plumbing
    public String appName = "";
    public String token = "";
    /**
     * Sent as maxyVer in both server requests and printed by logVersion.
     */
    public String version = "1.05.0309";
    //endregion

    //region App metadata
    public String logAddr = "";// 로그 수집 서버 주소

    public String deviceId = "";
    /**
     * Kept as text; the direct path parses it with Integer.parseInt, so there it must hold a
     * decimal number.
     */
    public String loggingInterval = "";// 파일 전송 주기
    public String bundleUnits = "";
    /**
     * The value "0" also makes httpRequest include the escaped POST body in its request event.
     */
    public String serverType = "0";

    // 응용 App
    public String appId = "";
    //endregion

    //region IPC state
    // IPC용 Messenger
    public Messenger messenger;
    /**
     * Static and set only by the connection callbacks. It gates the sends in enqueue and in most
     * push methods, while pushState, requestFlush and flush check messenger instead.
     */
    public static boolean connected;
    //endregion

    //region Service connection
    // 연결 콜백 정의
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Builds the Messenger from the service binder. connected must become true before the
            // apply calls below, because each push method drops its value while disconnected.
            messenger = new Messenger(service);
            connected = true;
            // Values stored by setConfig before the binding existed were dropped by the push
            // methods, so each non-empty stored value is replayed here.
            if (!getLogAddrOf(MAXY.this).isEmpty()) {
                applyLogAddr(MAXY.this, getLogAddrOf(MAXY.this));
            }
            if(!getDeviceIdOf(MAXY.this).isEmpty()) {
                applyDeviceId(MAXY.this, getDeviceIdOf(MAXY.this));
            } else {
                // With no stored device id, one is computed from the application context, so the
                // service always receives an id.
                applyDeviceId(MAXY.this, DeviceInfo.getDeviceId(getContext(MAXY.this).getApplicationContext()));
            }
            if (!getLoggingInterval(MAXY.this).isEmpty()) {
                applyLoggingInterval(MAXY.this,getLoggingInterval(MAXY.this));
            }
            if (!getBundleUnits(MAXY.this).isEmpty()) {
                applyBundleUnits(MAXY.this, getBundleUnits(MAXY.this));
            }
            // Server type and stop state are always sent, even when empty or false, so the service
            // matches this object's current state.
            applyServerType(MAXY.this, getServerTypeOf(MAXY.this));
            applyState(MAXY.this, isStopped(MAXY.this));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, enqueue buffers entries in pendingLogs until the next
            // onServiceConnected.
            messenger = null;
            connected = false;
        }
    };
    //endregion

    //region Buffering (pending)
    public boolean pendingFlushed = false;
    /**
     * Set true once the crash record saved under key "c" has been checked and replayed, so shared
     * preferences are read at most once per successful pass.
     */
    public ArrayList<String> pendingLogs = new ArrayList<String>();
    /**
     * Whitelist of event codes taken from the server reply. While empty, every code is accepted;
     * parseLogTypes only adds keys and never removes them.
     */
    public HashMap<String, Boolean> logTypes = new HashMap<String, Boolean>();
    public String webPerfCheck = "N";
    public String vip = "N";
    public String extraInfo = "";
    /**
     * When non-empty, it is sent once ahead of the new entry in enqueue and then reset to "".
     */
    public String pendingData = "";
    //endregion

    //region Singleton + static helpers
    // MAXY 싱글톤 인스턴스 반환.
    public synchronized static MAXY getInstance() {
        // Synchronized so that two threads calling at the same time cannot create two instances.
        if (instance == null)
            instance = new MAXY();

        return instance;
    }

    public static boolean setConnected(boolean connected) {
        MAXY.connected = connected;
        return connected;
    }

    public static boolean isForeground(MAXY instance) {
        return instance.foreground;
    }

    // 메신저 설정
    public static Messenger setMessenger(MAXY instance, Messenger messenger) {
        instance.messenger = messenger;
        return instance.messenger;
    }

    public static boolean setForeground(MAXY instance, boolean foreground) {
        instance.foreground = foreground;
        return instance.foreground;
    }
    //endregion

    //region Runtime config flush helpers
    // 디바이스 ID 적용
    public static void applyDeviceId(MAXY instance, String deviceId) {
        // These static wrappers only delegate; the instance push methods decide between the
        // Messenger and logStore.
        instance.pushDeviceId(deviceId);
    }

    // 로그 수집 주기 적용
    public static void applyLoggingInterval(MAXY instance,String loggingInterval) {
        instance.pushLoggingInterval(loggingInterval);
    }

    // 로그 수집 상태(종료, plash) 적용
    public static void applyState(MAXY instance, boolean stopped) {
        instance.pushState(stopped);
    }

    // 번들 단위 적용
    public static void applyBundleUnits(MAXY instance, String bundleUnits) {
        instance.pushBundleUnits(bundleUnits);
    }

    public static String getServerTypeOf(MAXY instance) {
        return instance.serverType;
    }

    public static void applyServerType(MAXY instance,String serverType) {
        instance.pushServerType(serverType);
    }

    public static void applyLogAddr(MAXY instance, String logAddr) {
        instance.pushLogAddr(logAddr);
    }

    public static Context getContext(MAXY instance) {
        return instance.context;
    }

    public static String getLogAddrOf(MAXY instance){
        return instance.logAddr;
    }

    public static String getDeviceIdOf(MAXY instance){
        return instance.deviceId;
    }

    public static boolean setValid(MAXY instance, boolean isValid){
        instance.valid = isValid;
        return instance.valid;
    }

    public static String getLoggingInterval(MAXY instance){
        return instance.loggingInterval;
    }

    public static String getBundleUnits(MAXY instance){
        return instance.bundleUnits;
    }

    public static boolean isDebugOf(MAXY instance) {
        return instance.debug;
    }

    public static Thread.UncaughtExceptionHandler getDefaultHandler(MAXY instance) {
        return instance.defaultHandler;
    }
    //endregion

    public static void flushInstance(MAXY instance) {
        instance.flush();
    }

    public static boolean isInfoSent() {
        return infoSent;
    }

    public static boolean isStarted(MAXY instance) {
        return instance.started;
    }

    public static boolean isStopped(MAXY instance) {
        return instance.stopped;
    }

    /**
     * Used by both the ANR listener and CrashHandler to add every thread's stack to a report.
     */
    public static String dumpThreads(MAXY instance) {
        return instance.buildThreadDump();
    }

    public String getAppId(){
        return this.appId;
    }
    public String getDeviceId(){
        return this.deviceId;
    }
    public String getServerType(){
        return this.serverType;
    }
    public String getVip(){
        return this.vip;
    }
    public String getWebPerfCheck(){
        return this.webPerfCheck;
    }
    public String getLicenseKey(){
        return this.licenseKey;
    }

    public boolean isDebugMode() {
        return this.debug;
    }

    public boolean isEnabled() {
        return this.active;
    }

    public final void logVersion() {

        Log.d(tag, "=================================================================");
        Log.d(tag, "MAXY Version  :: " + version);
        Log.d(tag, "=================================================================");
    }

    //region Public API + runtime commands
    /* ═════════════════════════════════════════════
     *  Public API
     * ═════════════════════════════════════════════ */

    // 초기화할 때 사용.
    public void init(Context context, String appId, String deviceId, String serverType, String licenseKey) {

        logVersion();
        // An empty appId falls back to the package name; a null appId or deviceId throws
        // NullPointerException on isEmpty.
        this.appId = appId.isEmpty() ? context.getPackageName() : appId;
        this.deviceId = deviceId.isEmpty() ? DeviceInfo.getDeviceId(context) : deviceId;

        // The direct logger must exist before the logEvent call below, because the non-IPC branch
        // of enqueue uses logStore.
        if (!useIpc) {
            logStore =  new MpasLogger(context);
        }

        // At this point the Messenger is not yet bound, so in IPC mode this first event lands in
        // pendingLogs and is sent after the connection arrives.
        MAXY.getInstance().logEvent(1048580L, "", "", 0);

        // Background/Foreground 콜백 등록
        try {
            // Traced for a normal launch: ON_CREATE sets foreground true, and the first ON_START
            // sees true, clears it and logs nothing. After ON_STOP logs Background, the next
            // ON_START sees false and logs Foreground.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    switch (event) {
                        case ON_CREATE:
                            MAXY.setForeground(MAXY.this, true);
                            // first init
                            break;
                        case ON_START:
                            if (isForeground(MAXY.this)) {
                                MAXY.setForeground(MAXY.this, false);
                            } else {
                                MAXY.getInstance().logEvent(1048581L, "Foreground", "", 0);
                            }
                            break;
                        case ON_STOP:
                            // store and background
                            MAXY.getInstance().logEvent(1048582L, "Background","", 0);
                            // The Background event is queued first, so the flush request that
                            // follows also covers it.
                            MAXY.getInstance().flushNow();
                            break;
                        default:
                            break;
                    }
                }

            });
        } catch (Throwable throwable) {
            // Lifecycle 등록 실패는 무시
        }
        // 크래시 핸들러 설치 (기존 핸들러는 보관했다가 기록 후 호출)
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // Context 저장
        this.context = context;
        this.serverType = serverType;
        this.licenseKey = licenseKey;

        // BIND_AUTO_CREATE starts LogService if needed. The Messenger arrives later in
        // onServiceConnected, not during this call.
        if (useIpc) {
            // 서비스 시작 및 바인드
            context.bindService(
                    new Intent(this.context, LogService.class), serviceConnection, Context.BIND_AUTO_CREATE
            );
        }

        // Reports stalls on the main thread only and ignores stalls while a debugger is attached.
        // The listener builds exception, stack, cause, all-thread and logcat sections into one
        // report.
        ANRWatchDog anrWatchDog = new ANRWatchDog();
        anrWatchDog.setReportMainThreadOnly().setIgnoreDebugger(true).setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError ex) {
                try {
                    String crashLog = "";
                    try {
                        // general exception message
                        crashLog = ex.getClass() + ": " + ex.getLocalizedMessage()  + "\n";

                        StackTraceElement[] stackTrace = ex.getStackTrace();
                        for (StackTraceElement te : stackTrace) {
                            crashLog += "at "+te.toString()+"\n";
                        }

                        // could be null pointer :D
                        crashLog += "Caused by: "+ex.getCause()+"\n";
                        // When the ANR has no cause, this line throws. The inner catch keeps the
                        // text built so far, and the thread dump and logcat are still appended
                        // below.
                        StackTraceElement[] stackTraceCause = ex.getCause().getStackTrace();
                        for (StackTraceElement te : stackTraceCause) {
                            crashLog += "at "+te.toString()+"\n";
                        }
                    } catch (Exception e){}

                    crashLog += "\n==========AllThreadTrace\n";
                    crashLog += MAXY.dumpThreads(MAXY.this); // get all Threads if need

                    crashLog += "\n==========Logcat\n";
                    crashLog += LogcatReader.read(getContext(MAXY.getInstance()));

                    if (debug) Log.d(tag, crashLog);

                    if(crashLog.isEmpty()){
                        if(ex.getMessage() != null){
                            crashLog = ex.getMessage();
                        }
                    }
                    // Commas become ^ and newlines become |, so the whole report fits in one CSV
                    // field; for example "a,b\nc" becomes "a^b|c".
                    MAXY.getInstance().logEvent(1048585L, "ANR",crashLog.replaceAll(",", "^").replaceAll("\n", "|"), 0);
                } catch (Throwable throwable){
                }
            }
        }).start();
    }

    public void stop() {
        // stopped is set first so enqueue rejects entries from this moment on, before the service
        // has even received the pause message.
        stopped = true;
        pushState(true);
    }

    public void flushNow() {
        requestFlush();
    }

    /**
     * Stores all four values and then pushes them. In IPC mode, pushes made while disconnected are
     * lost here but replayed by onServiceConnected from these fields.
     */
    public void setConfig(String logAddr, String deviceId, String loggingInterval, String bundleUnits) {
        this.logAddr = logAddr;
        this.deviceId = deviceId;
        this.loggingInterval = loggingInterval;
        this.bundleUnits = bundleUnits;

        pushLogAddr(this.logAddr);
        pushDeviceId(this.deviceId);
        pushLoggingInterval(this.loggingInterval);
        pushBundleUnits(this.bundleUnits);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Writes the static field, which is shared by every instance.
     */
    public void setInfoSent(boolean infoSent) {
        this.infoSent = infoSent;
    }

    public void logEvent(long code, String label, String json, long count) {
        try {
            // Produces "code,label,json,count" with commas and newlines in label and json escaped,
            // so the entry always has four fields before enqueue adds a fifth. For example,
            // logEvent(1048582L, "Background", "", 0) gives "1048582,Background,,0".
            String logData = String.format("%d,%s,%s,%d", code, label.replaceAll(",", "^").replaceAll("\n", "|"), json.replaceAll(",", "^").replaceAll("\n", "|"), count);
            // Any exception while formatting, such as a null label, is swallowed and the event is
            // silently dropped.
            enqueue(logData);
        } catch (Exception e) {

        }
    }

    public void recordRaw(String line) {
        // Passes the line through unescaped, so callers must already have replaced commas and
        // newlines inside its fields.
        enqueue(line);
    }

    public void parseLogTypes(JSONObject logType) {
        // Only the keys of the JSON object matter; each is marked true whatever its value.
        Iterator<String> it = logType.keys();
        while (it.hasNext()) {
            String logTypeStr = it.next();
            logTypes.put(logTypeStr, true);
        }
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setWebPerfCheck(String webPerfCheck) {
        this.webPerfCheck = webPerfCheck;
    }
    //endregion

    //region Service IPC senders
    public final void pushDeviceId(String deviceId) {
        // In IPC mode a value pushed while disconnected is dropped without any retry here;
        // onServiceConnected resends the stored fields.
        if (useIpc) {
            if (connected) {
                try {
                    Message msg = Message.obtain(null, 56514, deviceId);
                    messenger.send(msg);
                } catch (Exception e) {
                }
            }
        } else {
            logStore.saveDeviceKey(deviceId);
        }
    }

    /**
     * Checks messenger rather than connected. The message code differs only by the stopped flag:
     * 565199 for stopped and 565198 otherwise.
     */
    public final void pushState(boolean stopped) {
        if (useIpc) {
            try {
                if(messenger == null)
                    return;

                Message msg = Message.obtain(null, stopped ? 565199 : 565198);
                messenger.send(msg);
            } catch (Exception e) {
            }
        } else {
            logStore.setPaused(stopped);
        }
    }

    /**
     * In direct mode an empty or non-numeric interval throws NumberFormatException, which is not
     * caught in this method.
     */
    public final void pushLoggingInterval(String loggingInterval) {
        if (useIpc) {
            if (connected) {
                try {
                    Message msg = Message.obtain(null, 56515, loggingInterval);
                    messenger.send(msg);
                } catch (Exception e) {
                }
            }
        } else {
            logStore.setFileWaitLimit(Integer.parseInt(loggingInterval));
        }
    }

    /**
     * Only the IPC path skips an empty value; the direct path passes it to parseInt, which throws
     * on "".
     */
    public final void pushBundleUnits(String bundleUnits) {
        if (useIpc) {
            if (connected) {
                if (!bundleUnits.isEmpty()) {
                    try {
                        Message msg = Message.obtain(null,56516, bundleUnits);
                        messenger.send(msg);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            logStore.setBatchSize(Integer.parseInt(bundleUnits));
        }
    }

    public final void pushServerType(String serverType) {
        if (useIpc) {
            if (connected) {
                try {
                    Message msg = Message.obtain(null, 56517, serverType);
                    messenger.send(msg);
                } catch (Exception e) {
                }
            }
        } else {
            logStore.setServerType(Integer.parseInt(serverType));
        }
    }

    /**
     * In direct mode, register is what later makes logStore.isRegistered true, and that call gates
     * enqueue's direct branch.
     */
    public final void pushLogAddr(final String logAddr) {
        if (useIpc) {
            if (connected) {
                try {
                    Message msg = Message.obtain(null, 56513, logAddr);
                    messenger.send(msg);
                } catch (Exception e) {
                }
            }
        } else {
            logStore.register(logAddr);
        }
    }
    //endregion

    //region Queue add + message construction
    public final void enqueue(String logEntry) {
        // Every caller locks this instance, so entries are appended and sent in call order. The
        // nested synchronized blocks below reuse the same lock, which Java allows re-entrantly.
        synchronized (MAXY.this) {
            // An entry is dropped only when both flags are false. For example, started=false with
            // valid=true passes, and started=true with valid=false also passes.
            if (!this.started && !this.valid)
                return;

            if (this.stopped)
                return;

            try {
                // The event code is the text before the first comma; for "1048585,ANR,...", that
                // is "1048585", which must be a key in logTypes whenever the map is non-empty. An
                // entry with no comma makes substring throw, and the catch lets it through
                // unfiltered.
                String eventCode = logEntry.substring(0, logEntry.indexOf(","));
                if (logTypes.size() > 0) {
                    if (logTypes.get(eventCode) == null) {
                        return;
                    }
                }
            } catch (Exception e) {

            }

            Date now = new Date();
            // Every entry gets the current time in epoch milliseconds as its last field.
            logEntry += "," + now.getTime();
            if (useIpc) {
                if (connected) {
                    try {
                        // On the first connected call, a crash record left by CrashHandler is
                        // removed from preferences before it is sent, so it is delivered only
                        // once.
                        if (!this.pendingFlushed) {
                            SharedPreferences sp = this.context.getSharedPreferences("mpas", android.content.Context.MODE_PRIVATE);

                            String pending = sp.getString("c", "");

                            if (!pending.isEmpty()) {

                                synchronized (MAXY.this) {
                                    SharedPreferences.Editor editor = sp.edit();

                                    editor.putString("c", "");
                                    editor.commit();
                                }

                                Message envelope = Message.obtain(null, 56511, pending);
                                messenger.send(envelope);
                            }
                            this.pendingFlushed = true;
                        }

                        // The order is stored crash, then buffered entries, then pendingData, then
                        // the new entry, so older lines reach the sink first.
                        if (this.pendingLogs.size() > 0) {
                            for (String pending : this.pendingLogs) {
                                Message envelope = Message.obtain(null, 56511, pending);
                                messenger.send(envelope);
                            }
                            // If a send in the loop throws, the catch below skips this clear, so
                            // the whole list is sent again on the next call.
                            this.pendingLogs.clear();
                        }

                        if (!this.pendingData.isEmpty()) {
                            Message envelope = Message.obtain(null, 56511, this.pendingData);
                            messenger.send(envelope);
                            this.pendingData = "";
                        }

                        Message envelope = Message.obtain(null, 56511, logEntry);
                        // If this send throws, the new entry is swallowed by the catches and is
                        // not put back into pendingLogs.
                        messenger.send(envelope);
                    } catch (RemoteException e) {

                    } catch (Exception e){

                    }
                } else {
                    // 서비스 미연결: 메모리 큐에 임시 적재
                    pendingLogs.add(logEntry);
                }
            } else {
                // Same ordering as the IPC branch. The direct logger additionally receives the
                // "c_dataunit" value as JSON, but only when a crash record under "c" also exists.
                if (logStore.isRegistered()) {
                    try {
                        if (!this.pendingFlushed) {
                            SharedPreferences sp = this.context.getSharedPreferences("mpas", android.content.Context.MODE_PRIVATE);
                            String pending = sp.getString("c", "");
                            String dataunit = sp.getString("c_dataunit", "");

                            if (!pending.isEmpty()) {
                                synchronized (MAXY.this) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("c", "");
                                    // Both keys are cleared together with commit, which writes
                                    // synchronously before the stored values are replayed.
                                    editor.putString("c_dataunit", "");
                                    editor.commit();
                                }
                                if (!dataunit.isEmpty()) {
                                    logStore.enqueueJson(dataunit);
                                }

                                if (!pending.isEmpty()) {
                                    logStore.parseAndLog(pending);
                                }
                            }
                            this.pendingFlushed = true;
                        }
                        if (this.pendingLogs.size() > 0) {
                            for (String pending : this.pendingLogs) {
                                logStore.parseAndLog(pending);
                            }
                            this.pendingLogs.clear();
                        }
                        if (!this.pendingData.isEmpty()) {
                            logStore.parseAndLog(this.pendingData);
                            this.pendingData = "";
                        }
                        logStore.parseAndLog(logEntry);
                    } catch (Exception e) {
                    }
                } else {
                    // 서비스 미연결: 메모리 큐에 임시 적재
                    pendingLogs.add(logEntry);
                }
            }
        }
    }

    /**
     * Asks the sink to send what it holds now; in IPC mode nothing happens until the Messenger
     * exists.
     */
    public final void requestFlush() {
        if (useIpc) {
            try {
                if(messenger == null)
                    return;

                Message msg = Message.obtain(null, 56512);
                messenger.send(msg);
            } catch (Exception e) {
            }
        } else {
            logStore.requestFlush();
        }
    }

    /**
     * In direct mode this clears the logger's stored log; HttpTask calls it when the server
     * rejects the app.
     */
    public final void flush() {
        if (useIpc) {
            try {
                if(messenger == null)
                    return;

                Message msg = Message.obtain(null, 565100);
                messenger.send(msg);
            } catch (Exception e) {
            }
        } else {
            logStore.clearLog();
        }
    }
    //endregion

    //region Diagnostics + crash handling
    // 스레드 덤프 생성
    public final String buildThreadDump() {
        // Lists each thread's name followed by its frames separated by "\n\t". On API 24 and above
        // it then appends the main looper thread again. Any exception stops the listing and
        // returns the partial text.
        StringBuilder dump = new StringBuilder();
        try {
            Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
            Iterator<Thread> threadIterator = threadMap.keySet().iterator();
            while (threadIterator.hasNext()) {
                Thread thread = threadIterator.next();
                dump.append("Thread Name: " + thread.getName());
                dump.append("\n");
                StackTraceElement[] elements = threadMap.get(thread);
                for (StackTraceElement element : elements) {
                    dump.append(element.toString());
                    dump.append("\n\t");
                }
                dump.append("\n");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Thread thread = Looper.getMainLooper().getThread();
                dump.append("\n");
                dump.append("Thread Name: " + thread.getName());

                StackTraceElement[] elements = thread.getStackTrace();

                for (StackTraceElement element : elements) {
                    dump.append(element.toString());
                    dump.append("\n\t");
                }
                dump.append("\n");
            }
        } catch (Exception ex) {
        }
        return dump.toString();
    }

    /**
     * The process is about to die, so instead of going through the Messenger, the report is
     * written to shared preferences under "c" as a complete entry. The first enqueue of a later
     * run replays it.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        private CrashHandler() {}

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                String crashLog = "";
                try {
                    // general exception message
                    crashLog = throwable.getClass() + ": " + throwable.getLocalizedMessage()  + "\n";

                    StackTraceElement[] stackTrace = throwable.getStackTrace();
                    for (StackTraceElement te : stackTrace) {
                        crashLog += "at "+te.toString()+"\n";
                    }

                    // Unlike the ANR listener, this checks for a null cause, so a crash without a
                    // cause still gets a clean report.
                    if(throwable.getCause() != null) {
                        crashLog += "Caused by: " + throwable.getCause() + "\n";
                        StackTraceElement[] stackTraceCause = throwable.getCause().getStackTrace();
                        for (StackTraceElement te : stackTraceCause) {
                            crashLog += "at " + te.toString() + "\n";
                        }
                    }
                } catch (Exception e){}

                crashLog += "\n==========AllThreadTrace\n";
                crashLog += MAXY.dumpThreads(MAXY.this); // get all Threads if need

                crashLog += "\n==========Logcat\n";
                crashLog += LogcatReader.read(getContext(MAXY.getInstance()));

                if (debug) Log.e(tag, crashLog);

                SharedPreferences sp = getContext(MAXY.this).getSharedPreferences("mpas", android.content.Context.MODE_PRIVATE);
                Date now = new Date();
                synchronized (CrashHandler.this) {
                    SharedPreferences.Editor editor = sp.edit();
                    // Matches enqueue's five-field layout including the timestamp, so the stored
                    // line can be replayed unchanged. For example: "2097152,,<escaped
                    // report>,0,<millis>". An empty report falls back to the exception message, or
                    // "" if that is null.
                    String crash = String.format("%d,%s,%s,%d,%d", 2097152L, "", (crashLog.isEmpty() ? (throwable.getMessage() == null ? "" : throwable.getMessage()) : crashLog).replaceAll(",", "^").replaceAll("\n", "|"), 0, now.getTime());
                    editor.putString("c", crash);
                    // commit writes synchronously, so the record is on disk before the process
                    // ends.
                    editor.commit();
                }
                // Waits three seconds before handing the crash to the previous handler, which
                // usually terminates the process.
                Thread.sleep(3000);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The finally block runs whether or not building or saving the report failed, so
                // the previous handler is always invoked when one exists.
                if (getDefaultHandler(MAXY.this) != null) {
                    getDefaultHandler(MAXY.this).uncaughtException(thread, throwable);
                }
            }
        }
    }
    //endregion

    //region Networking tasks
    /* ═════════════════════════════════════════════
     *  SDK 사용 여부 앱 정보 확인 및 성능 측정 시작(관리자에서 사용유무 처리)
     * ═════════════════════════════════════════════ */
    public class HttpTask extends AsyncTask<String, Void, String>{
        public String url;
        /**
         * Mode 0 is the target-app check, with retries and JSON handling in onPostExecute. Mode 1
         * sends one request and ignores the reply.
         */
        public int mode = 0;
        /**
         * Shadows the outer serverType. In mode 0 it is filled from params[1], and onPostExecute
         * applies this copy.
         */
        public String serverType = "0";

        public int connectTimeout = 10000;// 10초
        public int readTimeout = 30000;// 30초
        public int attempts = 0;
        public final int maxRetries = 3;

        public HttpTask(String url, int mode) {
            this.url = url;
            this.mode = mode;
        }

        @Override
        public void onPreExecute() {}

        @Override
        public String doInBackground(String... params) {
            // Up to three attempts, returning the first reply that parses as a JSON object. If
            // started is false, the loop stops after the first attempt and no later retry is
            // scheduled.
            if (mode == 0) {
                this.serverType = params[1];
                String data = "";
                for(int i = 0 ; i < maxRetries ; i++) {
                    data = httpRequest(this.url, params[0]);
                    if (!MAXY.isStarted(MAXY.this)) {
                        break;
                    }
                    if (data != null && !data.isEmpty()) {
                        try {
                            new JSONObject(data);
                            return data;
                        } catch(Exception ignored){
                        }
                    }
                    // After the third failed attempt, a fresh mode-0 task with the same parameters
                    // is scheduled 60000 ms later. This attempt still returns the last reply, and
                    // onPostExecute then handles it.
                    if (i == maxRetries - 1) {
                        Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                AsyncTask<String, Void, String> task = new HttpTask(HttpTask.this.url, 0);
                                task.execute(new String[]{params[0], params[1]});
                                // Each retry uses its own Timer and cancels it after starting the
                                // task, so the timer's thread ends.
                                timer.cancel();
                            }
                        };
                        timer.schedule(timerTask, 60000);
                    }
                }
                return data;
            } else if (mode == 1) {
                return httpRequest(this.url, params[0]);
            }
            return null;
        }

        /**
         * Uses POST when param is non-empty and GET otherwise. It records a request event, a
         * response-code event and, for a body read on 200 or 201, a size event whose count is the
         * elapsed milliseconds. It returns the body, or the status message on another code, or ""
         * on an exception before reading.
         */
        public final String httpRequest(String requestUrl, String param) {

            String result = "";
            HttpURLConnection conn = null;

            try {
                ElapsedTimer timer = new ElapsedTimer();
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();

                // request parameter가 있을 경우는 POST 없을경우는 GET
                if(param != null && !param.isEmpty()){
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true); // OutputStream으로 POST 데이터를 넘겨주겠다는 옵션.
                    conn.setDoInput(true); // InputStream으로 서버로부터 응답을 받겠다는 옵션.
                    conn.setUseCaches (false);              // 캐시를 사용하지 않음.
                    conn.setDefaultUseCaches (false);       // 디폴트 캐시 사용하지 않음.
                    conn.setInstanceFollowRedirects (false);// 리다이렉트 처리하지 않음.
                    conn.setAllowUserInteraction (false);// 사용자 상호작용을 허용하지 않음.
                } else{
                    conn.setRequestMethod("GET");
                }

                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestProperty ( "Content-Type" , "application/x-www-form-urlencoded");

                if (debug) Log.d(MAXY.this.tag , "요청값 ::::::::: "+param);

                // Uses the outer object's serverType, not the task's copy. Only under "0" does the
                // logged request event carry the escaped body.
                if (getServerType().equals("0"))
                    MAXY.getInstance().recordRaw(String.format("%d,%s,%s,%d", 524289L, requestUrl, param.replaceAll(",", "^").replaceAll("\n", "|") ,0));
                else
                    MAXY.getInstance().recordRaw(String.format("%d,%s,%s,%d", 524289L, requestUrl, "" ,0));

                conn.connect();

                //add request parameter in the connection and send here using output stream
                if(param != null && !param.isEmpty()){
                    OutputStream os = conn.getOutputStream();
                    os.write(param.getBytes("UTF-8")); // 출력 스트림에 출력.
                    os.flush(); // 출력 스트림을 플러시(비운다)하고 버퍼링 된 모든 출력 바이트를 강제 실행.
                    os.close(); // 출력 스트림을 닫고 모든 시스템 자원을 해제.
                }

                //Get
                int responseCode = conn.getResponseCode();

                if (debug) Log.d(MAXY.this.tag , "응답값 ::::::::: code : "+responseCode);
                MAXY.getInstance().recordRaw(String.format("%d,%s,%d,%d", 524290L, requestUrl, responseCode ,0));

                // Only 200 and 201 bodies are read; any other code returns the server's reason
                // phrase instead of a body.
                if ( HttpURLConnection.HTTP_OK == responseCode   // 응답 코드가 "연결 성공"과 같은지 확인
                        || HttpURLConnection.HTTP_CREATED == responseCode) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream ( ) ;
                    InputStream is = new BufferedInputStream(conn.getInputStream());  //inputStream 값 가져오기
                    byte[] byteBuffer = new byte[1024];	// 바이트단위 입력스트림을 읽음

                    // 바이트단위 입력스트림을 읽음
                    while ( true ) {
                        int nLength = is.read(byteBuffer);
                        if ( nLength != -1) //읽을 데이터가 없을때 까지 반복
                            baos.write(byteBuffer, 0, nLength);
                        else
                            break;
                    }
                    // 데이터 전송이 완료되면 문자열로 뽑는다.
                    result = new String(baos.toByteArray(), "UTF-8");

                    //결과 출력 - No BufferedReader
                    try {
                        if (debug) Log.d(MAXY.this.tag , "응답값 ::::::::: data : "+result);
                        baos.close();
                        is.close();
                        // The size field counts UTF-16 characters of the decoded string, not
                        // received bytes.
                        MAXY.getInstance().recordRaw(String.format("%d,%s,%s,%d", 524291L, requestUrl, String.format("RCVSIZE:%dB", result.length()), timer.elapsedMillis()));
                    } catch (Exception e){

                    }
                } else
                    return conn.getResponseMessage();
            } catch (Exception e){
                return result;
            } finally {
                // Runs on every path, including the early returns above, so the connection is
                // always released.
                if (conn != null) conn.disconnect();
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (debug) Log.d(MAXY.this.tag , "결과값 ::::::::: "+result);

            // Only mode 0 is handled. The five getString calls are required, and a missing key
            // throws JSONException into the catch below. The later optional keys each have their
            // own try, so a missing one is skipped.
            if (mode == 0) {
                try {
                    JSONObject resultJSON = new JSONObject(result);

                    String logAddr = resultJSON.getJSONObject("res").getString("LogAddr");
                    String deviceId = resultJSON.getJSONObject("res").getString("deviceId");
                    String isTarget = resultJSON.getJSONObject("res").getString("useYn");
                    String loggingInterval = resultJSON.getJSONObject("res").getString("LoggingInterval");
                    String bundleUnits = resultJSON.getJSONObject("res").getString("BundleUnits");

                    try {
                        JSONObject logType = resultJSON.getJSONObject("res").getJSONObject("logType");
                        if (debug)
                            Log.d(tag, "결과값 LogType ::::::::: " + logType.toString());

                        MAXY.this.parseLogTypes(logType);
                    } catch(Exception e){
                    }

                    try {
                        String webPerfCheckYn = resultJSON.getJSONObject("res").getString("webPerfCheckYn");
                        MAXY.this.setWebPerfCheck(webPerfCheckYn);
                    } catch(Exception e){
                    }

                    try {
                        String vipYn = resultJSON.getJSONObject("res").getString("vipYn");
                        MAXY.this.setVip(vipYn);
                    } catch(Exception e){
                    }

                    try {
                        String pageLogAddr = resultJSON.getJSONObject("res").getString("PageLogAddr");
                        // Both addresses travel as one string joined by "#lorsanix#", e.g. "A" and
                        // "B" become "A#lorsanix#B".
                        logAddr += "#lorsanix#" + pageLogAddr;
                    } catch(Exception e){
                    }

                    // Case-insensitive, so "y" also accepts. Example: useYn "N" sets valid false
                    // and flushes, and enqueue then drops events only while started is also false.
                    if(isTarget.equalsIgnoreCase("Y")){
                        MAXY.setValid(MAXY.this, true);
                        MAXY.this.setConfig(logAddr, deviceId, loggingInterval, bundleUnits);
                        MAXY.applyServerType(MAXY.this, serverType);
                    } else{
                        MAXY.setValid(MAXY.this, false);
                        MAXY.flushInstance(MAXY.this);
                    }
                } catch (JSONException ignored) {
                    // A reply that is not JSON, or that lacks a required key, disables logging
                    // only when not yet started; an already started session keeps its state.
                    if(!MAXY.isStarted(MAXY.this)) {
                        MAXY.setValid(MAXY.this, false);
                        MAXY.flushInstance(MAXY.this);
                    }
                }
            }
        }
    }
    //endregion

    //region License verification
    public final boolean verifyLicense(){
        // base64 디코딩
        try {
            // Decodes Base64, decrypts it, and splits the text on "|". The first part must equal
            // the package name ignoring case, and an optional second part fills appName when that
            // is empty. Any other part count or any exception sets valid false; this method never
            // sets it back to true.
            byte[] decodedBytes = Base64.decode(getLicenseKey().getBytes(), Base64.NO_WRAP);
            String decrypted = new String(Crypto.decrypt(decodedBytes));
            String[] licenseInfo = decrypted.split("\\|");
            if(licenseInfo.length == 2){
                if(licenseInfo[0].equalsIgnoreCase(context.getPackageName())){
                    // appName later becomes the request URL prefix in checkTargetApp and
                    // postMaxyInfo.
                    if(appName.isEmpty())
                        appName = licenseInfo[1];
                }
                else {
                    valid = false;
                    return false;
                }
            } else if(licenseInfo.length == 1){
                if(licenseInfo[0].equalsIgnoreCase(context.getPackageName())){
                }
                else {
                    valid = false;
                    return false;
                }
            } else {
                valid = false;
                return false;
            }
        } catch (Throwable ignored) {
            valid = false;
            return false;
        }
        return true;
    }
    //endregion

    //region Target app checks + status POSTs
    /* ═════════════════════════════════════════════
     *  SDK 사용 여부 앱 정보 확인 및 성능 측정 시작(관리자에서 사용유무 처리)
     * ═════════════════════════════════════════════ */
    // 대상 앱 확인 서버 요청.
    public final void checkTargetApp(Context context,String appName,String appId,String serverType,String deviceId){

        // Repeats the license check so that calling this directly, rather than through
        // initTargetApp, is still gated.
        if (!verifyLicense()) return;

        if(this.appName.isEmpty())
            this.appName = context.getResources().getString(R.string.mpas_app_name);

        if(appId.isEmpty())
            appId = context.getPackageName();

        this.appId = appId;

        if(deviceId.isEmpty())
            deviceId = DeviceInfo.getDeviceId(context);

        this.deviceId = deviceId;

        // Built from the appName parameter. The form values below are inserted without URL
        // encoding.
        String url = appName + "?post=targetAppChk";
        String param = String.format("deviceId=%s&serverType=%s&appId=%s&osVer=%s&osType=Android&model=%s&maxyVer=%s&appVerCd=%d",deviceId,serverType,appId,Build.VERSION.RELEASE,new DeviceInfo(context).getModel(),this.version,new DeviceInfo(context).getVersionCode());

        AsyncTask<String, Void, String> task = new HttpTask(url, 0);
        // doInBackground reads params[0] as the body and params[1] as the server type, so both
        // must be present in this order.
        task.execute(new String[]{param, serverType});
    }

    /* ═════════════════════════════════════════════
     *  MAXY 정보 전송
     * ═════════════════════════════════════════════ */
    public void sendMaxyInfo(Context context){
        if(appName.isEmpty())
            appName = context.getResources().getString(R.string.mpas_app_name);
        // Passes an empty userId and jsonData, so those two form fields are left out.
        postMaxyInfo(context, appName, appId, "", serverType, deviceId, token, "");
        // Set as soon as the request is queued, since the task runs asynchronously and this method
        // never sees its result.
        setInfoSent(true);
    }

    /* ═════════════════════════════════════════════
     *  setMaxyInfo 서버 요청
     * ═════════════════════════════════════════════ */
    public final void postMaxyInfo(Context context,String appName,String appId,String userId,String serverType,String deviceId,String token,String jsonData) {
        String url = appName+"?post=setMaxyInfo";
        // phoneNo is always sent empty. Only userId and jsonData, appended below, are encoded with
        // Uri.encode.
        String param = String.format("deviceId=%s&serverType=%s&token=%s&appId=%s&osVer=%s&osType=Android&model=%s&phoneNo=%s&maxyVer=%s&appVerCd=%d",deviceId,serverType,token,appId,Build.VERSION.RELEASE,new DeviceInfo(context).getModel(),"",this.version,new DeviceInfo(context).getVersionCode());
        if(!userId.isEmpty())
            param += "&userId="+Uri.encode(userId);
        if(!jsonData.isEmpty())
            param += "&jsonData="+Uri.encode(jsonData);

        AsyncTask<String, Void, String> task = new HttpTask(url, 1);
        task.execute(new String[]{param});
    }

    /* ═════════════════════════════════════════════
     *  사용자 정보 전송
     * ═════════════════════════════════════════════ */
    public void sendUserInfo(Context context, String userId, String jsonData){
        if(appName.isEmpty())
            appName = context.getResources().getString(R.string.mpas_app_name);
        postMaxyInfo(context, appName, appId, userId, serverType, deviceId, token, jsonData);
    }

    // 라이선스 확인 후 대상 앱 확인 실행.
    public void initTargetApp(Context context){
        // On a failed check, the message is logged only in debug mode, and no request is made.
        if(!verifyLicense()){
            if (MAXY.this.debug) Log.d(MAXY.this.tag , context.getResources().getString(R.string.mpas_error_not_app_name));
            return;
        }

        if(this.appName.isEmpty())
            this.appName = context.getResources().getString(R.string.mpas_app_name);

        // Passes the stored appId, serverType and deviceId, which init fills; when called before
        // init, checkTargetApp falls back to the package name and a computed device id.
        checkTargetApp(context, this.appName, this.appId, this.serverType, this.deviceId);
    }
    //endregion
}
