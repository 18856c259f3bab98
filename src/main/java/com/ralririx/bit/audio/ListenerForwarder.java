/*
 * Adapts OnlineMusicLoader.ProgressListener events to a ProgressCallback. Float and text progress
 * are passed on with the same category and tag, and are dropped while no callback is set.
 */
package com.ralririx.bit.audio;

public class ListenerForwarder implements OnlineMusicLoader.ProgressListener {

	public interface ProgressCallback {
		void onFloatProgress(int cat, String tag, float prog);
		void onTextProgress(int cat, String tag, String message);
	}

	ProgressCallback callback;

	@Override
	public void onProgressFloat(int cat, String tag, float prog) {
		if(callback!=null) {
			callback.onFloatProgress(cat, tag, prog);
		}
	}

	@Override
	public void onProgressText(int cat, String tag, String message) {
		if(callback!=null) {
			callback.onTextProgress(cat, tag, message);
		}
	}
	
	public void setCallback(ProgressCallback callback) {
		this.callback = callback;
	}
	
	
	

}
