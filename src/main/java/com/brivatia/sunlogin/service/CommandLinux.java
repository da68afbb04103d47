/*
 * Thin helpers that build shell command strings and run them through ShellProcess, as root when
 * asked. They copy files, chmod 755, run arbitrary commands, list processes whose ps line matches
 * "oray" and kill processes by pid. Arguments are concatenated without quoting, so paths must not
 * contain spaces.
 */
package com.brivatia.sunlogin.service;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ShellProcess;

import java.util.HashMap;
import java.util.Map;

public class CommandLinux {
	static String copyCommand(String src, String des, boolean isroot) {
		String command = "cp " + src + " " + des;
		return ShellProcess.executeCommand(command, isroot);
	}

	static String chmodCommand(String file, boolean isroot) {
		String command = "chmod 755 " + file;
		return ShellProcess.executeCommand(command, isroot);
	}

	public static String execCommand(String str, boolean isroot) {
		return ShellProcess.executeCommand(str, isroot);
	}
	static HashMap<String, String> querySoCommand(boolean isroot) {
		String cmdline = "ps | grep oray";
		return ShellProcess.execCommand(cmdline, isroot);
	}

	/**
	 * Keeps the text after the last '/', so "/data/a/lib.so" gives "lib.so"; with no '/',
	 * lastIndexOf returns -1 and the whole trimmed string is returned.
	 */
	public static String findFilename(String src) {
		String filename = src.trim();
		filename = filename.substring(filename.lastIndexOf("/") + 1);
		System.out.println("fileName = "+filename);
		return filename;
	}

	static void killCommand(String pid, String cmd, boolean isroot) {
		String command = "kill -9 " + pid;
		ShellProcess.executeCommand(command, isroot);
	}

	static void killRemoteService(String cmd, boolean isroot) {
		try {
			LogUtil.i("SunloginClient","enter kill remote command.." + cmd);
			// The listing runs without root whatever isroot is, and only the kills use isroot;
			// every pid whose process line contains cmd gets kill -9, and any exception is printed
			// and swallowed.
			HashMap<String, String> processMap = ShellProcess.execCommand("ps | grep oray", false);
			for (Map.Entry<String, String> entry : processMap.entrySet()) {
				String strPid = entry.getKey();
				String strSo = entry.getValue();
				if (strSo.contains(cmd)) {
					String command = "kill -9 " + strPid;
					ShellProcess.executeCommand(command, isroot);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
