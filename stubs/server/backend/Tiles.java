/* Part of the backend stand-in (stubs/): makes the offline map tiles (z/x/y.png) around Mecca, zipped. */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Tiles {
    static final double LAT = 21.4225, LON = 39.8262;

    /** The tile holding Mecca and its neighbours at zoom 12 to 16, each a plain coloured square with a grid. */
    static byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int zoom = 12; zoom <= 16; zoom++) {
                int n = 1 << zoom;
                int cx = (int) ((LON + 180) / 360 * n);
                double lat = Math.toRadians(LAT);
                int cy = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
                for (int x = cx - 1; x <= cx + 1; x++)
                    for (int y = cy - 1; y <= cy + 1; y++) {
                        z.putNextEntry(new ZipEntry(zoom + "/" + x + "/" + y + ".png"));
                        z.write(tile(zoom, x, y));
                        z.closeEntry();
                    }
            }
        }
        return out.toByteArray();
    }

    static byte[] tile(int zoom, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(230, 220 - zoom * 5, 190));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, 255, 255);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
