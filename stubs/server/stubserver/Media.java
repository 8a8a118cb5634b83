package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Placeholder files made in memory: silent MP3 audio, plain coloured PNG images and a small
 * package file for the update download.
 */
final class Media {

    private Media() {
    }

    /**
     * Silent MPEG-1 Layer III audio of the given length: 96-byte frames at 32 kbit/s, 48 kHz,
     * mono, whose side information and main data are all zero (each decodes to 1152 samples of
     * silence).
     */
    static byte[] mp3(int seconds) {
        int frames = Math.max(1, (int) Math.ceil(seconds * 48000.0 / 1152));
        byte[] data = new byte[frames * 96];
        for (int i = 0; i < frames; i++) {
            data[i * 96] = (byte) 0xFF;
            data[i * 96 + 1] = (byte) 0xFB;
            data[i * 96 + 2] = (byte) 0x14;
            data[i * 96 + 3] = (byte) 0xC0;
        }
        return data;
    }

    /** A PNG of the given size, one colour picked from the seed, with a lighter lower band. */
    static byte[] png(int width, int height, int seed) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (seed * 0.618034f) % 1f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.2f, 1f));
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A small zip archive standing in for the newer app package. */
    static byte[] apk(String packageName, int versionCode, String versionName) {
        // Holds only a text META-INF/MANIFEST.MF and no AndroidManifest.xml or code, so unlike a
        // real Android package it cannot be parsed or installed by Android's package manager; only
        // its bytes and size stand in for the download.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nPackage: " + packageName + "\nVersion-Code: " + versionCode
                    + "\nVersion-Name: " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
