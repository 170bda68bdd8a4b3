/*
 * Unpacks server replies whose JSON envelope carries a status and a message field holding
 * Base64-encoded RSA ciphertext. Each parser decodes the Base64, decrypts it with the private key
 * from Constants and reads the plaintext as UTF-8. Status 1 means the plaintext is the JSON
 * payload, parsed into one object or a list; any other status keeps the plaintext as the error
 * text. The list parser also recognizes an HTML error page and reports its title.
 */
package learn.com.gaosi.util;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import learn.com.gaosi.application.Constants;
import learn.com.gaosi.bean.ResultData;
import learn.com.gaosi.bean.ResultDataList;

/**
 * 解析远程数据工具类
 * 
 */
public class RemoteDataUtil {


	/**
	 * Package-private and non-final, and read by every decryption in this class.
	 */
	static String PRIVATE_KEY = Constants.PrivatKey;


	/** 解析ResultData */
	public static <T> ResultData<T> praseData(String httpData, Class<T> clazz)
			throws Exception {
		ResultData<T> resultData = JSONObject.parseObject(httpData,ResultData.class);

		byte[] decodedata = RSAUtils.decryptByPrivateKey(
				Base64.decode(resultData.getMessage().getBytes(), Base64.DEFAULT ),
				PRIVATE_KEY);
		String message = new String(decodedata,"UTF-8");
		Log.i("----", "praseData*******message==>" + message);
		// For example, status 1 with plaintext {"id":5} sets data to the parsed object and clears
		// message, while status 0 with plaintext "expired" only replaces message with "expired".
		if (1 == resultData.getStatus()) {
			T data = JSONObject.parseObject(message, clazz);
			resultData.setData(data);
			resultData.setMessage(null);
		} else {
			resultData.setMessage(message);
		}
		return resultData;
	}

	/** 解析ResultDataList */
	public static <T> ResultDataList<T> praseDataList(String httpData, Class<T> clazz)
			throws Exception {
		ResultDataList<T> resultDataList;

		// The JSON path runs unless the text contains both "<html>" and "</html>"; a page with
		// only one of the tags still goes to the JSON parser.
		if (!httpData.contains("<html>")||!httpData.contains("</html>")){

			resultDataList = JSONObject.parseObject(httpData, ResultDataList.class);

			byte[] decodedata = RSAUtils.decryptByPrivateKey(Base64.decode(resultDataList.getMessage().getBytes(), Base64.DEFAULT),PRIVATE_KEY);
			String message = new String(decodedata,"UTF-8");

		Log.i("----", "ResultDataList*******message==>" + message);
		if (1 == resultDataList.getStatus()) {
				List<T> datalist = JSONObject.parseArray(message, clazz);
				resultDataList.setData(datalist);
				resultDataList.setMessage(null);
		} else {
			resultDataList.setMessage(message);
		}

		}else {
			// An HTML page instead of JSON: report its title as the error message
			resultDataList=new ResultDataList<>();
			resultDataList.setStatus(0);
			// Adding 7, the length of "<title>", skips past the opening tag, so "<title>Not
			// Found</title>" yields "Not Found".
			String message=httpData.substring(httpData.indexOf("<title>")+7,httpData.indexOf("</title>"));
			resultDataList.setMessage(message);
		}
		return resultDataList;
	}

	public static <T> ResultData<T> praseDataGet(String httpData,
			Class<T> clazz) throws Exception {
		ResultData<T> resultData = JSONObject.parseObject(httpData,ResultData.class);
		byte[] decodedata = RSAUtils.decryptByPrivateKey(
				Base64.decode(resultData.getMessage().getBytes(), Base64.DEFAULT ),
				PRIVATE_KEY);
		String message = new String(decodedata, "UTF-8");
		Log.i("----", "praseDataGet*******message==>" + message);
		if (1 == resultData.getStatus()) {
			T data = JSONObject.parseObject(message, clazz);
			resultData.setData(data);
			resultData.setMessage(null);
		} else {
			resultData.setMessage(message);
		}
		return resultData;
	}

	/**
	 * Takes the same steps as praseDataList's JSON branch, without the HTML check or logging.
	 */
	public static <T> ResultDataList<T> praseDataListGet(String httpData, Class<T> clazz)throws Exception {
		ResultDataList<T> resultDataList = JSONObject.parseObject(httpData, ResultDataList.class);
		byte[] decodedata = RSAUtils.decryptByPrivateKey(Base64.decode(resultDataList.getMessage().getBytes(), Base64.DEFAULT),PRIVATE_KEY);
		String message = new String(decodedata,"UTF-8");
		if (1 == resultDataList.getStatus()) {
			List<T> datalist = JSONObject.parseArray(message, clazz);
			resultDataList.setData(datalist);
			resultDataList.setMessage(null);
		} else {
			resultDataList.setMessage(message);
		}
		return resultDataList;
	}



	/**
	 * description decode an RSA-encrypted Base64 string
	 *
	 * @param string
	 * @return String
	 */
	public static String decodeString(String string)  {
		// Stays empty when decoding, decryption or UTF-8 conversion throws, so callers cannot tell
		// a failure from an empty plaintext.
		String message="";
		try {
			byte[] decodedata = RSAUtils.decryptByPrivateKey(Base64.decode(string.getBytes(), Base64.DEFAULT) , PRIVATE_KEY);
			message = new String(decodedata, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;


	}

}
