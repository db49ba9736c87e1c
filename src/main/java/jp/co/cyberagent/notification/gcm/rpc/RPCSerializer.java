package jp.co.cyberagent.notification.gcm.rpc;

import java.io.InputStream;
import java.io.OutputStream;

public interface RPCSerializer {

	public String getContentType();

	/**
	 * Dtoをストリームに変換します。
	 * @param inputDto 変換するDto
	 * @param os 変換先のストリーム
	 * @throws Exception 変換中にエラーが発生
	 */
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream os) throws Exception;

	/**
	 * Returns the decoded result or throws on a server-reported error; RPCManager turns any
	 * exception into onFailure.
	 */
	public Object handleRPCResponseInputStream(InputStream is) throws Exception;
}
