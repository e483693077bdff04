package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

  public static Image loadImage(String name) {
    if (name.indexOf(".SCI") != -1) {
      try {
        InputStream stream = AppUtil.midlet.getClass().getResourceAsStream(name);
        int length = stream.available();
        byte[] bytes = new byte[length];
        stream.read(bytes, 0, length);
        int value;
        // the first 100 bytes of a .SCI file are XOR-scrambled
        for (int i = 1; i <= 100; i++) {
          if (i - 1 == length) {
            break;
          }

          value = bytes[i - 1];
          if (value < 0) {
            value += 256;
          }

          bytes[i - 1] = (byte) (value ^ (101 - i));

        }
        return Image.createImage(bytes, 0, length);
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
