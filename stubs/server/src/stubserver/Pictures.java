/*
 * Part of the stub API server (stubs/server), a small working replacement of the app's API server
 * for local runs and tests. This class draws the pictures the server has no upload for: plain
 * solid-colour PNGs, one colour per item, drawn headless with BufferedImage and ImageIO.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Pictures {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Pictures() {
    }

    /** Width and height of the generated picture of each kind ("avatar", "wallpaper", ...). */
    static int[] size(String kind) {
        if ("avatar".equals(kind)) {
            return new int[] { 160, 160 };
        } else if ("wallpaper".equals(kind) || "start".equals(kind)) {
            return new int[] { 360, 640 };
        } else if ("plant".equals(kind) || "apply".equals(kind)) {
            return new int[] { 320, 320 };
        }
        return new int[] { 480, 270 };
    }

    /** The colour "#RRGGBB", or one taken from the hash of {@code fallbackKey} when it is absent or bad. */
    static Color colour(String hex, String fallbackKey) {
        if (hex != null) {
            try {
                return Color.decode(hex.trim());
            } catch (NumberFormatException ignored) {
                // falls back to the hash colour
            }
        }
        float hue = (fallbackKey.hashCode() & 0xffff) / 65535f;
        return Color.getHSBColor(hue, 0.35f, 0.85f);
    }

    /** A PNG of the given size filled with one colour. */
    static byte[] solidPng(int width, int height, Color colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(colour);
            g.fillRect(0, 0, width, height);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
