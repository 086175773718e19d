/*
 * Message handler that holds its owning activity or fragment through a weak reference and checks,
 * before each dispatch, whether the owner is still usable. When the owner has been collected, the
 * activity is finishing or the fragment is being removed, subclasses receive What.ACTIVITY_GONE in
 * place of the message's own code through the two-argument handleMessage.
 */
package com.torsavel.mobile.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.torsavel.mobile.common.What;
import com.torsavel.mobile.utils.LogS;

import java.lang.ref.WeakReference;

public abstract class BaseHandler extends Handler {
	/**
	 * Weak, so queued messages do not keep a destroyed activity or fragment in memory.
	 */
	protected WeakReference<Object> ownerRef;
	private boolean isGone;
	
	/**
	 * Private so that no handler can be built without an owner.
	 */
	@SuppressWarnings("unused")
	private BaseHandler() {}
	
	public BaseHandler(Object object) {
		ownerRef = new WeakReference<Object>(object);
	}
	
	public abstract void handleMessage(Message msg, int what);
	
	// what == -1 tells the subclass that the owning activity or fragment is gone
	@Override
	public void handleMessage(Message msg) {
		// Once the owner is collected, the original msg.what is dropped and only ACTIVITY_GONE is
		// delivered.
		if(ownerRef == null || ownerRef.get() == null) {
			LogS.d("WeakReference == null || WeakReference.get() == null");
			handleMessage(msg, What.ACTIVITY_GONE);
			return;
		}
		
		// An owner that is neither an Activity nor a Fragment is accepted by the constructor but
		// throws on the first delivered message.
		if(ownerRef.get() instanceof Activity)
			isGone = ((Activity)ownerRef.get()).isFinishing();
		else if(ownerRef.get() instanceof Fragment)
			isGone = ((Fragment)ownerRef.get()).isRemoving();
		else
			throw new RuntimeException("not is activity or fragment Handler");
		
		if(!isGone)
			handleMessage(msg, msg.what);
		else {
			LogS.d("Activity or fragment is gone");
			handleMessage(msg, What.ACTIVITY_GONE);
		}
	}

}
