/*
 * Base activity that swallows each back-key press into the overridable onBackKey and owns at most
 * one non-cancelable spinner dialog. hideProgress always sets dismissPending, and onResume calls
 * hideProgress again when it is set, so a spinner hidden while paused is dismissed once more on
 * return.
 */
package jp.co.zaldarix.game.base;

import android.support.v4.app.FragmentActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.app.GameSession;

public class GameBaseActivity extends FragmentActivity
{
	private GameSession gameSession = null;
	private ProgressDialog progressDialog = null;
	private boolean progressEnabled = true;
	private boolean dismissPending = false;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
      int key = event.getKeyCode();
	  switch(event.getAction()){
	  case KeyEvent.ACTION_DOWN:
	      switch (key) {
	      // Only the press is consumed; the release still goes to the framework.
	      case KeyEvent.KEYCODE_BACK:
	    	  onBackKey();
	    	  return true;
	      default:
	    	  break;
	      }
	    break;
	  default:
		  break;
	  }
	  return super.dispatchKeyEvent(event);
     }
	
	/**
	 * Overridable, called when back key is pressed
	 */
	protected void onBackKey()
	{
		return; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		progressEnabled = true;
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onResume()
	{
		progressEnabled = true;
		if (dismissPending) {
			hideProgress();
			dismissPending = false;
		}
		super.onResume();
	}
	
	protected void showProgress() {
		// A second call while a spinner is up does nothing.
		if (progressEnabled && progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getString(R.string.progress_dialog_message));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// A dismiss left pending by an earlier hide belongs to the earlier dialog.
			dismissPending = false;

		}
	}
	
	protected void hideProgress() 
	{
		if (progressEnabled && progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Set even when nothing was dismissed, so the next onResume repeats the dismissal.
		dismissPending = true;
	}

}
