/*
 * Caches the connection type, IPv4 address and LTE/NR RSRP in volatile fields, so one thread can
 * refresh them while others read the latest value. refreshState fills the type and address from
 * ConnectivityManager, and refreshStateApi31 fills RSRP from TelephonyManager. The getters only
 * return what was last stored and never query the system. Until the first refresh they return
 * "Unknown", an empty address and "-1".
 */
package ae;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;

/**
 * 현재 네트워크 상태. MpasLogger 의 deviceWorker 가 3초마다 refreshState() 로 갱신하고,
 * 로그 줄을 만들 때 마지막 값을 읽는다.
 */
public class NetworkInfo2 {

    private final Context context;
    private volatile String networkType = "Unknown";
    private volatile String ipAddress = "";
    private volatile String rsrp = "-1";

    public NetworkInfo2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // "2G","3G","4G","5G","WIFI","Unknown"
    public String getNetworkType() {
        return networkType;
    }

    // LTE/NR RSRP (dBm), 없으면 "-1"
    public String getRsrp() {
        return rsrp;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    // 연결 종류와 IPv4 주소를 갱신한다.
    public void refreshState() {
        // Results are gathered in locals and stored after the lookup, so an exception stores
        // whatever was found before it and the defaults for the rest.
        String type = "Unknown";
        String ip = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            // Wi-Fi is tested first, so a network with both transports is labelled "WIFI"; a
            // network with neither stays "Unknown".
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = "WIFI";
            } else if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = cellularGeneration();
            }
            LinkProperties link = network == null ? null : cm.getLinkProperties(network);
            if (link != null) {
                for (LinkAddress address : link.getLinkAddresses()) {
                    // Each IPv4 address overwrites the previous one, so the last in the list is
                    // kept; IPv6 addresses are ignored, and a link without IPv4 leaves the address
                    // empty.
                    if (address.getAddress() instanceof Inet4Address) ip = address.getAddress().getHostAddress();
                }
            }
        } catch (Exception e) {
        }
        networkType = type;
        ipAddress = ip;
    }

    // API 31 이상: SignalStrength 의 LTE/NR 신호에서 RSRP 를 갱신한다.
    public void refreshStateApi31() {
        String value = "-1";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm.getSignalStrength();
            if (strength != null) {
                for (CellSignalStrength cell : strength.getCellSignalStrengths()) {
                    // Integer.MAX_VALUE is the platform's marker for an unavailable reading and
                    // also marks cell types that have no RSRP here, so neither overwrites value.
                    int dbm = Integer.MAX_VALUE;
                    if (cell instanceof CellSignalStrengthLte) dbm = ((CellSignalStrengthLte) cell).getRsrp();
                    else if (cell instanceof CellSignalStrengthNr) dbm = ((CellSignalStrengthNr) cell).getSsRsrp();
                    // The last usable cell wins; for example, LTE at -95 followed by NR at -88
                    // stores "-88".
                    if (dbm != Integer.MAX_VALUE) value = String.valueOf(dbm);
                }
            }
        } catch (Exception e) {
        }
        rsrp = value;
    }

    /**
     * Maps the data network type to a generation label; IWLAN counts as 4G, and any unlisted type
     * gives "Unknown".
     */
    private String cellularGeneration() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "Unknown";
            }
        } catch (Exception e) {
            // READ_PHONE_STATE 권한이 없으면 세대를 알 수 없다.
            return "Unknown";
        }
    }
}
