package HPRTAndroidSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for HPRT's Android printer SDK (HPRTAndroidSDK.HPRTPrinterHelper, a vendor download that
 * is not served), with only the members ArbPrinterESC calls. No device and no network is used:
 * PortOpen answers 0 (success) for "WiFi,<host>,<port>" with a non-empty host or for a USB device,
 * and -1 otherwise.
 * A test reads (and clears) HPRTPrinterHelper.sent: "connect:<port string>" / "connect:usb:<name>",
 * "text:<text>", "cut", "drawer", "buzzer", "barcode:<data>", a copy of each Bitmap, "disconnect".
 */
public class HPRTPrinterHelper {
	/** Everything that reached the fake printer, in order. Only tests read or clear it. */
	public static final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());

	public HPRTPrinterHelper() {
	}

	public HPRTPrinterHelper(Context context, String printerName) {
	}

	public static int PortOpen(String portSetting) {
		String[] parts = portSetting == null ? new String[0] : portSetting.split(",");
		if (parts.length < 2 || parts[1].trim().equals("")) return -1;
		sent.add("connect:" + portSetting);
		return 0;
	}

	public static int PortOpen(UsbDevice device) {
		if (device == null) return -1;
		sent.add("connect:usb:" + device.getDeviceName());
		return 0;
	}

	public static void PortClose() {
		sent.add("disconnect");
	}

	public static void CutPaper(int cutMode, int distance) {
		sent.add("cut");
	}

	public static void BeepBuzzer(byte times, byte time, byte mode) {
		sent.add("buzzer");
	}

	public static void OpenCashdrawer(int drawer) {
		sent.add("drawer");
	}

	public static void PrintBarCode(int type, String data, int width, int height, int hriPosition, int justification) {
		sent.add("barcode:" + data);
	}

	public static void PrintBitmap(Bitmap bitmap, byte type, byte light) {
		// A copy, because the app recycles its bitmap once the job is done.
		sent.add(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
	}

	public static void PrintText(String text) {
		sent.add("text:" + text);
	}
}
