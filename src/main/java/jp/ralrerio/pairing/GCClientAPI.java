/*
 * Runs the game-start request on its own thread. It fetches the start URL, parses the XML reply
 * into Session entries, and reports the result to the GameStartApp passed in. The caller must call
 * setStartData first so that mUrlConnection exists, then start the thread. run() calls httpFetch,
 * which stores the body in mResponse, then startSession, which reads mResponse. Success goes to
 * setclient with mSessionInfo and failure to errorSession, both on this worker thread. The public
 * m* fields hold the last parsed values and are cleared after each session is collected.
 */
package jp.ralrerio.pairing;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ralrerio.log.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends Thread, so one instance can be started only once. A new request needs a new GCClientAPI.
 */
public class GCClientAPI extends Thread {
	  private GameStartApp mParent;
	  public int mReturnCode;
	  public String mReturnMsg;
	  public String mGameserverHost;
	  public int mGameserverPort;
	  public String mSecurityToken;
	  public String mClientProfile;
	  public String mNickName;
	  public int mSlotId;
	  public String mErrorCode;
	  private String mUserAgent = "G-cluster Android Client";
	  public SessionInfo mSessionInfo;
	  private URL mStartUrl;
      /**
       * Created by setStartData and configured and used by httpFetch; it is null until
       * setStartData succeeds.
       */
      HttpURLConnection mUrlConnection= null; //HTTPのために、HttpURLConnectionのインスタンスを用意する
      private String mResponse;
      private String mScheme;
      private final int HTTP_CONNECTION_TIMEOUT_MS = 4000;
      private final int SOCKET_TIMEOUT_MS = 4000;
      private int mPlayMode = 0;


      /**
       * Clears the session fields. mReturnCode is not set here and keeps the int default 0, which
       * startSession treats as success.
       */
      public GCClientAPI (GameStartApp parent)
      {
  		this.mParent = parent;
  		this.mStartUrl = null;
  		this.mGameserverHost = null;
  		this.mGameserverPort = 0;
  		this.mSecurityToken = null;
  		this.mClientProfile = null;
  		this.mNickName = null;
  		this.mSlotId = 0;
  		this.mErrorCode = null;
 		this.mSessionInfo = null;
	  }

      /**
       * Returns false when the URL is malformed or no connection can be prepared for it.
       */
      public boolean setStartData (String StarUrl)
	  {
  		// openConnection only prepares the connection. Nothing is sent until httpFetch calls
  		// getResponseCode.
  		try {
  			this.mStartUrl = new URL(StarUrl);
		} catch (MalformedURLException e) {
			return false;
		}

          //HTTPのためにHttpURLConnectionを生成する
      	  try {
			this.mUrlConnection = (HttpURLConnection)mStartUrl.openConnection();
		} catch (IOException e) {
			return false;
		}

		return true;
	  }

	    /**
	     * The order matters: startSession parses the mResponse that httpFetch leaves, and an empty
	     * fetch result makes it return false, which leads to errorSession.
	     */
	    @Override
		public void run(){
			this.httpFetch();
			if (this.startSession()){
				mParent.setclient ( mSessionInfo );
			}
			else {
				mParent.errorSession();
			}
			return;
		}

		/**
		 * mResponse stays null on an exception or a non-200 status. Headers and timeouts must be
		 * set here, before getResponseCode opens the connection. Each timeout is 4000 ms.
		 */
		private void httpFetch() {
			mResponse = null;
	        mUrlConnection.setRequestProperty("User-Agent", mUserAgent);
	        mUrlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT_MS);
	        mUrlConnection.setReadTimeout(SOCKET_TIMEOUT_MS);
	        mUrlConnection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			mUrlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try {
				mUrlConnection.setRequestMethod("GET");
			} catch (IOException e) {
			}
			mUrlConnection.setDoOutput(true);
	        mUrlConnection.setDoInput(true);

	        int response = 0 ;

