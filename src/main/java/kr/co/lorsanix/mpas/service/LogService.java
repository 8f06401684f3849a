/*
 * Exposes a Messenger binder that turns each incoming message code into one call on an MpasLogger
 * created in onCreate. The calls cover log lines, flush requests, the server address, the device
 * key, numeric settings, pausing and clearing. Numeric settings arrive as text and are parsed
 * here.
 */
package kr.co.lorsanix.mpas.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.logging.MpasLogger;

/**
 * MAXY 가 bindService 로 붙는 로그 서비스. MAXY 가 보내는 메시지 코드마다 직접 방식에서
 * MpasLogger 에 하던 일을 한다. 메시지 obj 가 String 이라 앱과 같은 프로세스에서 돈다.
 */
public class LogService extends Service {

    public MpasLogger logStore;

    /**
     * The handler runs on the main looper, so messages are handled one at a time in arrival order.
     * logStore is already set when they arrive, because onCreate runs before onBind hands out this
     * binder.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 56511: // 로그 한 줄
                    logStore.parseAndLog((String) msg.obj);
                    break;
                case 56512: // 전송 요청
                    logStore.requestFlush();
                    break;
                case 56513: // 로그 서버 주소 ("A#lorsanix#B")
                    logStore.register((String) msg.obj);
                    break;
                case 56514: // 기기 ID
                    logStore.saveDeviceKey((String) msg.obj);
                    break;
                case 56515: // 파일 전송 주기(초)
                    // The text must be a decimal integer such as "30"; otherwise Integer.parseInt
                    // throws NumberFormatException, and nothing here catches it.
                    logStore.setFileWaitLimit(Integer.parseInt((String) msg.obj));
                    break;
                case 56516: // 묶음 단위
                    logStore.setBatchSize(Integer.parseInt((String) msg.obj));
                    break;
                case 56517: // 서버 종류
                    logStore.setServerType(Integer.parseInt((String) msg.obj));
                    break;
                case 565198: // 수집 재개
                    logStore.setPaused(false);
                    break;
                case 565199: // 수집 중지
                    logStore.setPaused(true);
                    break;
                case 565100: // 쌓인 로그 버림
                    logStore.clearLog();
                    break;
                default:
                    // Unknown codes go to Handler's default handleMessage, which does nothing.
                    super.handleMessage(msg);
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        logStore = new MpasLogger(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        logStore.running = false;
        super.onDestroy();
    }
}
