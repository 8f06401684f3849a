package strategy

/**
 * 기본 억제 방식.
 */
class DefaultSuppressionStrategy : SuppressionStrategy
