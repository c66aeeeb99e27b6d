/*
 * Declares the capability that sends phone events such as messages, calls and emails to the
 * device, each tagged with an int id. A Listener receives request results and device-initiated
 * find-phone requests. BNotifReqResult groups the int result codes.
 */
package com.ralrevio.connector.capabilities.bolt;

import androidx.annotation.IntDef;

import com.ralrevio.connector.capabilities.Capability;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BoltNotif extends Capability {
	public static interface Listener {
		
		public void onNotifReqRsp(int notifId, int result);
		
		public void onNotifyFindMyPhoneReq();

		public void onNotifFindMyElemntReqRsp(int result);
	}
		
	public static class BNotifReqResult {

		/**
		 * Source retention means the annotation is not kept at runtime, so only lint checks that
		 * values come from this set.
		 */
		@Retention(RetentionPolicy.SOURCE)
		@IntDef({ SUCCESS, OUT_OF_SEQUENCE, DECODE_FAILED })
		public @interface BNotifReqResultEnum {}

		public static final int SUCCESS				= 0;
		public static final int OUT_OF_SEQUENCE		= 1;
		public static final int DECODE_FAILED		= 2;

	}

	public boolean sendMsgReceived(int id, String sender, String msg, boolean hasImage);
	
	public boolean sendCallIncoming(int id, String caller);
	
	public boolean sendCallMissed(int id);
	
	public boolean sendEmailReceived(int id, String sender, String subject, String preview);
	
	public boolean sendCallAnswered(int id);

	public boolean sendCallEnded(int id);
	
	public boolean sendFindMyElemnt();
	
	public boolean sendLiveTrackIssue(final int id);
	
	public void addListener(Listener listener);
	
	public void removeListener(Listener listener);
}
