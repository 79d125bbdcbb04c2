package jp.fenvidor.n1.log;

/**
 * Parent of Logger.
 */
public class BaseLogger {
}
