// Image upload (multipart part "file", through upload/UploadRequestUtils): the server keeps the
// file and answers the address it serves it from. Data: seed.json "uploads".
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

class UploadEndpoints {

    static void register(StandInServer s) {
        // The files themselves: id -> bytes (seed.json "uploads" keeps what is known about each).
        Map<Integer, byte[]> stored = new HashMap<>();
        // POST /upload/image?type= (part "file") : {down: the address of the stored file}.
        s.on("POST", "/upload/image", call -> {
            String path = call.files.get("file");
            if (path == null) {
                return StandInServer.json(NanoHTTPD.Response.Status.BAD_REQUEST, "{\"error\":\"no file\"}");
            }
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            int id = s.data.getAsJsonArray("uploads").size() + 1;
            stored.put(id, bytes);
            JsonObject upload = new JsonObject();
            upload.addProperty("id", id);
            upload.addProperty("name", call.query.get("file"));
            upload.addProperty("type", call.query.get("type"));
            upload.addProperty("size", bytes.length);
            upload.addProperty("by", call.bearer());
            s.data.getAsJsonArray("uploads").add(upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("down", s.baseUrl() + "/upload/file?id=" + id);
            return StandInServer.json(answer);
        });
        // GET /upload/file?id= : a stored file.
        s.on("GET", "/upload/file", call -> {
            byte[] bytes = stored.get(Integer.parseInt(call.query.getOrDefault("id", "0")));
            if (bytes == null) {
                return StandInServer.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such file");
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(bytes), bytes.length);
        });
    }
}
