/*
 * Reads, for up to two SIM slots, a card identifier and whether that card is ready, so callers can
 * ask whether any SIM is usable. Init fills all four fields and has to run before the getters,
 * which otherwise report empty strings and false. On API 22 and later it reads the active
 * subscription list; on older systems it first asks TelephonyManager directly, then calls per-slot
 * methods found by reflection, trying the names ending in Gemini and, if one is missing, the plain
 * names. Failures are caught inside Init rather than passed on.
 */
package com.alvirel.common.device;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class TelephonyInfo{
	Context context;
	/**
	 * Both identifiers start empty; Init can store null here, which the getters turn into an empty
	 * string.
	 */
	private String imeiSIM1= "";
	private String imeiSIM2= "";
	private boolean isSIM1Ready;
	private boolean isSIM2Ready;

	public TelephonyInfo(Context context) {
		this.context = context;
	}

	/**
	 * Fills slots 0 and 1 through the branch that suits the running API level; exceptions from the
	 * system services are caught here.
	 */
	public void Init() {
		// This branch keeps at most the first two active subscriptions; an active one is ready.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
			try {
				SubscriptionManager manager = (SubscriptionManager) context.getSystemService(
						Context.TELEPHONY_SUBSCRIPTION_SERVICE);
				// The list can be null or empty when no card is active, and then both slots keep
				// their earlier values.
				List<SubscriptionInfo> infoList = manager.getActiveSubscriptionInfoList();
				if (infoList != null && infoList.size() > 0) {
					for (int i = 0; i < infoList.size(); i++) {
						SubscriptionInfo info = infoList.get(i);
						if (i == 0) {
							imeiSIM1 = info.getIccId();
							isSIM1Ready = true;
						} else if (i == 1) {
							imeiSIM2 = info.getIccId();
							isSIM2Ready = true;
						} else {
							break;
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			try{
				// The default TelephonyManager call fills slot 1 first; the reflected Gemini call
				// below runs for slot 1 only when this gives null or empty.
				imeiSIM1 = telephonyManager
						.getSimSerialNumber();
			}catch (Exception e){
				e.printStackTrace();
			}

			// Reset so the slot-2 lookup really runs, since getDeviceIdBySlot returns a non-empty
			// default unchanged.
			imeiSIM2 = "";
			try {
				if(TextUtils.isEmpty(imeiSIM1)){
					imeiSIM1 = getDeviceIdBySlot(context, "getSimSerialNumberGemini", 0, imeiSIM1);
				}
				imeiSIM2 = getDeviceIdBySlot(context, "getSimSerialNumberGemini", 1, imeiSIM2);
			} catch (GeminiMethodNotFoundException e) {
				// A missing Gemini method for either slot falls back to the plain names; slot 1
				// keeps any value already found because it is passed in as the default.
				try {
					imeiSIM1 = getDeviceIdBySlot(context, "getSimSerialNumber", 0, imeiSIM1);
					imeiSIM2 = getDeviceIdBySlot(context, "getSimSerialNumber", 1, imeiSIM2);
				} catch (GeminiMethodNotFoundException e1) {
				}
			}
			try {
				// Slot 1 counts as ready only when the state equals SIM_STATE_READY; other states
				// such as absent or locked give false.
				isSIM1Ready = telephonyManager
						.getSimState() == TelephonyManager.SIM_STATE_READY;
			}catch (Exception e){
				e.printStackTrace();
			}

			// Reset for the same reason as the identifier: getSIMStateBySlot skips the lookup when
			// given true.
			isSIM2Ready = false;
			try {
				if(!isSIM1Ready){
					isSIM1Ready = getSIMStateBySlot(context, "getSimStateGemini", 0, isSIM1Ready);
				}
				isSIM2Ready = getSIMStateBySlot(context, "getSimStateGemini", 1, isSIM2Ready);
			} catch (GeminiMethodNotFoundException e) {
				try {
					isSIM1Ready = getSIMStateBySlot(context, "getSimState", 0, isSIM1Ready);
					isSIM2Ready = getSIMStateBySlot(context, "getSimState", 1, isSIM2Ready);
				} catch (GeminiMethodNotFoundException e1) {
				}
			}
		}
	}
	/**
	 * Returns the default when it is non-null and non-empty; otherwise it invokes the named
	 * one-int method with the slot number on the TelephonyManager and returns the result as text,
	 * or null when the call returns null. Any lookup or call failure becomes
	 * GeminiMethodNotFoundException carrying the method name, which lets Init try the next name.
	 */
	private String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID, String imeiDefValue) throws GeminiMethodNotFoundException {
		if(imeiDefValue!=null&&!"".equals(imeiDefValue)){
			return imeiDefValue;
		}
		String imei = null;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			telephonyClass.getMethods();
			// getMethod finds only public methods, declared or inherited, whose single parameter
			// is an int.
			Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimID.invoke(telephony, obParameter);
			if(ob_phone != null){
				imei = ob_phone.toString();
			}
		} catch (Exception e){
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}
		return imei;
	}

	/**
	 * Returns true at once when already ready; otherwise it invokes the named method with the slot
	 * and reports ready only if the result's text parses to SIM_STATE_READY. A result that is not
	 * a number makes parseInt throw, which is reported the same way as a missing method.
	 */
	private boolean getSIMStateBySlot(Context context, String predictedMethodName, int slotID, boolean isReady) throws GeminiMethodNotFoundException {
		if(isReady){
			return true;
		}
		boolean isSIMReady = false;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimStateGemini = telephonyClass.getMethod(predictedMethodName, parameter);
			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimStateGemini.invoke(telephony, obParameter);
			if(ob_phone != null){
				int simState = Integer.parseInt(ob_phone.toString());
				if(simState == TelephonyManager.SIM_STATE_READY){
					isSIMReady = true;
				}
			}
		} catch (Exception e) {
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}

		return isSIMReady;
	}
	/**
	 * Marks a reflected per-slot method that could not be found or called, so Init can fall back
	 * to another name.
	 */
	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -996812356902545308L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}

	// 因为直接返回可能为null，所以处理一下返回
	public String getImeiSIM1() {
		return imeiSIM1==null?"":imeiSIM1;
	}

	public String getImeiSIM2() {
		return imeiSIM2==null?"":imeiSIM2;
	}

	public boolean isSIM1Ready() {
		return isSIM1Ready;
	}

	public boolean isSIM2Ready() {
		return isSIM2Ready;
	}

	/**
	 * True when Init found either slot ready.
	 */
	public boolean isSIMReadeay(){
		return isSIM1Ready||isSIM2Ready;
	}
}
