/*
 * Builds shell command strings and runs them through ShellProcess, as root when isRoot is set. The
 * search methods run ps piped into grep. They treat each key of the returned map as a process id
 * and match the keyword against its value. searchAndKill passes the pid it finds to a kill -9
 * command.
 */
package com.brivatia.sunlogin.util;

import java.util.HashMap;
import java.util.Map;


public class CommandLinux {

    public static String copyCommand(String from, String to, boolean isRoot) {
        String cpcmd = "cp " + from + " " + to;
        return ShellProcess.executeCommand(cpcmd, isRoot);
    }

    public static String chmodCommand(String filePath, boolean isRoot) {
        String command = "chmod 755" + " " + filePath;
        return ShellProcess.executeCommand(command, isRoot);
    }


    public static String execCommand(String command, boolean isRoot) {
        return ShellProcess.executeCommand(command, isRoot);
    }

    public static void execCommandNoResult(String command, boolean isRoot) {
        ShellProcess.executeCommandNoResult(command, isRoot);
    }


    /**
     * Returns the ShellProcess map for ps output filtered by a fixed grep word.
     */
    public static HashMap<String, String> querySoCommand(boolean isRoot) {
        String cmd = "ps | grep oray";
        return ShellProcess.execCommand(cmd, isRoot);
    }

    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
     * trimmed string is returned, so "/data/local/lib.so " becomes "lib.so".
     */
    public static String findFilename(String filePath) {
        String temp = filePath.trim();
        int pos = temp.lastIndexOf("/");
        String fileName = temp.substring(pos + 1);
        System.out.println("fileName = " + fileName);
        return fileName;
    }

    public static void killCommand(String pid, boolean isRoot) {
        String cmd = "kill -9 " + pid;
        ShellProcess.executeCommand(cmd, isRoot);
    }

    /**
     * The kill runs only for a positive pid, because searchImpl returns -1 when nothing is found.
     * Exceptions are printed and not rethrown.
     */
    public static void searchAndKill(String cmd, String keyword, boolean isRoot) {
        try {
            int pid;
            LogUtil.i("SunloginClient", "enter search and kill command:" + keyword);
            pid = searchImpl(cmd, keyword, isRoot);
            if (pid > 0) {
                killCommand(Integer.toString(pid), isRoot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int search(String cmd, String keyword, boolean isRoot) {
        return searchImpl(cmd, keyword, isRoot);
    }

    /**
     * The non-root run is tried first; the root run happens only if isRoot is set and nothing
     * matched. The first entry whose value contains keyword returns its key as an int. A key that
     * is not a number throws, is caught, and the method returns -1.
     */
    private static int searchImpl(String cmd, String keyword, boolean isRoot) {
        int pid = -1;
        try {
            LogUtil.d("SunloginClient", "enter search command:" + keyword);
            // The cmd argument becomes the grep pattern, and keyword then narrows the lines it
            // returns.
            cmd = "ps | grep " + cmd;
            for (Map.Entry<String, String> entry : ShellProcess.execCommand(cmd, false).entrySet()) {
                if (entry.getValue().contains(keyword)) {
                    return Integer.valueOf(entry.getKey());
                }

            }
            if (isRoot) {
                for (Map.Entry<String, String> entry : ShellProcess.execCommand(cmd, true).entrySet()) {
                    if (entry.getValue().contains(keyword)) {
                        return Integer.valueOf(entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }
}
