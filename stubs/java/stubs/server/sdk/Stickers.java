/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the SDK's servers (see SdkServer): the sticker service under /stickers.
 * GET /stickers/ is the shop page (each package with its download link, inapp://download/PACKAGE/TOKEN
 * with the caller's access token); POST /stickers/user the user's packages (every package of the
 * catalogue costs nothing, so all are the user's); GET /stickers/PACKAGE/NAME.png a sticker or icon
 * file, a plain solid placeholder picture. The catalogue: stickers.json beside users.json.
 */
final class Stickers {

    static final String DEFAULT_CATALOGUE = "stubs/java/stubs/server/sdk/stickers.json";

    private final JsonArray packages;

    Stickers(File catalogue) throws IOException {
        packages = catalogue.exists() ? JsonParser.parseString(Files.readString(catalogue.toPath())).getAsJsonObject()
                .getAsJsonArray("packages") : new JsonArray();
    }

    void handle(Http h) throws IOException {
        if (h.method.equals("POST") && h.route().equals("/stickers/user")) {
            JsonObject res = new JsonObject();
            res.add("packages", packages);
            h.send(200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
        } else if (h.method.equals("GET") && h.path.size() == 1) {
            StringBuilder page = new StringBuilder("<html><body><h1>Stickers</h1>");
            for (JsonElement e : packages) {
                JsonObject p = e.getAsJsonObject();
                page.append("<p><a href=\"inapp://download/").append(p.get("packageId").getAsString()).append('/')
                        .append(h.q("accessToken")).append("\">").append(p.get("name").getAsString()).append("</a></p>");
            }
            h.send(200, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (h.method.equals("GET") && h.route().endsWith(".png")) {
            h.send(200, "image/png", placeholder(h.route()));
        } else {
            throw Http.Fail.http(404, "no sticker resource " + h.route());
        }
    }

    /** A solid square, its colour taken from the file's name. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
