package com.brivatia.sunlogin.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 执行 shell 命令：isRoot 为 true 时经 su 执行，否则经 sh 执行。命令写到 shell 的标准输入，
 * 所以可以带管道（如 "ps | grep oray"）。
 */
public class ShellProcess {
    private static final String TAG = "SunloginClient";

    /**
     * 执行命令并等待结束
     *
     * @return 标准输出（多行以 \n 连接），无输出或失败时为空串
     */
    public static String executeCommand(String command, boolean isRoot) {
        StringBuilder out = new StringBuilder();
        for (String line : run(command, isRoot)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(line);
        }
        return out.toString();
    }

    /**
     * 启动命令后不等待结果（后台执行，适合常驻进程）
     */
    public static void executeCommandNoResult(final String command, final boolean isRoot) {
        Thread thread = new Thread(() -> run(command, isRoot), "ShellProcess");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 执行 ps 一类的命令，按行解析进程
     *
     * @return pid -> 该进程所在的整行输出；pid 取第二列（ps 格式 USER PID PPID ...）
     */
    public static HashMap<String, String> execCommand(String command, boolean isRoot) {
        HashMap<String, String> result = new HashMap<>();
        for (String line : run(command, isRoot)) {
            String[] columns = line.trim().split("\\s+");
            if (columns.length < 2 || !isNumber(columns[1])) {
                continue;
            }
            result.put(columns[1], line);
        }
        return result;
    }

    private static boolean isNumber(String s) {
        if (s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static java.util.List<String> run(String command, boolean isRoot) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            os.write((command + "\n").getBytes("UTF-8"));
            os.writeBytes("exit\n");
            os.flush();
            final InputStream err = process.getErrorStream();
            Thread errReader = new Thread(() -> {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(err));
                    String l;
                    while ((l = r.readLine()) != null) {
                        LogUtil.d(TAG, "[ShellProcess] stderr: " + l);
                    }
                } catch (IOException ignored) {
                }
            });
            errReader.setDaemon(true);
            errReader.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            process.waitFor();
        } catch (Exception e) {
            LogUtil.w(TAG, "[ShellProcess] execute \"" + command + "\" fail: " + e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return lines;
    }
}
