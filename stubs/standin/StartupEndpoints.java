// Endpoints the app calls while it starts: the splash ads (and their images), the location lookup
// that picks the sign-in screen and the service hosts (the client id it also needs: SocketEndpoints).
// Data: seed.json "startup".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

class StartupEndpoints {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    static void register(StandInServer s) {
        // GET /adver?key= : the ads placed under that key, still running; their images come from here too.
        s.on("GET", "/adver", call -> {
            String key = call.query.get("key");
            long now = System.currentTimeMillis();
            JsonArray answer = new JsonArray();
            for (JsonElement e : startup(s).getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (!contains(ad.getAsJsonArray("placements"), key)) {
                    continue;
                }
                if (!ad.has("createtimestamp")) {
                    ad.addProperty("createtimestamp", now);
                }
                long created = ad.get("createtimestamp").getAsLong();
                long expire = created + ad.get("days").getAsLong() * DAY_MS;
                if (expire < now) {
                    continue;
                }
                ad.addProperty("served", ad.has("served") ? ad.get("served").getAsInt() + 1 : 1);
                answer.add(describe(s, ad, created, expire));
            }
            return StandInServer.json(answer);
        });
        // GET /adver/media?name= : the ad's image, drawn from its size and colour.
        s.on("GET", "/adver/media", call -> {
            for (JsonElement e : startup(s).getAsJsonArray("ads")) {
                JsonObject media = e.getAsJsonObject().getAsJsonObject("media");
                if (media.get("name").getAsString().equals(call.query.get("name"))) {
                    return png(media);
                }
            }
            return StandInServer.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such image");
        });
        // GET /locations[?overseas=] : the region asked for, else the one of the device's
        // Country-Region header, with the service hosts of that region.
        s.on("GET", "/locations", call -> {
            JsonObject location = startup(s).getAsJsonObject("location");
            String asked = call.query.get("overseas");
            String region = call.headers.get("country-region");
            boolean overseas = asked != null ? Boolean.parseBoolean(asked)
                    : contains(location.getAsJsonArray("overseas_regions"), region);
            JsonObject answer = new JsonObject();
            answer.addProperty("is_overseas", overseas);
            answer.add("client_domains", location.getAsJsonObject(overseas ? "overseas" : "home"));
            return StandInServer.json(answer);
        });
    }

    private static JsonObject startup(StandInServer s) {
        return s.data.getAsJsonObject("startup");
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The ad as the app's parser reads it (AdverParse). */
    private static JsonObject describe(StandInServer s, JsonObject ad, long created, long expire) {
        JsonObject media = ad.getAsJsonObject("media");
        String name = media.get("name").getAsString();
        JsonObject mediaOut = new JsonObject();
        mediaOut.addProperty("id", ad.get("advertisementid").getAsInt());
        mediaOut.addProperty("url", s.baseUrl() + "/adver/media?name=" + name);
        mediaOut.addProperty("content-type", "image/png");
        // Hours of the day the ad may show, as the bit mask of each weekday 1..7.
        JsonArray hours = ad.getAsJsonArray("hours");
        long mask = 0;
        for (int h = hours.get(0).getAsInt(); h <= hours.get(1).getAsInt(); h++) {
            mask |= 1L << h;
        }
        JsonObject timing = new JsonObject();
        for (int day = 1; day <= 7; day++) {
            timing.addProperty(String.valueOf(day), mask);
        }
        JsonObject out = new JsonObject();
        out.addProperty("advertisementid", ad.get("advertisementid").getAsInt());
        out.addProperty("url", ad.get("url").getAsString());
        JsonArray medias = new JsonArray();
        medias.add(mediaOut);
        out.add("medias", medias);
        out.addProperty("contentkey", "width=" + media.get("width").getAsInt());
        out.addProperty("title", ad.get("title").getAsString());
        out.addProperty("createtimestamp", created);
        out.addProperty("expiretimestamp", expire);
        out.add("timing", timing);
        return out;
    }

    /** The image of a media entry (width, height, color, band: the bottom quarter's colour) as a PNG response. */
    static NanoHTTPD.Response png(JsonObject media) throws Exception {
        int width = media.get("width").getAsInt();
        int height = media.get("height").getAsInt();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int top = Color.decode(media.get("color").getAsString()).getRGB();
        int bottom = Color.decode(media.get("band").getAsString()).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, y < height * 3 / 4 ? top : bottom);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png",
                new ByteArrayInputStream(out.toByteArray()), out.size());
    }
}
