/*
 * Holds one interval's device info and running statistics as public fields. It moves them between
 * JSON, a comma-separated line and a reset state by walking the FIELDS name list with reflection.
 * FIELDS fixes both the JSON keys and the order of the values in toString. load and toJson use the
 * same keys, so a saved object can be read back.
 */
package wd;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 한 구간(화면 시작부터 다음 시작/전환까지)의 요약 기록. MpasLogger 가 이벤트마다 통계를 더해
 * "c_dataunit" 에 JSON 으로 두고, 구간이 닫히면 toString() 을 페이지 로그 서버로 보낸다.
 */
public class DataUnit {

    // 앱/기기 정보 (구간이 바뀌어도 유지)
    public String device = "";
    public String appId = "";
    public String serverType = "";
    public String osType = "";
    public String manufacturer = "";
    public String osVersion = "";
    public String sdkVersion = "";
    public String hardware = "";
    public String timeZone = "";
    public String ipAddress = "";
    public String vip = "";
    public String flagged = "";
    public String eventName = "";
    public String appStartTime = "";
    public String startTime = "";
    public String endTime = "";

    // 구간 통계
    public int networkType = 0;
    public int eventCount = 0;
    public int sampleCount = 0;
    public int rsrpCount = 0;
    public int eventValueCount = 0;
    public int groupedEventCount = 0;
    public int code131077Count = 0;
    public int extraValueCount = 0;
    public long eventValueSum = 0;
    public long extraValueSum = 0;
    public double duration = 0;
    public double lastEventOffset = 0;
    public int sumSignalStrength = 0;
    public int maxSignalStrength = 0;
    public int minSignalStrength = 0;
    public int avgSignalStrength = 0;
    public int sumRamRss = 0;
    public int maxRamRss = 0;
    public int minRamRss = 0;
    public int avgRamRss = 0;
    public int sumRssiGap = 0;
    public int maxRssiGap = 0;
    public int minRssiGap = 0;
    public int avgRssiGap = 0;
    public int sumRsrp = 0;
    public int maxRsrp = 0;
    public int minRsrp = 0;
    public int avgRsrp = 0;
    public double sumBatteryLevel = 0;
    public double maxBatteryLevel = 0;
    public double minBatteryLevel = 0;
    public double avgBatteryLevel = 0;

    // 저장/전송 순서
    private static final String[] FIELDS = {
            "device", "appId", "serverType", "osType", "manufacturer", "osVersion", "sdkVersion",
            "hardware", "timeZone", "ipAddress", "vip", "flagged", "eventName", "appStartTime",
            "startTime", "endTime", "networkType", "eventCount", "sampleCount", "rsrpCount",
            "eventValueCount", "groupedEventCount", "code131077Count", "extraValueCount",
            "eventValueSum", "extraValueSum", "duration", "lastEventOffset",
            "sumSignalStrength", "maxSignalStrength", "minSignalStrength", "avgSignalStrength",
            "sumRamRss", "maxRamRss", "minRamRss", "avgRamRss",
            "sumRssiGap", "maxRssiGap", "minRssiGap", "avgRssiGap",
            "sumRsrp", "maxRsrp", "minRsrp", "avgRsrp",
            "sumBatteryLevel", "maxBatteryLevel", "minBatteryLevel", "avgBatteryLevel"
    };

    /**
     * Every method walks FIELDS in order, so a new statistic needs both a public field and an
     * entry there. getField sees only public fields, so a listed name without a matching public
     * field throws IllegalStateException.
     */
    private Field field(String name) {
        try {
            return DataUnit.class.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public void load(JSONObject json) {
        try {
            for (String name : FIELDS) {
                Field f = field(name);
                // The setter is chosen by the field's type: String, int and long have their own,
                // and any other type is set as a double. Missing keys load as "" or 0, and optInt
                // gives 0 for text that is not a number, so {"eventCount":"x"} loads eventCount 0.
                if (f.getType() == String.class) f.set(this, json.optString(name, ""));
                else if (f.getType() == int.class) f.setInt(this, json.optInt(name, 0));
                else if (f.getType() == long.class) f.setLong(this, json.optLong(name, 0));
                else f.setDouble(this, json.optDouble(name, 0));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (String name : FIELDS) {
                // get boxes primitives, so the JSON holds Integer, Long and Double values next to
                // the strings, and load can read this object back.
                json.put(name, field(name).get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    // 구간 통계만 비운다. 앱/기기 정보, 앱 시작 시각과 이벤트 순번(eventCount)은 이어진다.
    public void reset() {
        // A fresh instance supplies the zero defaults for every numeric field.
        DataUnit empty = new DataUnit();
        try {
            for (String name : FIELDS) {
                Field f = field(name);
                // Every String field is kept, including eventName, startTime and endTime, and so
                // is eventCount. For example, eventCount 5, sumRsrp 120 and duration 3.5 become 5,
                // 0 and 0.0.
                if (f.getType() != String.class && !name.equals("eventCount")) f.set(this, f.get(empty));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // 전송용: 필드 값을 FIELDS 순서대로 쉼표로 잇는다.
    @Override
    public String toString() {
        StringBuilder line = new StringBuilder();
        try {
            for (String name : FIELDS) {
                if (line.length() > 0) line.append(',');
                // Each value is appended in its String.valueOf form, so an int zero prints as 0
                // and a double zero as 0.0.
                line.append(field(name).get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return line.toString();
    }
}
