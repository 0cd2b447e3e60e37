/*
 * Image and font contract over lcdui types, reached through APIBridge.graphics(). Factory methods
 * create or load images, draw methods paint onto a given Graphics, and recycleImage and createFont
 * complete the set.
 */
package me.gall.verdandi;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface IGraphics {
	/**
	 * Direction codes 0 and 1; no method in this interface declares a parameter with that name.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL =1 ;
	
	/**
	 * Factory methods return an Image; every drawing method takes a Graphics as its first argument.
	 */
	public abstract Image createImage(int first, int second,
			int third);

	public abstract Image createBlankImage(int width, int height);

	public abstract Image loadImageByName(String name);

	public abstract Image loadImage(InputStream stream,
			int option);

	public abstract void drawImageScaled(Graphics g,
			Image image, int x, int y, int scale);

	public abstract void drawImageClipped(Graphics g,
			Image image, int x, int y,
			int width, int height);

	public abstract void drawImageFlipped(Graphics g,
			Image image, int flip, int x,
			int y, int option, boolean flag);

	public abstract void drawImageAt(Graphics g,
			Image image, int x, int y);

	public abstract void drawImageRegion(Graphics g,
			Image image, int x, int y, int region);

	public abstract void recycleImage(Image image);

	/**
	 * The face, style and size arguments follow the order of lcdui Font.getFont.
	 */
	public abstract Font createFont(int face,
			int style, int size);
}
