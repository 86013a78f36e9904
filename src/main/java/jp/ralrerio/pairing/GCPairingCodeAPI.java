/*
 * Issues one GET to the check URL, allowing 4 seconds to connect and 4 to read, and reads a 200
 * reply as XML through parse, which fills the return code, message and token fields. run then
 * reports to the parent PairingCode. A non-200 status, any exception, or a return code other than
 * 0 goes to errordisp. Only a 0 code that comes with a token goes to setPairingCode.
 */
package jp.ralrerio.pairing;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.ralrerio.log.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the portal on its own thread whether a pairing code is known. The XML reply's returncode
 * and accessToken go to PairingCode.setPairingCode on success, else PairingCode.errordisp is told.
 * Call setStartData before start().
 */
public class GCPairingCodeAPI extends Thread {
	private final PairingCode mParent;
	private String mCheckUrl;
	/**
	 * Stays -1 when the reply has no returncode element, which run then treats as a failure.
	 */
	private int mReturnCode = -1;
	private String mReturnMsg;
	private String mAccessToken;
	private final int HTTP_TIMEOUT_MS = 4000;

	public GCPairingCodeAPI(PairingCode parent) {
		this.mParent = parent;
	}

	public void setStartData(String checkUrl) {
		this.mCheckUrl = checkUrl;
	}

	public int getReturnCode() {
		return this.mReturnCode;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mCheckUrl).openConnection();
			connection.setConnectTimeout(HTTP_TIMEOUT_MS);
			connection.setReadTimeout(HTTP_TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mParent.errordisp("checkPairingCode failed with status " + connection.getResponseCode());
				return;
			}
			InputStream stream = connection.getInputStream();
			try {
				parse(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Logger.logError(e);
			mParent.errordisp("checkPairingCode failed: " + e);
			return;
		}
		// For example, returncode 0 with no accessToken element still fails, reported as
		// "returncode 0" followed by the message, or null if there was none.
		if (mReturnCode == 0 && mAccessToken != null) {
			mParent.setPairingCode(mAccessToken);
		} else {
			mParent.errordisp("checkPairingCode returncode " + mReturnCode + " " + mReturnMsg);
		}
	}

	private void parse(InputStream stream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");
		String tag = null;
		// tag holds the element being read and is cleared at each END_TAG, so whitespace between
		// elements is never taken as a value; a repeated element keeps its last text.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			} else if (event == XmlPullParser.TEXT && tag != null) {
				String text = parser.getText().trim();
				if (tag.equals("returncode")) {
					// A non-numeric returncode throws here and reaches run's catch, which reports
					// it as an error.
					mReturnCode = Integer.parseInt(text);
				} else if (tag.equals("returnstring")) {
					mReturnMsg = text;
				} else if (tag.equals("accessToken")) {
					mAccessToken = text;
				}
			}
		}
	}
}
