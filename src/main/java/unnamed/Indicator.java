package unnamed;

// A bowler's badge (CharacterProgress.getButtonId) with his face on it (getLabelId: four faces
// a bowler, the plain one and the three moods after a roll).
public final class Indicator extends SpriteWidget {

	// -1 none, 0/1/2 the mood after a roll
	public int mode;

	private int characterId;

	private int frame;

	public Indicator(int align, int characterId) {
		super(CharacterProgress.getButtonId(characterId), align);
		this.mode = -1;
		this.frame = 0;
		this.characterId = characterId;
	}

	public final void setId(int characterId) {
		this.characterId = characterId;
		imageId = CharacterProgress.getButtonId(characterId);
	}

	public final void setFrame(int i) {
		frame = i;
	}

	public final void paintContent(BitmapFont g) {
		super.paintContent(g);

		int labelId = CharacterProgress.getLabelId(characterId);
		if (labelId > -1) {
			g.drawSprite(labelId + (mode > -1 ? mode + 1 : frame), width >> 1, height >> 1, 3);
		}
	}
}
