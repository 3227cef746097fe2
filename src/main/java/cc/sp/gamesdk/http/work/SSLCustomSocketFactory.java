/*
 * Builds an Apache SSLSocketFactory whose trust store is loaded from a bundled raw resource.
 */
package cc.sp.gamesdk.http.work;

import android.content.Context;

import cc.sp.gamesdk.R;
import cc.sp.gamesdk.util.LogUtil;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLCustomSocketFactory extends SSLSocketFactory {
	
	private static final String TAG="SSLCustomSocketFactory";
	private static final String KEY_PASS = "KEYSTORE_PASSWORD";

	public SSLCustomSocketFactory(KeyStore truststore) throws Throwable {
		super(truststore);
	}

	/**
	 * Loads the resource into a keystore of the platform default type using KEY_PASS and closes
	 * the stream even if loading fails. Any error is logged and null is returned, so callers must
	 * handle a null factory.
	 */
	public static SSLSocketFactory getSocketFactory (Context context) {
		try {
			InputStream ins = context.getResources().
					openRawResource(R.raw.cert_sp);
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				trustStore.load(ins, KEY_PASS.toCharArray());
			} finally {
				ins.close();
			}
			return new SSLCustomSocketFactory(trustStore);
		} catch (Throwable e) {
			LogUtil.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
