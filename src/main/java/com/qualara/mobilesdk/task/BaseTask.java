/*
 * Runs one encrypted request and reply with the server configured in MobileSDK, off the UI thread.
 * Subclasses supply only getCmd and the type arguments. doInBackground turns the params object
 * into JSON of the form {"cmd":..., "data":{...}} through getParams, Triple-DES encrypts it,
 * writes it over a plain TCP socket, reads one line back, decrypts it and parses it with Gson.
 * Failures are stored in mApiError rather than thrown. onPostExecute then closes the dialog and
 * calls either onError or onFinished. mRequestParams and mApiError are set on the worker thread
 * and read afterward by onPostExecute and by subclasses.
 */
package com.qualara.mobilesdk.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.BaseResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.Constant;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.TripleDES;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseTask<TRequestParams, TData, TResponseModel extends BaseResponseModel<TData>>
		extends AsyncTask<TRequestParams, Void, TResponseModel> {

	/**
	 * When a listener is set, each run ends in exactly one call, onError for transport failures or
	 * onFinished for any server reply.
	 */
	public interface ResponseListener<TData> {
		void onError(ApiError error);

		void onFinished(boolean isSuccess, int status, String message,
                        TData data);
	}

	/**
	 * The same key encrypts each request and decrypts each reply, so it has to match the server's
	 * key.
	 */
	private static final String TRIPLE_DES_KEY = "YOUR_TRIPLE_DES_KEY";

	protected Class<TResponseModel> mResponseModelClass;
	protected ResponseListener<TData> mListener;
	protected Context mContext;
	/**
	 * Stays null when the exchange completed; onPostExecute and subclasses use it to choose the
	 * error path.
	 */
	protected ApiError mApiError;
	private ProgressDialog mLoadingProgressDialog;
	/**
	 * Holds the first execute argument; it stays null if execute gets none, and then the request's
	 * "data" object is empty.
	 */
	protected TRequestParams mRequestParams;

	public BaseTask(Context context, Class<TResponseModel> responseClass,
			ResponseListener<TData> mListener,
			ProgressDialog loadingProgressDialog) {
		this.mResponseModelClass = responseClass;
		this.mListener = mListener;
		this.mContext = context;
		this.mLoadingProgressDialog = loadingProgressDialog;
	}

	// Sends the encrypted request over a raw socket and reads a single encrypted response line.
	@Override
	protected TResponseModel doInBackground(TRequestParams... params) {
		TResponseModel responseObj = null;
		// Only the first argument is used; extra ones are ignored.
		if (params != null && params.length > 0) {
			mRequestParams = params[0];
		}
		// With no network, no socket is opened; the result is null and OFF_LINE is reported.
		if (!CommonUtils.isNetworkConnected(mContext)) {
			mApiError = ApiError.OFF_LINE;
		} else {
			Socket socket = null;
			try {
				// The body is built before connecting, so an encryption failure lands in the
				// generic catch as UNKNOW with the socket still null.
				String body = getBody();

				MobileSDK manager = MobileSDK
						.getInstance();
				socket = new Socket();
				// The read timeout bounds the readLine below; when it expires, a
				// SocketTimeoutException is thrown and reported as OFF_LINE.
				socket.setSoTimeout(Constant.SOCKET_TIME_OUT);
				SocketAddress serverAddress = new InetSocketAddress(
						manager.getEndPointIP(), manager.getEndPointPort());
				// A connect that exceeds its timeout also throws SocketTimeoutException, so it too
				// becomes OFF_LINE.
				socket.connect(serverAddress, Constant.CONNECT_TIME_OUT);
				OutputStream os = socket.getOutputStream();

				// No length prefix or terminator is added; the server gets exactly the encrypted
				// string's UTF-8 bytes.
				byte[] byteToSend = body.getBytes("UTF-8");
				os.write(byteToSend, 0, byteToSend.length);
				os.flush();

				InputStream is = socket.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				// The reply is framed by a newline: only the first line is read and decrypted.
				String jsonEncoded = in.readLine();
				jsonEncoded = TripleDES.decrypt(jsonEncoded,
						TRIPLE_DES_KEY);
				LogUtil.logDebug(getCmd() + ": " + jsonEncoded);
				Gson gson = new Gson();

				// Gson maps the JSON fields onto the response model class; malformed JSON falls
				// into the generic catch as UNKNOW.
				responseObj = gson.fromJson(jsonEncoded, mResponseModelClass);
				socket.close();
				os.close();
				is.close();
			} catch (SocketTimeoutException e) {
				mApiError = ApiError.OFF_LINE;
				LogUtil.logError("SocketTimeoutException: " + e.getMessage());
			} catch (UnknownHostException e) {
				mApiError = ApiError.UNKNOW_HOST;
				LogUtil.logError("UnknownHostException: " + e.getMessage());
			} catch (Exception e) {
				mApiError = ApiError.UNKNOW;
				LogUtil.logError("Exception: " + e.getMessage());
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return responseObj;
	}

	private String getBody() throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		// Before encryption a LoginTask body looks like
		// {"cmd":"LOGIN","data":{"field":"value",...}}.
		String body = null;
		JSONObject jsonObject = createJsonObjectRequest(getCmd(),
				mRequestParams);
		if (jsonObject != null) {
			body = jsonObject.toString();
			LogUtil.logDebug("body : " + body);
			body = tripleDes(body);
		}
		return body;
	}

	private String tripleDes(String content)
			throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		return TripleDES.encrypt(content,
				TRIPLE_DES_KEY);
	}

	/**
	 * Every value is sent as a string because getParams uses toString: an int field count = 3
	 * becomes "count":"3". A JSONException is only printed, and the object built so far is still
	 * returned.
	 */
	private JSONObject createJsonObjectRequest(String cmdStr,
			TRequestParams requestParams) {
		JSONObject json = new JSONObject();
		List<NameValuePair> listParams = null;
		try {
			if (requestParams != null) {
				listParams = getParams(requestParams);
			}
			json.put("cmd", cmdStr);

			JSONObject jsonParams = new JSONObject();
			if (listParams != null) {
				for (NameValuePair nameValuePair : listParams) {
					jsonParams.put(nameValuePair.getName(),
							nameValuePair.getValue());
				}
			}
			json.put("data", jsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(TResponseModel result) {
		// The loading dialog closes whether or not anyone listens for the answer.
		if (mLoadingProgressDialog != null) {
			mLoadingProgressDialog.dismiss();
		}
		if (mListener != null) {
			// A recorded error wins even if a reply object was parsed before the failure.
			if (mApiError != null) {
				mListener.onError(mApiError);
			} else {
				// These defaults apply when no reply object exists: onFinished then reports
				// failure with status -1 and an empty message.
				int status = -1;
				String message = "";
				TData data = null;
				if (result != null) {
					if (!TextUtils.isEmpty(result.getStatus())) {
						// The status arrives as a string and must be numeric; a non-numeric value
						// throws NumberFormatException here on the UI thread.
						status = Integer.parseInt(result.getStatus());
					}
					message = result.getMessage();
					data = result.getData();
				}
                // Only a positive status counts as success: "1" gives true, while "0", "-2" or an
                // empty status (left at -1) give false.
                boolean isSuccess = status > 0;
                mListener.onFinished(isSuccess, status, message, data);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Walks the object's class and then each superclass, collecting every declared field, private
	 * and static included, except serialVersionUID. Fields whose value is null or has an empty
	 * toString are skipped. Null input returns null. Subclass fields come first, so when both
	 * declare the same name, the superclass value is put into the JSON later and overwrites the
	 * subclass one.
	 */
	public static List<NameValuePair> getParams(Object objRequest) {
		if (objRequest == null) {
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Class<?> cls = objRequest.getClass();
		while (cls != null) {
			Field[] feilds = cls.getDeclaredFields();
			for (Field field : feilds) {
				try {
					boolean access = field.isAccessible();
					if (!access) {
						field.setAccessible(true);
					}
					if (!TextUtils.equals(field.getName(), "serialVersionUID")) {
						Object obj = field.get(objRequest);
						if (obj != null) {
							String value = obj.toString();
                            if (!TextUtils.isEmpty(value)) {
                                params.add(new BasicNameValuePair(field.getName(),
                                        value));
                            }
                        }
					}
					field.setAccessible(access);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			cls = cls.getSuperclass();
		}
		return params;
	}

	/**
	 * Package-private, so every subclass has to live in this package; the value fills "cmd" and
	 * labels the debug log.
	 */
	abstract String getCmd();
}
