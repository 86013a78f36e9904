/*
 * Decodes an eight-digit controller pairing code and checks it with a server. DecocdePairing
 * parses the text and runs decipherPairingCode, which tests the checksum, splits the digits and
 * un-mutates them through a lookup table built in the constructor. The decoded URL selector is
 * mapped through SERVER_NO_TABLE to a SERVER_PATH index, then GCPairingCodeAPI is started and
 * static flags set by setPairingCode or errordisp are polled. On success, setPairingCode stores
 * the server index and access token in SharedStbPreference, and getAccessUrl later reads them to
 * build the gamepad connect URL.
 */
package jp.ralrerio.pairing;

import jp.co.zaldarix.game.context.SharedStbPreference;
import jp.ralrerio.log.Logger;

//-------------------------------------------------------------------------
/// Pairing Utility Class
/// コントローラ接続時ペアリングコードデコード用
//-------------------------------------------------------------------------

public class PairingCode {
	private static final int DIGITS_IN_USF = 2;      ///< 3桁めと4桁めはURLセレクター
	private static final int DIGITS_IN_CHECKSUM = 2; ///< 1桁めと２桁めはベリファイチェックサム
	private static final int DIGITS_IN_RC = 4;       ///< 5-8桁めはランダムコード部

	/**
	 * Eight digits in all; the digit array is filled least significant digit first.
	 */
	private static final int TOTAL_DIGITS = (DIGITS_IN_CHECKSUM + DIGITS_IN_RC + DIGITS_IN_USF );

	private static final int LOOKUP_NTABLE_SIZE = 100; ///< 2桁の組み合わせ 00-99

	private static final String CHECKPAIRINGCODE_PATH = "/launchportal/virtualGamepad/checkPairingCode.php?pairingCode=%s";
	private static final String VIRTUALGAMEPADCONNECT_PATH = "/launchportal/virtualGamepad/VirtualGamepadConnect.php?accessToken=%s";

	private static final int UNINITIALIZED = -1;

	private static final int TIMEOUT_API = 300;

	private int mUnMutateLookupTable[];             ///< ミューテーション逆変換用ロックアップテーブル
	private int mDecipheredRandomCode;              ///< デコードされたランダム部分
	private int mDecipheredUrlSelectorField;        ///< デコードされたURLセレクター部分
    public static final int ERROR_NOTFOUND = -1;
	public static final int ERROR_FORMAT = -100;
	public static final int ERROR_SERVER = -101;
	/**
	 * Static, so every instance shares the last error; 0 means no error.
	 */
	private static int errorCode;
    
	private static GCPairingCodeAPI mGCPairingCode;
	private static String mSession_code = "";
    /**
     * Holds an index into SERVER_PATH, not the selector value, and stays -1 until a code is
     * matched.
     */
    private static int mServerNo = -1;
    private static String merrorStr;
    private static boolean mSuccess;
    static private boolean mgetRet;
	private static String[] SERVER_PATH = {"http://portal1.example",
	                                       "http://portal2.example",
	                                       "https://portal3.example",
	                                       "https://portal3.example",
	                                       "https://portal4.example",
	                                       "https://portal5.example",
	                                       "https://portal6.example",
	                                       "http://172.20.134.11",
	                                       "https://portal7.example:8443",
                                           "http://portal8.example",
										   "http://192.168.16.249",
	                                       "http://192.168.16.243",
										   "http://portal9.example",
										   "http://portal10.example",
										   "https://portal11.example",
										   "https://portal12.example",
										   };

