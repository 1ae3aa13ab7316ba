/*
 * Draws a 100×80 PNG in memory with a red 40×40 square on white. It wraps the PNG in an IData with
 * its width, height and bytes. The tests check what ImageData.getImageData reports for that image:
 * the square's bounding box, the cropped PNG, unchanged bytes when the second argument is false,
 * and null once the bytes are gone.
 */
package wm.monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.dto.ProcessImageDTO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageDataTest
{
  private static IData image() throws Exception
  {
    // TYPE_INT_RGB has no alpha channel, so after the PNG round trip the pixels read back as exact
    // RGB values that can be compared with Color.RED.
    BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 100, 80);
    g.setColor(Color.RED);
    // The square covers x 20..59 and y 10..49 inclusive (20+40-1 and 10+40-1), which is where the
    // expected end coordinates come from.
    g.fillRect(20, 10, 40, 40);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    IData data = IDataFactory.create();
    ValuesEmulator.put(data, "width", 100);
    ValuesEmulator.put(data, "height", 80);
    ValuesEmulator.put(data, "imageByteArray", png.toByteArray());
    return data;
  }

  @Test
  void findsTheShapeAndCropsToIt() throws Exception
  {
    // The ends asserted below are the last red pixels, not exclusive bounds.
    ProcessImageDTO dto = new ImageData().getImageData(image(), true, true);
    assertArrayEquals(new int[] { 20, 10, 59, 49 },
        new int[] { dto.getxCoordinateStart(), dto.getyCoordinateStart(), dto.getxCoordinateEnd(), dto.getyCoordinateEnd() });
    BufferedImage cropped = ImageIO.read(new ByteArrayInputStream(dto.getImageBytes()));
    // 80 is 100-20 and 70 is 80-10, so the expected crop runs from the square's top-left corner to
    // the image's right and bottom edges; the width is read from the DTO, the height from the
    // decoded PNG.
    assertEquals(80, dto.getWidth());
    assertEquals(70, cropped.getHeight());
    // A red top-left pixel confirms the crop starts exactly at (20,10).
    assertEquals(Color.RED.getRGB(), cropped.getRGB(0, 0));
  }

  @Test
  void withoutCoordinatesTheImageIsUnchangedAndWithoutBytesThereIsNone() throws Exception
  {
    IData data = image();
    ProcessImageDTO dto = new ImageData().getImageData(data, false, true);
    assertEquals(0, dto.getxCoordinateStart());
    // assertArrayEquals compares contents, so this holds whether the DTO returns the same array or
    // an equal copy.
    assertArrayEquals((byte[]) ValuesEmulator.get(data, "imageByteArray"), dto.getImageBytes());
    // Removing only the bytes from the same IData leaves width and height in place, so the null
    // below comes from the missing image.
    ValuesEmulator.remove(data, "imageByteArray");
    assertNull(new ImageData().getImageData(data, true, true));
  }
}
