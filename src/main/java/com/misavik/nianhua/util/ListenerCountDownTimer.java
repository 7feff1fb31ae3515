/*
 * Forwards each CountDownTimer tick and the final finish event to an optional listener. When no
 * listener is set, both callbacks do nothing, so any event fired before setListener is lost.
 */
package com.misavik.nianhua.util;

import android.os.CountDownTimer;

public class ListenerCountDownTimer extends CountDownTimer {
	/**
	 * Can be replaced or set at any time, even while the timer is running.
	 */
	private CountdownListener listener;
	
	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}
	
	public interface CountdownListener {
		void onCountdownTick(long millisUntilFinished);
		
		void onCountdownFinished();
	}

	public ListenerCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.onCountdownTick(millisUntilFinished);
		}
	}

	@Override
	public void onFinish() {
		if (listener != null) {
			listener.onCountdownFinished();
		}
	}

}
