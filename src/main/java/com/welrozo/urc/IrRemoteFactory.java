/*
 * Builds an IrRemote for the set-top box saved in settings. getIrRemote reads the box from
 * STBSettingManager and, only when one is saved, loads keys from LocalDBManager, indexes them by
 * name, picks a sender class from the static table by the first key's type and creates it
 * reflectively, falling back to NullIrCodeSender. The enter-key flag and sending interval are
 * copied onto the remote last.
 */
package com.welrozo.urc;

import android.content.Context;
import android.util.Log;

import com.welrozo.localdb.LocalDBManager;
import com.welrozo.urc.restclient.Key;
import com.welrozo.urc.restclient.SetTopBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IrRemoteFactory {

	private LocalDBManager mDBManager;
	private STBSettingManager mSettingsManager;
	private static final String TAG = "IrRemoteFactory";
	
	/**
	 * The lookup by key type is exact and case-sensitive, which is why some names appear in two
	 * spellings. Each class is created with Class.newInstance, so it needs an accessible
	 * no-argument constructor.
	 */
	private static Map<String, Class> sIrProtocolMap;

	static {
		sIrProtocolMap = new HashMap<String, Class>();
		sIrProtocolMap.put("Philips RC-6(mode 6a)", Rc6aCodeSender.class);
		sIrProtocolMap.put("Philips RC-5", Rc5CodeSender.class);
		sIrProtocolMap.put("NEC", NecCodeSender.class);
		sIrProtocolMap.put("nec", NecCodeSender.class);
		sIrProtocolMap.put("Panasonic", PanasonicCodeSender.class);
		sIrProtocolMap.put("panasonic", PanasonicCodeSender.class);
		sIrProtocolMap.put("JVC", JvcCodeSender.class);
		sIrProtocolMap.put("Mitsubishi", MitsubishiCodeSender.class);
		sIrProtocolMap.put("RCA", RcaCodeSender.class);
		sIrProtocolMap.put("Philips RC-MM", RcmmCodeSender.class);
		sIrProtocolMap.put("Sharp", SharpCodeSender.class);
		sIrProtocolMap.put("Philips RECS-80", Recs80CodeSender.class);
		sIrProtocolMap.put("Nokia NRC17", Nrc17CodeSender.class);
		sIrProtocolMap.put("Sony SIRC", SonySIRCCodeSender.class);
		
		sIrProtocolMap.put("dvb40bit",DVD50BIT_CodeSender.class);
		sIrProtocolMap.put("m50560",M50560_CodeSender.class);
		sIrProtocolMap.put("konka-kk-y261",KonkaKKY261_CodeSender.class);
		sIrProtocolMap.put("HUIZHOU",Huizhou_CodeSender.class);
		
		sIrProtocolMap.put("topway-hddvb", TopwayHDDVB_CodeSender.class);
		sIrProtocolMap.put("THOMSON RCT100", ThomsonRCT100_CodeSender.class);
		sIrProtocolMap.put("dvb-pan-7051-samsung", SamsungDVDPAN7051_CodeSender.class);
		sIrProtocolMap.put("thomson-rct311", ThomsonRCT311_CodeSender.class);
	}

	public IrRemoteFactory(Context context) {
		mDBManager = LocalDBManager.getInstance(context);
		mSettingsManager = new STBSettingManager(context);
	}

	public IrRemote getIrRemote() {
		IrRemote remote = new IrRemote() {
		};
		SetTopBox boxinfo = this.mSettingsManager.getStb();
		// With no saved box, the remote comes back without keys, without a sender and without the
		// settings applied below.
		if (boxinfo == null) {
			return remote;
		}

		List<Key> keys = this.mDBManager.checkoutKeyList();
		String protocol = null;
		Map<String, Key> mappings = new HashMap<String, Key>();
		// A repeated key name overwrites the earlier entry. The protocol always comes from the
		// first key in the list, and an empty list leaves it null.
		for (Key key : keys) {
			protocol = keys.get(0).getKeyType();
			mappings.put(key.getName(), key);
		}
		remote.setKeys(mappings);
		
		IrCodeSender irCodeSender = null;
		if(protocol == null){
			irCodeSender = new NullIrCodeSender();
		} else{
			// any rc6 variant is handled by the RC-6 mode 6a sender
			if (protocol.startsWith("rc6")) {
				protocol = "Philips RC-6(mode 6a)";
			}
			// A type with no table entry yields null here and ends with NullIrCodeSender, so that
			// remote transmits nothing while reporting 1.
			Class clz = sIrProtocolMap.get(protocol);
			if(clz != null){
				try {
					irCodeSender = (IrCodeSender)clz.newInstance();
				} catch (InstantiationException e) {
					// ignore
				} catch (IllegalAccessException e) {
					// ignore
				}
				// Still null only when newInstance threw one of the two caught exceptions.
				if(irCodeSender == null){
					irCodeSender = new NullIrCodeSender();
				}
			} else {
				irCodeSender = new NullIrCodeSender();
			}
		}
		
		remote.setIrCodeSender(irCodeSender);
		
		// Both values are copied now, so later setting changes only reach remotes built
		// afterwards.
		remote.setShouldAppendEnterKey(mSettingsManager.shouldAppendEnterKey());
		remote.setiRSendingInterval(mSettingsManager.getIRSendingInterval());
		Log.d(TAG, "should append ok: "+mSettingsManager.shouldAppendEnterKey());
		Log.d(TAG, "send interval: "+mSettingsManager.getIRSendingInterval());
		return remote;
	}

}
