// Stand-in for the NetFUNNEL waiting-room client (netfunnel.Netfunnel): a local waiting room that sends continue codes while the caller waits, then success.
package netfunnel;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Netfunnel {

    public interface NetfunnelListener {
        void netfunnelMessage(Netfunnel netfunnel, NetfunnelCode code);
    }

    public enum NetfunnelCode {
        Success(200), NotUsed(201), Bypass(202), ErrorBypass(203), ExpressNumber(204),
        Continue(300), ContinueInterval(301),
        Block(400), UserStop(401), ErrorService(500);

        private final int value;

        NetfunnelCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static NetfunnelCode fromValue(int value) {
            for (NetfunnelCode code : values()) {
                if (code.value == value) return code;
            }
            return ErrorService;
        }

        public boolean isSuccess() {
            return value >= 200 && value < 300;
        }

        public boolean isContinue() {
            return this == Continue || this == ContinueInterval;
        }

        public boolean isWaiting() {
            return isContinue();
        }

        public boolean isBlock() {
            return this == Block;
        }

        public boolean isFail() {
            return this == Block;
        }

        public boolean isUserStop() {
            return this == UserStop;
        }

        public boolean isStop() {
            return this == UserStop;
        }
    }

    /** 대기실 설정: 앞선 대기자 수(시스템 속성 netfunnel.waiting), 초당 입장 수, 확인 주기(초) */
    public static class Config {
        private final String key = UUID.randomUUID().toString();
        private final int ttl = 1;
        private final int tps = 1;
        private final int maxWaitTime = 60;

        public String getKey() { return key; }
        public int getTtl() { return ttl; }
        public int getTps() { return tps; }
        public int maxWaitTime() { return maxWaitTime; }
    }

    /** 대기 상태 (status / uiStatus / waitInfo / result 모두 이 값을 본다) */
    public class Status {
        private final int total;
        private int ahead;
        private int noticeCount;
        private int updateCount;
        private NetfunnelCode code = NetfunnelCode.ContinueInterval;

        Status(int ahead) {
            this.total = ahead;
            this.ahead = ahead;
        }

        public int getWaitTimeSec() { return ahead * config.ttl / config.tps; }
        public int getProgressRate() { return total == 0 ? 100 : (total - ahead) * 100 / total; }
        public int getWaitCountAhead() { return ahead; }
        public int getWaitCountBehind() { return 0; }
        public int getNoticeCount() { return noticeCount; }
        public int getUpdateCount() { return updateCount; }
        public int getUiWaitTimeSec() { return getWaitTimeSec(); }
        public int getUiWaitCountAhead() { return ahead; }
        public int getUiWaitCountBehind() { return 0; }
        public float progress() { return getProgressRate(); }
        public float waitTime() { return getWaitTimeSec(); }
        public String message() { return code.name(); }
        public int ttl() { return config.ttl; }
    }

    private static Netfunnel current;

    private final Config config = new Config();
    private final Status status;
    private final NetfunnelListener listener;
    private final Handler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean finished;

    private Netfunnel(NetfunnelListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
        this.status = new Status(Integer.getInteger("netfunnel.waiting", 2));
    }

    /** 대기열 진입: 차례가 될 때까지 계속 코드를, 그 다음 성공 코드를 보낸다 */
    public static Netfunnel start(String serviceId, String actionId, NetfunnelListener listener, Handler handler) {
        // serviceId and actionId are ignored. The NetFUNNEL client asks its server for a place in
        // that service and action's queue, but here the count ahead comes from the
        // netfunnel.waiting system property (default 2) and drops by one each second.
        if (current != null) current.finish();
        Netfunnel netfunnel = new Netfunnel(listener, handler);
        current = netfunnel;
        netfunnel.send(netfunnel.status.ahead > 0 ? NetfunnelCode.ContinueInterval : NetfunnelCode.Success);
        if (netfunnel.status.ahead > 0) netfunnel.main.postDelayed(netfunnel::check, netfunnel.config.ttl * 1000L);
        return netfunnel;
    }

    /** 입장 완료: 현재 세션을 반납 */
    public static void stop() {
        if (current != null) current.finish();
        current = null;
    }

    /** 사용자가 대기를 그만둠 */
    public void close() {
        if (finished) return;
        finish();
        send(NetfunnelCode.UserStop);
    }

    private void check() {
        if (finished) return;
        status.ahead = Math.max(0, status.ahead - config.tps);
        status.updateCount++;
        if (status.ahead > 0) {
            send(NetfunnelCode.Continue);
            main.postDelayed(this::check, config.ttl * 1000L);
        } else {
            send(NetfunnelCode.Success);
        }
    }

    private void finish() {
        finished = true;
        main.removeCallbacksAndMessages(null);
    }

    private void send(NetfunnelCode code) {
        status.code = code;
        status.noticeCount++;
        main.post(() -> {
            if (listener != null) listener.netfunnelMessage(this, code);
            if (handler != null) handler.sendMessage(handler.obtainMessage(code.value(), this));
        });
    }

    public Config getConfig() { return config; }
    public Config config() { return config; }
    public Status getStatus() { return status; }
    public Status getUiStatus() { return status; }
    public Status waitInfo() { return status; }
    public Status result() { return status; }
}
