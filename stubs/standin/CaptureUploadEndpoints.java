// Screen-capture recording upload (util/MediaProjectionSaveUtils through RequestServiceUtils.uploadImp):
// the server keeps what it is sent of each part. Data: seed.json "record_uploads".
package standin;

import com.google.gson.JsonObject;

import java.io.File;

import fi.iki.elonen.NanoHTTPD;

class CaptureUploadEndpoints {

    static void register(StandInServer s) {
        // POST /upload/record (part "file"; sid, index, finished) : {access_token: "success"}.
        s.on("POST", "/upload/record", call -> {
            String path = call.files.get("file");
            if (path == null) {
                return StandInServer.json(NanoHTTPD.Response.Status.BAD_REQUEST, "{\"access_token\":\"no file\"}");
            }
            JsonObject part = new JsonObject();
            part.addProperty("sid", call.query.get("sid"));
            part.addProperty("index", Integer.parseInt(call.query.getOrDefault("index", "0")));
            part.addProperty("finished", Integer.parseInt(call.query.getOrDefault("finished", "0")));
            part.addProperty("size", new File(path).length());
            synchronized (s.data) {
                s.data.getAsJsonArray("record_uploads").add(part);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", "success");
            return StandInServer.json(answer);
        });
    }
}
