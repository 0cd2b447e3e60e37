package me.gall.verdandi;

import com.a.a.e.l;
import com.a.a.e.o;
import com.a.a.e.p;

import java.io.InputStream;

/**
 * Implemented by me.gall.verdandi.impl.Graphics, obtained through APIBridge.graphics().
 */
public interface IGraphics {
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL =1 ;
	
	/**
	 * Factory methods return p; every drawing method takes an o as its first argument.
	 */
	public abstract p createImage(int hardwareId, int drawables,
			int drawableID);

	public abstract p createBlankImage(int width, int height);

	public abstract p loadImageByName(String name);

	public abstract p loadImage(InputStream stream,
			int extractAlpha);

	public abstract void drawImageScaled(o appDirectory,
			p skybox, int eyeX, int eyeY, int targetSize);

	public abstract void drawImageClipped(o appDirectory,
			p scimitar, int spriteGoodName, int drawBoth,
			int animationTimeHi, int animationTimeLo);

	public abstract void drawImageFlipped(o appDirectory,
			p transOW, int flip, int mapAreaType,
			int quadPointCount, int numFingertipsExt, boolean draw);

	public abstract void drawImageAt(o appDirectory,
			p cardsTexture, int topState, int drawBlueButton);

	public abstract void drawImageRegion(o appDirectory,
			p skybox, int i, int j, int yaw);

	public abstract void recycleImage(p skybox);

	public abstract l createFont(int deathSound,
			int use_base_height, int countOfTargetUnbossed);
}
