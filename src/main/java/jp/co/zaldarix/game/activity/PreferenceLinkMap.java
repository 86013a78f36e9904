/*
 * Raw HashMap filled at construction with one entry mapping the inquiry preference key to
 * WebViewContainerActivity.INPUT_URL.
 */
package jp.co.zaldarix.game.activity;

import java.util.HashMap;

class PreferenceLinkMap extends HashMap {
   final StreamingModePreferenceActivity activity;

   PreferenceLinkMap(StreamingModePreferenceActivity activity) {
      this.activity = activity;
      this.put("streaming_preference_link_inquiry", WebViewContainerActivity.INPUT_URL);
   }
}
