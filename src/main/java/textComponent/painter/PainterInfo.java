/*
 * Mutable bundle of what drawing one chunk needs: the start x and y, the line height and ascent in
 * pixels, the Graphics2D to draw on, and the Chunk itself.
 */
package textComponent.painter;

import java.awt.Graphics2D;

public class PainterInfo {
	/**
	 * The fields are package-private, so classes in this package can read or change them without
	 * the accessors.
	 */
	int xStt;
	int yStt;
	int lineHeight;
	int ascent;
	Graphics2D gfx;
	Chunk chunk;
	
	public PainterInfo(int x,int y,int height,int ascent,Graphics2D gfx,Chunk chunk){
		xStt=x;
		yStt=y;
		lineHeight=height;
		this.ascent=ascent;
		this.gfx=gfx;
		this.chunk=chunk;
	}

	public int getAscent() {
		return ascent;
	}

	public Chunk getChunk() {
		return chunk;
	}

	public Graphics2D getGfx() {
		return gfx;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getXStt() {
		return xStt;
	}

	public int getYStt() {
		return yStt;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public void setChunk(Chunk chunk) {
		this.chunk = chunk;
	}

	public void setGfx(Graphics2D gfx) {
		this.gfx = gfx;
	}	
	
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}	
	
	public void setXStt(int stt) {
		xStt = stt;
	}

	public void setYStt(int stt) {
		yStt = stt;
	}	
}