	        try {
	            response = mUrlConnection.getResponseCode();
			} catch (Exception e) {
				  Logger.log("GCClient", "Launch request failed.");
				  return;
			}
	        // Any status but 200 is logged only; the body is not read.
	        if (response!=HttpURLConnection.HTTP_OK) {
	                Logger.log("GCClient", "Launch request failed with status " + String.valueOf(response));
	        } else {
	        	try {
		            // If reading fails, the exception is swallowed and mResponse stays null, which
		            // startSession treats as a communication error.
		            mResponse = convertToString(mUrlConnection.getInputStream());
		            // レスポンスにはセキュリティトークンが含まれるため長さのみ出力する
		            Logger.log("GCCLient" , "Response length " + mResponse.length());
	        	} catch (Exception e) {
	        	}
	        }
		}

		/**
		 * readLine drops the line terminators, so the lines are joined with nothing between them.
		 * For example, "a\nb" becomes "ab". A failure while closing the stream is ignored.
		 */
		private String convertToString(InputStream stream) throws IOException {
		    StringBuffer sb = new StringBuffer();
		    BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

		    while (true) {
		        String line = br.readLine();
		        if (line == null) {
		            break;
		        }
		        sb.append(line);
		    }

	        try {
	            stream.close();
	        }
	        catch (Exception e) {
				}

		    return sb.toString();


		}
	   public String getErrorCode () {
		   return this.mErrorCode;
	   }

	   /**
	    * Parses mResponse with a pull parser. Each start tag sets type, and the next text event
	    * stores its text into the matching field. A complete host, port and token set becomes one
	    * Session. The result is true only when the parse succeeds and mReturnCode is 0.
	    */
	   public boolean startSession() {
		 // 全てのsessionの情報が１度に来るタイプには対応していない。
		    boolean ret = false;

		    XmlPullParser xmlPullParser = Xml.newPullParser();


		    List <Session> sessions = new ArrayList<Session>();

		    // null なら通信 エラー
		    if (mResponse == null || mResponse.length() == 0) {
		    		return false;
		    }

		    // BOMを除去
		    if ( Integer.toHexString(mResponse.charAt(0) ).equals("feff") ) {
		    	mResponse = mResponse.substring(1);
		    }

		    StringReader reader;

	    	// 解析可能な要素の種類
	    	final int eNULL = -1;
	    	final int eIP = 1;
	    	final int ePORT = 2;
	    	final int eTOKEN = 3;
	    	final int eRC = 4;
	    	final int eRS = 5;
	    	final int eNN = 6;
	    	final int eCP = 7;
	    	final int eSE = 99;
	    	// Holds the kind of the last recognised start tag until a text event consumes it.
	    	// Unknown tags leave the previous value in place.
	    	int type = eNULL;

	    	try{
	  			reader = new StringReader(mResponse);
	  			Logger.log("GCCientAPI" , reader.toString());

	    		xmlPullParser.setInput(reader);
	    	}
	    	catch (XmlPullParserException e){
	    		Logger.logError("GCClient", "Failed to parse the server response.");
	    		return false;
	    	}
	    	try {
	    		mSessionInfo = null;
	    		int eventType = xmlPullParser.getEventType();
				// A NumberFormatException from a non-numeric port or returncode, or any parser
				// error, ends the loop in the catch below and returns false.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						Logger.log("XmlPullParserSample", "Start document");
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
					      if ( mGameserverPort != 0) {
							  sessions.add(new Session(mGameserverHost , mGameserverPort ,mSecurityToken, mSlotId, 0, mNickName, "xxxxx" ,mClientProfile));
							  mGameserverHost = null;
							  mGameserverPort = 0;
							  mSecurityToken = null;
							  mClientProfile = null;
							  mNickName = null;
							  mSlotId = 0;
					      }

						Logger.log("XmlPullParserSample", "End document");
					} else if (eventType == XmlPullParser.START_TAG) {
						Logger.log("XmlPullParserSample", "Start tag "
								+ xmlPullParser.getName());
						String strName = xmlPullParser.getName();
						// portalIp and ip, portalPort and port, portalToken and securityToken each
						// map to the same field, so either tag name fills it.
						if ( strName.equals("portalIp") )
								 type = eIP;
						if ( strName.equals("portalPort") )
							type = ePORT;
						if ( strName.equals("portalToken") )
							type = eTOKEN;
						if ( strName.equals("ip") )
							type = eIP;
						if ( strName.equals("port") )
							type = ePORT;
						if ( strName.equals("securityToken") )
							type = eTOKEN;
						if ( strName.equals("returncode") )
							type = eRC;
						if ( strName.equals("returnstring") )
							type = eRS;
						if ( strName.equals("nickName") )
							type = eNN;
						if ( strName.equals("clientProfile") )
							type = eCP;
						if ( strName.equals("session") )
				          type = eSE;
					} else if (eventType == XmlPullParser.END_TAG) {
						Logger.log("XmlPullParserSample", "End tag "
								+ xmlPullParser.getName());
					} else if (eventType == XmlPullParser.TEXT) {
						Logger.log("XmlPullParserSample", "Text "
								+ (type == eTOKEN ? "****" : xmlPullParser.getText()));
					      // Each branch resets type to eNULL, so only the first text event after a
					      // tag is stored. Tokens are masked as "****" in the log above.
					      if ( type == eIP ) {
					    	  this.mGameserverHost = xmlPullParser.getText();
					    	  type = eNULL;
					      }
					      if ( type == ePORT ) {
					    	  this.mGameserverPort = Integer.parseInt( xmlPullParser.getText() );
					    	  type = eNULL;
					      }
					      if ( type == eTOKEN ) {
					    	  this.mSecurityToken= xmlPullParser.getText();
					    	  type = eNULL;
					      }
					      if ( type == eRC ) {
					    	  this.mReturnCode = Integer.parseInt( xmlPullParser.getText() );
					    	  type = eNULL;
					      }
					      if ( type == eRS ) {
					    	  this.mReturnMsg = xmlPullParser.getText();
					    	  type = eNULL;
					      }
					      if ( type == eNN ) {
					    	  this.mNickName = xmlPullParser.getText();
					    	  type = eNULL;
					      }
					      if ( type == eCP ) {
					    	  this.mClientProfile = xmlPullParser.getText();
					    	  type = eNULL;
					      }

					      // Text directly inside <session> moves the previous complete
					      // host/port/token set into sessions, so each new <session> closes the
					      // one before it.
					      if ( type == eSE ) {
					    	  if ( this.mGameserverPort != 0 && this.mGameserverHost != null && this.mSecurityToken != null) {
					    		  sessions.add(new Session(mGameserverHost , mGameserverPort ,mSecurityToken, mSlotId, 0 , mNickName, "xxxxx" ,mClientProfile));
					    		  mGameserverHost = null;
					    		  mGameserverPort = 0;
					    		  mSecurityToken = null;
					    		  mClientProfile = null;
					    		  mNickName = null;
					    		  mSlotId = 0;
					    	  }
					      }
					}
					eventType = xmlPullParser.next();
				}
			} catch (Exception e) {
				Logger.log("XmlPullParserSample", "Error");
				return false;
			}

		      // The last session is stored here.
		      if ( this.mGameserverPort != 0 && this.mGameserverHost != null && this.mSecurityToken != null ) {
		    	  sessions.add(new Session(mGameserverHost , mGameserverPort ,mSecurityToken, mSlotId, 0 , mNickName, "xxxxx" ,mClientProfile));
		    	  mGameserverHost = null;
		    	  mGameserverPort = 0;
		    	  mSecurityToken = null;
		    	  mClientProfile = null;
		    	  mNickName = null;
		    	  mSlotId = 0;
		      }

	      // For example, a reply with ip "h", port "80", securityToken "t" and returncode "0" ends
	      // with one Session and a successful SessionInfo. A non-zero code gives a failing
	      // SessionInfo with the return message and a null list.
	      if ( this.mReturnCode == 0 ){
	    	  mSessionInfo = new SessionInfo(true , this.mReturnMsg , sessions);
	    	  ret = true;
	      }
	      else {
	    	  mSessionInfo = new SessionInfo(false , this.mReturnMsg , null);
	    	  ret = false;
	      }

		return ret;
	  }
		/**
		 * Must be called before the thread starts, because httpFetch reads mUserAgent when it sets
		 * the header.
		 */
		public void setUserAgent(String userAgent) {
			mUserAgent = userAgent;
		}
}