	/**
	 * Position x maps the selector value SERVER_NO_TABLE[x] to SERVER_PATH[x], e.g. 94 → index 10
	 * and 99 → index 15. The trailing -1 is never matched, because negative selectors are rejected
	 * first.
	 */
	private static int[] SERVER_NO_TABLE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 94, 95, 96, 97, 98, 99, -1};

	public PairingCode () {
		mUnMutateLookupTable = new int[LOOKUP_NTABLE_SIZE];
		initLookupTables();
		mDecipheredRandomCode = UNINITIALIZED;
		mDecipheredUrlSelectorField = UNINITIALIZED;
		errorCode = 0;
	}

	public boolean DecocdePairing(String input_data) {
		long start = System.currentTimeMillis();
		
		errorCode = 0;
		// Non-numeric text makes Integer.parseInt throw NumberFormatException, which is not caught
		// here.
		int pairingcode = Integer.parseInt(input_data);
		// The boolean result is ignored. A failed checksum leaves the selector at UNINITIALIZED
		// (-1), which the loop below turns into ERROR_FORMAT.
		decipherPairingCode( pairingcode, true);

		// 新規URL取得
		do {
			int serverno = getDecipheredUrlSelector();
			if (serverno < 0) {
				errorCode = ERROR_FORMAT;
				break;
			}
			int Selector_Number = -1;
			int max = SERVER_NO_TABLE.length;
			for (int x = 0 ; x < max ; x++) {
				if (SERVER_NO_TABLE[x] == serverno) {
					Selector_Number = x;
					break;
				}
			}
			// A selector that is not in the table, e.g. 56, gives ERROR_SERVER.
			if (Selector_Number < 0 ) {
				errorCode = ERROR_SERVER;
				break;
			}
			mServerNo = Selector_Number;
        	// mgetRet is cleared before the request starts, so the poll waits for this request's
        	// own reply.
        	mgetRet = false;
			String apiurl = SERVER_PATH[mServerNo];
			apiurl = apiurl +
	                String.format(CHECKPAIRINGCODE_PATH, pairingcode);
			mGCPairingCode = new GCPairingCodeAPI(PairingCode.this);
			mGCPairingCode.setStartData(apiurl);
			mGCPairingCode.start();
			// Up to 300 polls of 100 ms, about 30 s in all, during which the calling thread is
			// blocked.
			for(int waitCount=0; waitCount<TIMEOUT_API; waitCount++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException r) {
					;
				}
				if(mgetRet) {
					break;
				}
			}			
			if(mSuccess) {
				// Success needs both a reply and a return code of 0 from GCPairingCodeAPI; any
				// other outcome reports ERROR_NOTFOUND.
				if(mGCPairingCode.getReturnCode() == 0) {
					return true;
				}
				else {
					errorCode = ERROR_NOTFOUND;
				}
			}
			else {
				errorCode = ERROR_NOTFOUND;
			}
		} while(false);
		return false;
	}
	
	/**
	 * Persists the mServerNo set by DecocdePairing, so the stored server is the one that accepted
	 * the code; it also ends the poll with success.
	 */
	public void setPairingCode(String accessToken) {
		SharedStbPreference.getInstance().setPairingServer(mServerNo);
		SharedStbPreference.getInstance().setPairingAccesstoken(accessToken);
		mSuccess = true;
		mgetRet= true;
	}

	public void errordisp(String errStr) {
		merrorStr = errStr;
		Logger.log(errStr);
		mSuccess = false;
		mgetRet = true;
	}

	public String getAccessUrl() {
		// The stored value is used directly as an index into SERVER_PATH.
		mServerNo = SharedStbPreference.getInstance().getPairingServer();
		mSession_code = SharedStbPreference.getInstance().getPairingAccesstoken();
		String apiurl = SERVER_PATH[mServerNo];
		apiurl = apiurl +
                String.format(VIRTUALGAMEPADCONNECT_PATH, mSession_code);

		return apiurl;
	}
	
	/**
	 * ペアリングコードのデコードを行います。
	 * 要求されたペアリングコードをデコード行い、デコードされた情報
	 * をメンバ変数に格納します。（デコードに成功した場合のみ）
	 * @param code ペアリングコード（必ず８桁以上とすること！）
	 * @param bUnMutate ペアリングコードのアンミューテーションを勧めない場合false
	 * @return true:デコードに成功した false:ベリファイチェック失敗のためデコードされなかった
	 */
	public boolean decipherPairingCode (int code, boolean bUnMutate) {
		int  pairingCode[] = new int[TOTAL_DIGITS];
		int iterator = code;
		boolean result = true;

		// デコードはステート変数のリセットから始める
		mDecipheredRandomCode = UNINITIALIZED;
		mDecipheredUrlSelectorField = UNINITIALIZED;

		if( !verifyChecksum( code ) ) {
			return false;
		}

        // 入力コードを配列に変換
		for ( int digit = 0 ; digit < TOTAL_DIGITS; digit++)
		{
			// Takes the units digit each time, so index 0 holds the last decimal digit. Example:
			// 12345676 gives [6,7,6,5,4,3,2,1]; indices 0–1 are the checksum.
			pairingCode[ digit ] = iterator - iterator / 10 * 10;
			iterator = iterator / 10;
		}
		// Mutate逆変換 チェックサム2桁を除く残り6桁が対象
        if (bUnMutate) {
			// Only indices 2–7 change; the checksum digits at 0–1 stay as they are.
			pairingCode = unMutatepairingCode( pairingCode, DIGITS_IN_CHECKSUM, DIGITS_IN_USF + DIGITS_IN_RC );
		}

		int rand = 0;
		// 最後のDIGITS_IN_RC桁はランダムコード部  ランダム数コード登録
		for( int i_digit = 0; i_digit < DIGITS_IN_RC; i_digit++ )
		{
			rand *= 10;
			// Reads indices 7 down to 4, rebuilding the top four decimal digits in written order;
			// without un-mutation, 12345676 gives 1234.
			rand += pairingCode[ 8 - 1 - i_digit ];
		}
		int usf = 0;
		// 次の DIGITS_IN_USF桁は URL Selector Field  URLセレクト登録
		for( int i_digit = 0; i_digit < DIGITS_IN_USF; i_digit++ )
		{
			usf *= 10;
			// Reads indices 3 and 2, the thousands and hundreds digits; without un-mutation,
			// 12345676 gives 56.
			usf += pairingCode[ 4 - 1 - i_digit ];
		}
		mDecipheredRandomCode = rand; 
		mDecipheredUrlSelectorField = usf;

		return result;
	}

	/**
	 * デコードされたランダムコード部を取得
	 * @return ランダムコード部
	 */
	public int getDecipheredCode() {return mDecipheredRandomCode; };

	/**
	 * デコードされたURLセレクト部
	 * @return URLセレクト
	 */
	public int getDecipheredUrlSelector() {return mDecipheredUrlSelectorField; };

	/**
	 * アンミューテーション用ロックアップテーブルの生成
	 */
	private void initLookupTables () {
		for(int row=0; row < LOOKUP_NTABLE_SIZE; row++) {
			// Maps row to (154 − row) mod 100, a one-to-one mapping on 00–99, and stores the
			// inverse. Example: row 0 gives 154 → 54, so table[54] = 0; row 99 gives 55.
			int mutableEntry = (LOOKUP_NTABLE_SIZE - row - 1) + 55;
			// 2桁の範囲を超えた分は先頭に折り返す
			if (mutableEntry > LOOKUP_NTABLE_SIZE - 1) {
				mutableEntry -= LOOKUP_NTABLE_SIZE;
			}
			// 直接的に逆変換解を求める
			mUnMutateLookupTable[mutableEntry] = row;
		}
	}

    /**
     * ランダムペアリングコードのアンミューテーションを行います。
     * 　隣り合う2桁をロックアップテーブルで逆変換する処理を23回繰り返します。
     * @param code 入力ペアリングコード配列
     * @param nChecksumNumbers 左詰めのチェックサム部分の桁数（アンミューテーション非対象）
     * @param nNumbers アンミューテーション対象の桁数
     * @return アンミューテーション後のペアリングコード配列
     */
    private int[] unMutatepairingCode ( int[] code, int nChecksumNumbers, int nNumbers )
    {
    	// The array is changed in place, and the returned array is the same object.
    	int[] ucode = code;
        final int kNumberOfTimesMutated = 23;
        for(int mutations = 0; mutations < (kNumberOfTimesMutated ); mutations++)
        {
            // ミューテーション回数を元に戻す
            for ( int mixup = nChecksumNumbers + nNumbers - 1; mixup >= nChecksumNumbers; mixup-- )
            {
                int nMutatePos = mixup;
                int nMutateNext = mixup + 1;
                if( nMutateNext >= nChecksumNumbers + nNumbers )
                    nMutateNext = nChecksumNumbers;
                int nPrevious = ucode[ nMutatePos ];
                int nCurrent = ucode[ nMutateNext ];
                // The digit at the next position becomes the tens digit. Example: 1 at position 7
                // and 6 at position 2 give 61, and table[61] = 93, so position 7 becomes 3 and
                // position 2 becomes 9.
                int nTransformed = (nCurrent * 10) + nPrevious;
                int nUnMutateTransformed = mUnMutateLookupTable[ nTransformed ];
                ucode[ nMutatePos ] = nUnMutateTransformed - ( nUnMutateTransformed / 10 * 10 );
                ucode[ nMutateNext ] = nUnMutateTransformed / 10;
            }
        }
        return ucode;
    }

    /**
     * ペアリングコードのベリファイチェックサムを行います。
     * @param code ペアリングコード
     * @return ベリファイチェック成功の場合true
     */
    private boolean verifyChecksum ( int code ) {
		// first get hundreds
		int verifyDigits = code / 100 * 100;
		// 4. Remove hundereds, and use the result
		verifyDigits = code - verifyDigits;
		// 5. Take the hundreds part (last two digits cleared) modulo 97
		int hundredsOfCode = code / 100 * 100;
		// The last two digits must equal 98 − (code with its last two digits zeroed) mod 97.
		// Example: 12345600 mod 97 = 22, so 12345676 passes. Since 98 − chksum runs from 2 to 98,
		// codes ending in 00, 01 or 99 always fail.
		int chksum = hundredsOfCode - hundredsOfCode /  97 * 97;
		// and do the final checking
		return ( 98 - chksum == verifyDigits ? true : false);
	}

	/**
	 * Meant to be read after DecocdePairing returns false: ERROR_FORMAT, ERROR_SERVER or
	 * ERROR_NOTFOUND.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
