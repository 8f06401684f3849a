package strategy

/**
 * 예외 억제(suppressed) 처리 방식.
 */
interface SuppressionStrategy
