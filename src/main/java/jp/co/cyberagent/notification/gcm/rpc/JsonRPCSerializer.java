/*
 * Writes an RPCInputDto as a JSON-RPC request object and reads a JSON-RPC response. It returns the
 * response's "result", or throws BadResponseCodeException when an "error" member is present.
 * AsyncRequester creates a fresh instance for the request and another for the response. The only
 * state shared between instances is the static id counter.
 */
package jp.co.cyberagent.notification.gcm.rpc;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.cyberagent.notification.gcm.util.ClassUtil;
import jp.co.cyberagent.notification.gcm.util.LogUtil;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpStatus;

/**
 * HTTPリクエスト、レスポンスの処理を行うクラスです。
 */
public class JsonRPCSerializer implements RPCSerializer {

	private static final String TAG = JsonRPCSerializer.class.getSimpleName();

	/**
	 * Content-Type Header。
	 */
	public static final String CONTENT_TYPE = "application/json";

	/**
	 * パースエラー
	 */
	public static final int ERROR_CODE_PARSE_ERROR = -32700;

	/**
	 * 無効なRequest
	 */
	public static final int ERROR_CODE_INVALID_REQUEST = -32600;

	/**
	 * 存在しないメソッド
	 */
	public static final int ERROR_CODE_METHOD_NOT_FOUND = -32601;

	/**
	 * パラメータ不正
	 */
	public static final int ERROR_CODE_INVALID_PARAMS = -32602;

	/**
	 * Internalエラー
	 */
	public static final int ERROR_CODE_INTERNAL_ERROR = -32603;

	/**
	 * 通信時のID値。
	 * スレッドセーフ
	 */
	protected static final AtomicLong sequence = new AtomicLong(1);

	public JsonRPCSerializer() {
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream os) throws Exception {

		// JSONIC設定
		JSON json = new JSON();
		json.setLocale(Locale.getDefault());

		// LinkedHashMap keeps the keys in the written JSON in the order method, params, id.
		Map<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("method", inputDto.methodName);
		requestMap.put("params", inputDto.args);
		// The counter is static and atomic, so every instance shares it and concurrent tasks get
		// distinct ids: the first request gets 1, the next 2, and so on.
		requestMap.put("id", sequence.getAndIncrement());

		// At debug level the body is built as a pretty-printed string so it can be logged, then
		// written as UTF-8. Otherwise JSONIC writes straight to the stream.
		if(LogUtil.getLogLevel() == Log.DEBUG){
			json.setPrettyPrint(true);
			String jsonStr = json.format(requestMap);
			LogUtil.d(TAG, "リクエストで送信するJSONの内容:" + jsonStr);
			os.write(jsonStr.getBytes("UTF-8"));
		}else{
			json.format(requestMap, os);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object handleRPCResponseInputStream(InputStream is) throws Exception {

		//JSONIC設定
		JSON json = new JSON();
		json.setLocale(Locale.getDefault());

		Map<String, Object> map = json.parse(is);
		LogUtil.d(TAG, "JSON形式のレスポンスの内容のMap:" + map);
		// A body that parses to null ends in an IOException, which AsyncRequester stores and
		// reports through onFailure.
		if (map == null) {
			throw new IOException("レスポンスの内容が不正です。");
		}

		// A missing or null "error" counts as success. "result" is returned as parsed and may
		// itself be null.
		if (map.get("error") == null) {
			return map.get("result");
		} else {
			Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
			String message = ClassUtil.adjustObjectType(errorMap.get("message"), String.class);
			int errorCode = ClassUtil.adjustObjectType(errorMap.get("code"), Integer.class);
			int responseCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;

			// The standard JSON-RPC codes -32700, -32600, -32601 and -32602 become HTTP 400, while
			// -32603 and any other code keep 500. For example, code -32601 throws with
			// responseCode 400.
			switch (errorCode) {
			case ERROR_CODE_PARSE_ERROR:
			case ERROR_CODE_INVALID_REQUEST:
			case ERROR_CODE_METHOD_NOT_FOUND:
			case ERROR_CODE_INVALID_PARAMS:
				responseCode = HttpStatus.SC_BAD_REQUEST;
				break;
			case ERROR_CODE_INTERNAL_ERROR:
				String s = ClassUtil.adjustObjectType(errorMap.get("data"), String.class);
				break;
			}
			throw new BadResponseCodeException(message, responseCode);
		}
	}
}
