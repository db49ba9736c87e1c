/*
 * Carries the method name and argument array that JsonRPCSerializer writes as "method" and
 * "params".
 */
package jp.co.cyberagent.notification.gcm.rpc;

import java.io.Serializable;

/**
 * RPCの転送用Dtoです。
 */
public class RPCInputDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 実行メソッドのメソッド名
	 */
	public String methodName = null;

	/**
	 * 引数
	 */
	public Object[] args = null;

}
