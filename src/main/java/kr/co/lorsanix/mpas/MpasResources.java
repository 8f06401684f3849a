/*
 * Holds resource ids for SDK settings as static constants; the class cannot be instantiated.
 */
package kr.co.lorsanix.mpas;

/**
 * SDK 설정 리소스 id (res/values/mpas.xml).
 */
public final class MpasResources {

    private MpasResources() {}

    // "true" 이면 로그 파일을 작업 스레드에서 바로 전송, 아니면 UpdateLogTask 로 전송.
    public static final int directPost = R.string.mpas_direct_post;
}
