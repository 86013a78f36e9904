/*
 * Reads dialog strings from app resources, using the shared application instance as the Context
 * for each lookup.
 */
package jp.co.zaldarix.game.strings;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.app.SharedApplication;

/**
 * ダイアログ用の文字列を取得するクラス
 */
public class DialogStrings
{


    //ログインエラーダイアログのヘッダ

    public static String getLoginErrorHeader()
    {
        // Each call looks the string up again, so it follows the current locale's resources.
        return SharedApplication.getInstance().getString(R.string.login_error_dialog_header);
    }

    public static String getNormalErrorText()
    {
        return SharedApplication.getInstance().getString(R.string.error_normal);
    }
}
