/*
 * Finds the address of a reachable server on the local network. getAutoIP first probes
 * Setting.server. If that fails, it builds the subnet prefix with getIPSearach and a start host
 * with getIPStart, then walks three widening host ranges, probing each address with checkSocket
 * until a TCP connect to Setting.portClient succeeds. It returns the first address that answers,
 * or an empty string when none does.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbstandard.ArbConvert;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbAutoIP {
	private int port = 2525;
	public ArbAutoIP(int portSetting) {
		this.port = portSetting; 
	}	
	private String getIPSearach() {
		String result = "";
		try {
			String myIP = ArbDbInternet.getLocalIpAddress(Global.act);
			if (myIP.indexOf(".") > 0) {
				String strH = myIP;
				int i = 0;
				while (strH.indexOf(".") >= 0) {
					i = strH.indexOf(".");
					strH = strH.substring(i + 1, strH.length());
				} 
				i = myIP.length() - strH.length();
				result = myIP.substring(0, i);
			}
			else
				result = "192.168.2.";
		}
		catch (Exception ex){
	        Global.addError("013", ex);
	        result = "192.168.2.";
	    }
		return result;
	}
	/**
	 * Returns the device's last octet minus countSearch, raised to 1 if not positive. Host 100
	 * gives 75 for 25 and 1 for 255; a missing dot or an error also yields 1.
	 */
	private int getIPStart(int countSearch) {
		int result = 1;
		try {
			String myIP = ArbDbInternet.getLocalIpAddress(Global.act);
			if (myIP.indexOf(".") > 0) {
				String strH = myIP;
				int i = 0;
				while (strH.indexOf(".") >= 0) {
					i = strH.indexOf(".");
					strH = strH.substring(i + 1, strH.length());
				} 
				result = ArbConvert.StrToInt(strH);
				result -= countSearch;
				if (result <= 0)
					result = 1;
			}			
		}
		catch (Exception ex){
	        Global.addError("014", ex);
	        result = 1;
	    }
		return result;
		
	}
	
	/**
	 * True only if a TCP connect completes within timeout milliseconds; a refused or failed
	 * connect gives false.
	 */
	private boolean checkSocket(String ip, int timeout) {
		boolean result = false;
		try{
			Socket socket = new Socket();							
			socket.connect(new InetSocketAddress(ip, Setting.portClient), timeout);
			socket.close();
			result = true;
		}
		catch (Exception ex){
			result = false;
		}
		return result;	
	}
	

	/**
	 * The configured server gets a 1 s timeout and, when it answers, is returned without any scan.
	 */
	public String getAutoIP() {
		String result = "";
		String ip = "";
		try {
		    if(!Setting.server.equals(""))
		        if (checkSocket(Setting.server, 1000)) {
		            Global.addMes("SettingIP: " + Setting.server);
		            result = Setting.server;
		            return result;
		        }
            Thread.sleep(1);
            // Scan the local subnet in widening ranges around this device's address
            String addIP = getIPSearach();            
            // With host 100 the passes cover .76 to .125, then .51 to .150, then 255 hosts from
            // .2. Timeouts plus sleeps reach about 81 s in the worst case, so the call blocks its
            // thread.
            int startIP = getIPStart(25);
            int i = 1;
            for (i = 1; i <= 50; i++) {
                ip = addIP + Integer.toString(startIP + i);
                if (checkSocket(ip, 100))
                    return ip;				
                Thread.sleep(10);				
            }            
            startIP = getIPStart(50);
            for (i = 1; i <= 100; i++) {
                ip = addIP + Integer.toString(startIP + i);
                if (checkSocket(ip, 150))
                    return ip;				
                Thread.sleep(20);				
            }            
            Thread.sleep(1000);            
            startIP = getIPStart(255);
            for (i = 1; i <= 255; i++) {
                ip = addIP + Integer.toString(startIP + i);
                if (checkSocket(ip, 200))
                    return ip;				
                Thread.sleep(25);				
            }            
		}
        catch (Exception ex){
                Global.addError("012", ex);
            }
        return result;   
	}	
}
