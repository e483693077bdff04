package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

  public static Image loadImage(String name) {
    if (name.indexOf(".SCI") != -1) {
      try {
        InputStream IS1 = AppUtil.midlet.getClass().getResourceAsStream(name);
        int l = IS1.available();
        byte[] BYTES2 = new byte[l];
        IS1.read(BYTES2, 0, l);
        int value;
        // the first 100 bytes of a .SCI file are XOR-scrambled
        for (int i = 1; i <= 100; i++) {
          if (i - 1 == l) {
            break;
          }

          value = (int) BYTES2[i - 1];
          if (value < 0) {
            value += 256;
          }

          BYTES2[i - 1] = (byte) (value ^ (101 - i));

        }
        return Image.createImage(BYTES2, 0, l);
      }
      catch (Exception ex) {

      }
    }
    // This is reached for other names or when decoding fails. Returns null if loading by name also
    // fails.
    try {
      return Image.createImage(name);
    }
    catch (Exception ex) {
      return null;

    }

  }
}
