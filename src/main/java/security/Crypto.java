/*
 * Both methods ignore their input and always throw IllegalStateException, so every caller of
 * decrypt or encrypt ends up in its own exception handling.
 */
package security;

/**
 * MAXY 라이선스 복호화(decrypt)와 전송 로그 암호화(encrypt).
 * 키는 라이선스 발급처·로그 서버와 나눠 갖는 비밀이라 이 소스에 들어 있지 않다.
 * 키 없이는 어느 쪽도 할 수 없으므로 두 메서드 모두 예외를 던지고, 호출하는 쪽의
 * 오류 처리(라이선스 무효, 로그 줄 버림)가 그대로 동작한다.
 */
public final class Crypto {

    private Crypto() {}

    public static byte[] decrypt(byte[] data) {
        throw new IllegalStateException("MAXY 키가 없어 복호화할 수 없습니다.");
    }

    public static byte[] encrypt(byte[] data) {
        throw new IllegalStateException("MAXY 키가 없어 암호화할 수 없습니다.");
    }
}
