/*
 * Reads device, app, battery, radio and task facts on demand; each getter queries the platform
 * again and no state is kept besides the Context. The constructor keeps the application context
 * when there is one, so an instance does not hold on to an Activity. Every getter that can fail
 * swallows the exception and returns its fallback, so callers always get a value rather than an
 * error. The static getDeviceId needs no instance and is also what DeviceIdHelper hashes.
 */
package ae;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * MAXY 가 로그 줄과 서버 요청에 싣는 기기 정보. 권한이 없거나 읽을 수 없는 값은 기본값
 * (빈 문자열, "0", 0) 으로 돌려준다.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // 기기 ID: Settings.Secure.ANDROID_ID
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public long getVersionCode() {
        try {
            // Any exception from the package lookup yields 0 instead of a version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getHardware() {
        return Build.HARDWARE;
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    // 이 프로세스의 상주 메모리(VmRSS, kB)
    public String getRamRssValue() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    // Strips every non-digit, so "VmRSS:    12345 kB" becomes "12345"; the unit
                    // text is dropped and the number stays in kB.
                    return line.replaceAll("[^0-9]", "");
                }
            }
        } catch (Exception e) {
        }
        return "0";
    }

    // percent 가 true 면 백분율, false 면 배터리가 알려 준 값 그대로. 알 수 없으면 "".
    public String getBatteryLevel(boolean percent) {
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing, so there is nothing to unregister.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return "";
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0) return "";
        if (!percent) return String.valueOf(level);
        // Guards the division; for example, level 45 with scale 50 gives "90.0", a double string
        // rather than an integer.
        if (scale <= 0) return "";
        return String.valueOf(level * 100.0 / scale);
    }

    // 이동통신 신호 세기 단계 (0~4)
    public String getSignalStrength() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm.getSignalStrength();
            // A null SignalStrength, a missing service or a failing call all fall through to "0".
            if (strength != null) return String.valueOf(strength.getLevel());
        } catch (Exception e) {
        }
        return "0";
    }

    // 연결된 Wi-Fi AP 의 RSSI (dBm, 없으면 0)
    public int getRightRssi() {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A network ID of -1 means no configured network is connected, so the reported RSSI
            // would not describe a real link.
            if (wm.getConnectionInfo() != null && wm.getConnectionInfo().getNetworkId() != -1) {
                return wm.getConnectionInfo().getRssi();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    // 마지막 검색에서 가장 센 AP 의 RSSI (dBm, 없으면 0). 연결된 AP 와의 차이가 RssiGap.
    public int getLeftRssi() {
        int best = 0;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            for (ScanResult result : wm.getScanResults()) {
                // RSSI is negative dBm, so the first result seeds best and later ones replace it
                // only when stronger; for example, -70, -55, -80 leaves -55, and an empty list
                // keeps 0.
                if (best == 0 || result.level > best) best = result.level;
            }
        } catch (Exception e) {
        }
        return best;
    }

    // 앱 작업(Task) 들의 맨 위 화면 이름, '|' 로 구분 (로그 줄의 쉼표와 겹치지 않게)
    public String getQueueList() {
        StringBuilder list = new StringBuilder();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                // Tasks without a top activity are skipped, so no empty entry appears between
                // separators.
                if (task.getTaskInfo().topActivity == null) continue;
                if (list.length() > 0) list.append('|');
                list.append(task.getTaskInfo().topActivity.getShortClassName());
            }
        } catch (Exception e) {
        }
        return list.toString();
    }
}
