/*
 * Builds a stable per-device, per-app ID by hashing the ANDROID_ID and package name, joined by
 * "|", into a name-based (MD5, version 3) UUID string.
 */
package ae;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 로그 줄 17번 칸의 고유 ID: 기기 ID(ANDROID_ID)와 패키지 이름에서 만든 이름 기반 UUID.
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {}

    public static String getUniqueId(Context context) {
        String seed = DeviceInfo.getDeviceId(context) + "|" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
