/*
 * Shows a two-item options form. Choosing an enabled item with key 512 slides the form out.
 * showPendingDialog then pushes a two-button FormPanel for that item, and onDialogChoice applies
 * the answer. Item 0 sets the mute state, starting sound 0 when unmuting if it is not ready. Item
 * 1, confirmed with choice 1, reinitialises all character progress.
 */
package unnamed;

public final class OptionsScreen extends Form {

	public SpriteWidget menuPanel = null;

	public OptionsScreen(GameScreen gameScreen) {
		super(StringTable.get(60), gameScreen);
		menuPanel = new SpriteWidget(47, 3);
		menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
		addChild(menuPanel);

		menu.addItem(StringTable.get(61));
		menu.addItem(StringTable.get(66)); 

		menu.setSelectedIndex(0);
	}

	public final void layout() {
		menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
		super.layout();
	}

	public final void showPendingDialog() {
		// A selectedItem of -1 means no dialog is pending. The dialog is anchored above the
		// softkey bar.
		if (selectedItem != -1) {
			String dStrRes = null;
			String dTitleStrRes = null;
			String dBtn1 = null;
			String dBtn2 = null;
			int dX = LayoutConfig.centerX;
			int dY = LayoutConfig.originY - softkeyBar.height;

			if (selectedItem == 0) {
				dTitleStrRes = StringTable.get(61); 
				dBtn1 = StringTable.get(71);
				dBtn2 = StringTable.get(70);
			} else if (selectedItem == 1) {
				dTitleStrRes = StringTable.get(66);
				dStrRes = StringTable.get(72);
				dBtn1 = StringTable.get(74);
				dBtn2 = StringTable.get(73);
			}
			FormPanel dialog = new FormPanel(dStrRes, dTitleStrRes, 33);
			dialog.setBodyText(dBtn1);
			dialog.setBodyText(dBtn2);
			dialog.placeAt(dX, dY);
			dialog.setListener(this);
			if (selectedItem == 0) {
				// The preselection matches onDialogChoice: 0 while muted and 1 while sound is on.
				dialog.setBodyValue(SoundManager.isMuted() ? 0 : 1);
			}
			AppController.pushScreen(dialog);
		}
		super.showPendingDialog();
	}

	public final boolean onKeyPressed(int key) {
		boolean handled = super.onKeyPressed(key);
		if (handled == false && key == 512) {
			selectedItem = menu.selectedIndex;

			// A disabled item leaves the key unhandled and keeps the form in place.
			if (menu.isItemEnabled(selectedItem)) {
				slideOut(450);
				handled = true;
			} else {
				handled = false;
			}
		}
		return handled;
	}

	public final void onDialogChoice(int choice) {
		slideIn(450);
		int mi = menu.selectedIndex;
		if (mi == 0) {
			// Choice -1 leaves the mute state unchanged. Choice 1 unmutes, and any other choice
			// mutes.
			if (choice == -1) {
				return;
			}
			boolean mute = choice == 1 ? false : true;
			AppController.muted = mute;
			SoundManager.setMuted(mute);
			if (!mute) {
				// Sound 0 is started only when unmuting and only if it is not already ready.
				if (SoundManager.isReady(0) == false) {
					SoundManager.playWhenUnmuted(0,
							AppSettings.soundLoop);
				}
			}
		} else if (mi == 1 && choice == 1) { 
			CharacterProgress.initAllCharacters(); 
		}
	}
}
