/*
 * Device information contract, obtained through APIBridge.device(): identifiers, hardware and OS
 * details, screen width and density, network and carrier, and locale. It also takes a channel
 * string and an lcdui Display through setListener.
 */
package me.gall.verdandi;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import javax.microedition.lcdui.Display;

/**
 * APIs related to the device and its hardware.
 *
 */
public interface IDevice {
	/**
	 * Chinese display names for three carriers, plus labels for other and unknown carriers.
	 */
	public final static String CARRIER_CMCC = "中国移动";
	public final static String CARRIER_UNICOM = "中国联通";
	public final static String CARRIER_TELECOM = "中国电信";
	public final static String CARRIER_OTHER = "其他运营商";
	public final static String CARRIER_UNKNOWN = "未知运营商";
	/**
	 * Device-type codes 0 and 1, an int of the kind isSupported takes.
	 */
	public static final int TYPE_JME_DEVICE = 0;
	public static final int TYPE_ANDROID_DEVICE = 1;
	
	/**
	 * Unlike the other queries, these two declare four reflection exceptions, which every caller
	 * must catch or declare.
	 */
	public abstract String getDeviceId() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
	public abstract File getExternalDir() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

	public abstract boolean isSupported(int deviceType);
	public abstract String getDeviceName();
	public abstract boolean isTablet();
	public abstract String getModel();
	public abstract String getManufacturer();
	public abstract String getOsVersion();
	public abstract int getCpuCount();
	public abstract int getOsVersionCode();
	public abstract int getScreenWidth();
	public abstract int getDpi();
	public abstract String getImsi();
	public abstract String getImei();
	public abstract String getMacAddress();
	public abstract String getIpAddress();
	public abstract String getLanguage();
	public abstract String getCountry();
	public abstract String getNetworkType();
	public abstract String getCarrier();
	
	public abstract void setChannel(String channel);
	public abstract void setListener(Display display);
}
