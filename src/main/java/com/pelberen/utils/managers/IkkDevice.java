/*
 * Each getter reads one device fact from Build, Settings, the telephony, activity or display
 * services, the network interfaces or sysfs files, using the context from IkkCommon. Nulls and
 * failures become "". Phone identifiers go through phoneValue, which checks the service and
 * READ_PHONE_STATE first. All the screenShot overloads end in the View[] version.
 */
package com.pelberen.utils.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelberen.inter.managers.IIkkDevice;
import com.pelberen.utils.IkkCommon;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

/**
 * Device data from the Android APIs. A value that needs a permission the app lacks, or that the
 * device does not give, is "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class IkkDevice extends IkkCommon implements IIkkDevice {
	// cpu0's cpufreq folder in sysfs, so only the first core's frequencies are read.
	private static final String CPU_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

	@Override
	public String getVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public String getBRAND() {
		return Build.BRAND;
	}

	@Override
	public String getMODEL() {
		return Build.MODEL;
	}

	@Override
	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public String getMANUFACTURER() {
		return Build.MANUFACTURER;
	}

	@Override
	public String getAndroidID() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	@Override
	public String getDeviceUUID() {
		// A name-based UUID of the android id joined with the device name, so the same inputs
		// always give the same UUID.
		return UUID.nameUUIDFromBytes((getAndroidID() + getDeviceName()).getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Override
	public String getServerName() {
		// telephony() is looked up again for each use; a missing service or a null operator name
		// gives "".
		String name = telephony() == null ? null : telephony().getNetworkOperatorName();
		return name == null ? "" : name;
	}

	@Override
	public String getLocalIpAddress() {
		try {
			// Returns the first non-loopback 4-byte address (IPv4), in the order the interfaces
			// are listed. A failure, or no such address, gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String readLine(String path) {
		try {
			// Returns the first line, trimmed. A missing, unreadable or empty file throws, and so
			// yields "".
			return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8).get(0).trim();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String getMaxCpuFreq() {
		return readLine(CPU_DIR + "cpuinfo_max_freq");
	}

	@Override
	public String getCurCpuFreq() {
		return readLine(CPU_DIR + "scaling_cur_freq");
	}

	@Override
	public String getMinCpuFreq() {
		return readLine(CPU_DIR + "cpuinfo_min_freq");
	}

	@Override
	public String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	@Override
	public String getCpuName() {
		return Build.HARDWARE;
	}

	private ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	@Override
	public String getAvailMemory() {
		// In bytes, as a decimal string; memoryInfo asks the activity service again on every call.
		return Long.toString(memoryInfo().availMem);
	}

	@Override
	public String getTotalMemory() {
		return Long.toString(memoryInfo().totalMem);
	}

	private boolean hasPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private String phoneValue(int which) {
		// Without the service or READ_PHONE_STATE, no telephony call is made at all.
		if (telephony() == null || !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			return "";
		}
		try {
			// which selects the value: 0 the IMEI, 1 the subscriber id, 2 the line number. Any
			// exception from the call gives "".
			String value = which == 0 ? telephony().getImei() : which == 1 ? telephony().getSubscriberId()
					: telephony().getLine1Number();
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String getIMSI() {
		return phoneValue(1);
	}

	@Override
	public String getIMEI() {
		return phoneValue(0);
	}

	@Override
	public String getMACAddress() {
		// Android gives apps no hardware address since 6.0.
		return "";
	}

	@Override
	public String getPhoneNumber() {
		return phoneValue(2);
	}

	@Override
	public Bitmap screenShot(Activity activity) {
		return screenShot(activity.getWindow().getDecorView());
	}

	@Override
	public Bitmap screenShot(View view) {
		return screenShot(new View[] { view });
	}

	/**
	 * Draws the views over each other on one bitmap the size of the first.
	 */
	@Override
	public Bitmap screenShot(View[] vViews) {
		// Sized from the first view and never below 1x1, since createBitmap rejects a zero size;
		// the array must hold at least one view.
		int width = Math.max(1, vViews[0].getWidth()), height = Math.max(1, vViews[0].getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawn in array order at the canvas origin, so later views cover earlier ones.
		for (View view : vViews) {
			view.draw(canvas);
		}
		return bitmap;
	}

	@Override
	public void setFullScreen(Window win) {
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public Size getScreenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Size(dm.widthPixels, dm.heightPixels);
	}
}
