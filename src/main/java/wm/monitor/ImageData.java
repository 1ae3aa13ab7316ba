/*
 * Reads width, height and image bytes from an IData into a ProcessImageDTO and, on request, finds
 * the content area by comparing every pixel with the colour of the top-left pixel, optionally
 * cropping the image to that area. The scan runs inside an RGBImageFilter callback that writes the
 * bounds into this instance's fields. The callback only runs when drawImage renders the filtered
 * image, so the bounds are valid only after that call. The fields and flags are never reset, so
 * one instance carries bounds over from one call to the next.
 */
package wm.monitor;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.dto.ProcessImageDTO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

public class ImageData {
	
	/**
	 * Bounds of the pixels that differ from the background, written by the filter callback; the
	 * start values stay 0 until the first differing pixel is seen.
	 */
	private int xCoordinateStart=0;
	private int yCoordinateStart=0;
	private int xCoordinateEnd=0;
	private int yCoordinateEnd=0;
	/**
	 * Each flag records that its bound has been taken once. There is no flag for the Y end,
	 * because that value is overwritten on every differing pixel.
	 */
	private boolean isXCoordinateStartSet;
	private boolean isXCoordinateEndSet;
	private boolean isYCoordinateStartSet;
	
	
	
	/**
	 * Returns null when there is no "imageByteArray". Width and height default to 0 when absent.
	 * Coordinates are computed only when calculateImageCoordinates is true, and isCropImage
	 * matters only in that case.
	 */
	public ProcessImageDTO getImageData(IData imageIData, boolean calculateImageCoordinates,boolean isCropImage) throws IOException, MonitorException{
		ProcessImageDTO imageDTO = new ProcessImageDTO();
		int width=0;
		int height=0;
		byte[] imageBytes=null;
		
		if(ValuesEmulator.get(imageIData, "width")!=null) {
			// The value must be an Integer; any other type throws ClassCastException.
			width=(Integer) ValuesEmulator.get(imageIData, "width");
		}
		if(ValuesEmulator.get(imageIData, "height")!=null) {
			height=(Integer) ValuesEmulator.get(imageIData, "height");
		}
		imageDTO.setWidth(width);
		imageDTO.setHeight(height);

		if(ValuesEmulator.get(imageIData, "imageByteArray")!=null) {
			imageBytes=(byte[]) ValuesEmulator.get(imageIData, "imageByteArray");
		}
		imageDTO.setImageBytes(imageBytes);
		// With no bytes the caller gets null, not the partly filled DTO.
		if (imageBytes == null) {
			return null;
		}

		if (calculateImageCoordinates) {
			imageDTO = getUpdatedImageDTO(imageDTO,calculateImageCoordinates,isCropImage);
		}
		
		return imageDTO;
	}
	/**
	 * Update ProcessImageDTO
	 * 1. Get the co-ordinates of the content area and set them in the DTO object
	 * 2. Crop the image if requested and set the cropped image bytes
	 * @throws IOException
	 */
	private ProcessImageDTO getUpdatedImageDTO(ProcessImageDTO imageDTO,boolean calculateImageCoordinates,boolean isCropImage) throws IOException {
			
			BufferedImage bufferedImageFromBytes = getBufferedImageFromBytes(imageDTO.getImageBytes());
			
			applyFilterAndSetCroppingCoordinates(imageDTO, bufferedImageFromBytes);
			
			if (isCropImage) {
				// The crop runs from the start point to the right and bottom edges, using the
				// DTO's width and height rather than the decoded image's. The end coordinates are
				// not used here. For example, width 400, height 300 and start (20, 10) give a crop
				// of 380 by 290.
				BufferedImage croppedImage = Scalr.crop(bufferedImageFromBytes,xCoordinateStart,yCoordinateStart,imageDTO.getWidth()-xCoordinateStart,imageDTO.getHeight()-yCoordinateStart, Scalr.OP_ANTIALIAS);
				byte[] croppedImageBytes = getBytesFromImage(croppedImage);
			
				// The DTO's dimensions are updated so they describe the cropped bytes.
				imageDTO.setWidth(imageDTO.getWidth()-xCoordinateStart);
				imageDTO.setHeight(imageDTO.getHeight()-yCoordinateStart);
				imageDTO.setImageBytes(croppedImageBytes);
			
			}
			
			return imageDTO;

	}
	/**
	 * Apply Filter on the Image and set the co-ordinates for cropping
	 */
	private void applyFilterAndSetCroppingCoordinates(ProcessImageDTO imageDTO,
			BufferedImage bufferedImageFromBytes) {
		// The top-left pixel is taken as the background colour; getRGB returns it in packed ARGB
		// form.
		int color=bufferedImageFromBytes.getRGB(0, 0);
		Image filteredImage = createFilteredImage(bufferedImageFromBytes, new Color(color) );
	    // Rendering pulls every pixel through the filter, and that fills the bound fields. Without
	    // this call, the fields would keep their earlier values.
	    drawImage(filteredImage);
	    
	    imageDTO.setxCoordinateStart(xCoordinateStart);
	    imageDTO.setyCoordinateStart(yCoordinateStart);
	    imageDTO.setxCoordinateEnd(xCoordinateEnd);
	    imageDTO.setyCoordinateEnd(yCoordinateEnd);
	    
	}
	/**
	 * Converted Byte data to BufferedImage
	 * @throws IOException
	 */
	private BufferedImage getBufferedImageFromBytes(byte[] imageStream) throws IOException{
		
		InputStream in = new ByteArrayInputStream(imageStream);
		// ImageIO.read returns null when no registered reader recognises the bytes.
		BufferedImage bufferedImageFromBytes = ImageIO.read(in);
		return bufferedImageFromBytes;
		
	}
	/**
	 * Convert cropped image to byte data
	 * @throws IOException
	 */
	private byte[] getBytesFromImage(BufferedImage image) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The output is always encoded as PNG, whatever the source format was.
		ImageIO.write( image, "png", baos );
		baos.flush();
		byte[] imageByteArray = baos.toByteArray();
		baos.close();
		return imageByteArray;
	}

	private Image createFilteredImage(BufferedImage bufferedImg, final Color color) {
		    ImageFilter filter = new RGBImageFilter() {
		        // Alpha is forced to full so the comparison is against an opaque background. A
		        // pixel that differs only in alpha therefore counts as content.
		        public int markerRGB = color.getRGB() | 0xff000000;
		        @Override
		        public final int filterRGB(int x, int y, int rgb) {
		            if(rgb!=markerRGB){
		            	// The X start becomes the smallest column of any differing pixel.
		            	if(!isXCoordinateStartSet || x<xCoordinateStart) {
		            		xCoordinateStart=x;
		            		isXCoordinateStartSet=true;
		            	}
		            	// The Y start is set once, to the row of the first differing pixel the
		            	// filter receives.
		            	if(!isYCoordinateStartSet) {
		            		yCoordinateStart=y;
		            		isYCoordinateStartSet=true;
		            	}
		            	
		            	// The X end becomes the largest column of any differing pixel.
		            	if(!isXCoordinateEndSet || x>xCoordinateEnd) {
		            		xCoordinateEnd=x;
		            		isXCoordinateEndSet=true;
		            	}
		            	// The Y end ends up as the row of the last differing pixel the filter
		            	// receives.
		            	yCoordinateEnd=y;
		            	
		            }
		            // Pixels pass through unchanged; the filter only observes them.
		            return rgb;
		        }
		    };
		    ImageProducer ip = new FilteredImageSource(bufferedImg.getSource(), filter);
		    return Toolkit.getDefaultToolkit().createImage(ip);
		}
	private void drawImage(Image image) {
        // Drawing into an ARGB buffer makes the producer deliver every pixel through the filter;
        // the buffer is then discarded.
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),		            image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        		        
        Graphics2D g2 = bufferedImage.createGraphics();
        		        
        g2.drawImage(image, 0, 0, null);
        		        
        g2.dispose();
    }

}
