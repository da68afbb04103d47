// Endpoints of the Bluetooth accessory's firmware: the upgrade check (read by
// view.UUProUI.UUProParse) and the firmware package it points to. Data: seed.json "uupro".
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

class UUProEndpoints {

    static void register(StandInServer s) {
        // GET /uupro/upgrade?version= : {"code":0,"data":{upgrade, force, version, description, url}};
        // upgrade is true when the stored firmware is newer than the version sent.
        s.on("GET", "/uupro/upgrade", call -> {
            String version = call.query.get("version");
            JsonObject answer = new JsonObject();
            if (version == null || version.trim().isEmpty()) {
                answer.addProperty("code", 1);
                answer.addProperty("message", "version required");
                return StandInServer.json(answer);
            }
            JsonObject firmware = firmware(s);
            String latest = firmware.get("version").getAsString();
            boolean upgrade = compare(latest, version.trim()) > 0;
            JsonObject data = new JsonObject();
            data.addProperty("upgrade", upgrade);
            data.addProperty("version", upgrade ? latest : version.trim());
            if (upgrade) {
                data.addProperty("force", firmware.get("force").getAsBoolean());
                data.addProperty("description", firmware.get("description").getAsString());
                data.addProperty("url", s.baseUrl() + "/uupro/firmware?version=" + latest);
            }
            answer.addProperty("code", 0);
            answer.add("data", data);
            return StandInServer.json(answer);
        });
        // GET /uupro/firmware?version= : the DFU package (a zip with its manifest) of the stored firmware.
        s.on("GET", "/uupro/firmware", call -> {
            JsonObject firmware = firmware(s);
            String latest = firmware.get("version").getAsString();
            if (!latest.equals(call.query.get("version"))) {
                return StandInServer.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such firmware");
            }
            byte[] zip = zip(latest);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/zip",
                    new ByteArrayInputStream(zip), zip.length);
        });
    }

    private static JsonObject firmware(StandInServer s) {
        return s.data.getAsJsonObject("uupro").getAsJsonObject("firmware");
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static byte[] zip(String version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"},"
                    + "\"version\":\"" + version + "\"}}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("app.dat"));
            zip.write(new byte[16]);
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("app.bin"));
            zip.write(new byte[256]);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
