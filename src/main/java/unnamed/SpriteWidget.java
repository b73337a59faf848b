/*
 * Draws either a sprite or a filled box. An imageId above -1 is a sprite id, -2 draws a box in
 * fillColor, and any other negative value draws nothing. Painting is clipped to the widget's
 * bounds and the previous clip is restored afterwards. load and release request and free the
 * sprite image, and onInit sizes the widget to that sprite.
 */
package unnamed;

public class SpriteWidget extends SpriteGroup {

	public int fillColor = 12394528;

	public int imageId;

	public int iconY;

	public int iconX;


	public SpriteWidget(int imageId, int flags) {
		super(flags);
		this.imageId = imageId;
	}

	public final void onPaint(BitmapFont g) {

		if (!isVisible()) {
			return;
		}

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// The clip keeps the content and children inside the widget. It is restored so that later
		// painting is not limited to it.
		g.setClip(minX, minY, width, height);

		super.onPaint(g);

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void paintContent(BitmapFont g) {

		if (imageId > -1) {
			g.drawSprite(imageId, 0, 0, 20);
		} else if (imageId == -2) {
			g.foreground = 0;

			g.background = fillColor;
			g.drawFlags = 3;
			g.drawBox(0, 0, width, height);
		}

	}

	public void load(int key) {
		if (imageId > -1) {
			BitmapFont.requestImage(imageId);
		}

		super.load(key);
	}

	public void release() {
		if (imageId > -1) {
			BitmapFont.releaseImage(imageId);
		}

		super.release();
	}

	public void onInit() {
		if (imageId > -1) {
			// The two sprite values become the widget's size, and they are zero when there is no
			// sprite.
			iconX = BitmapFont.getSpriteX(imageId);
			iconY = BitmapFont.getSpriteY(imageId);

			setSize(iconX, iconY);
		} else {
			iconX = iconY = 0;
		}

		super.onInit();
	}
}
