/*
 * Runs the title menu. Each frame, update() reads keys and taps to move a cursor and switch among
 * six sub-screens held in screenState, and render() draws the layered backgrounds plus the
 * matching sub-screen. States 3 to 5 use panelImage and the text pages, which load() creates, so
 * load() must run first. The save screen reads three records through GfxUtil.readWriteRecord and
 * shows their labels. On confirm it decodes the chosen record into GameState fields and switches
 * to the game scene. A key sequence typed on the main menu sets GameConfig.godMode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameScreen;

public final class MenuScreen extends BaseScreen
{
	/** 进入游戏界面时的选项。*/
	private String[] menuItems =
	{
			Strings.lookup("StartGame"), Strings.lookup("Continue"), Strings.lookup("GameSet"),
			Strings.lookup("GameHelp"), Strings.lookup("About"), Strings.lookup("Exit")
	};

	/** 二级选单时使用的文字。*/
	private String[] saveLabels =
	{
			Strings.lookup("Save1"), Strings.lookup("Save2"), Strings.lookup("Save3"),
			Strings.lookup("Read"), Strings.lookup("Return"),
			Strings.lookup("Gate"), Strings.lookup("Read"), Strings.lookup("Return")
	};

	/** 作弊区密码。*/
	private String cheatCode = "0*07*139";

	/**
	 * Holds the characters typed in password mode; update() compares its whole contents with
	 * cheatCode.
	 */
	private StringBuffer inputBuffer = null;

	/** 当前菜单项的索引。*/
	private int selectedIndex = 0;

	/** 菜单界面状态的标志。0主菜单，1音乐设置菜单，2离开游戏界面，3存档界面，4帮助界面，5开发信息界面*/
	private int screenState = 0;

	/** 最大项目数量。*/
	private int maxIndex = 0;

	/** 作弊逻辑的流程变量。*/
	private boolean inputActive = false;

	/**
	 * Only index 0 is read or written here: the scroll position of background layer 1.
	 */
	private int[] scrollOffsets =
	{ 0, 0, 0 };

	/** 背景，按图层顺序排列。*/
	private Image[] backgroundImages = new Image[3];

	private Image panelImage;

	/**
	 * Four colors drawn as stacked one-pixel lines by drawColorBars to form the selection bar.
	 */
	private int[] barColors =
	{ 0xecfcff, 0x25afef, 0xaed8f4, 0x121516 };

	private TextPage aboutPage;
	private TextPage helpPage;

	/** 文字的偏移量。*/
	private int itemOffset = 5;

	/**
	 * Index 0 is the save screen phase (0 sliding in, 1 interactive, 2 sliding out) and index 2 is
	 * the slide distance in pixels.
	 */
	private int[] slideState =
	{ 0, 0, 0 };

	/**
	 * One-based slot on the save screen, kept between 1 and 3 by update().
	 */
	private int selectedSlot = 1;
	/**
	 * Green channel of the selection frame, pulsed between 0 and 255 while the save screen is
	 * interactive.
	 */
	private int highlightGreen = 0;
	private int fadeDirection = 0;
	private boolean slotsLoaded = false;

	private byte[][] slotData =
	{
			null, null, null
	};
	/**
	 * Per slot: [0] the label from loadSaveSlots, [1] the stored name, [2] the "New" tag or empty.
	 */
	private String[][] slotInfo =
	{
			{ "", "", "" }, { "", "", "" }, { "", "", "" }
	};

	public MenuScreen()
	{
		// Created here so clearInput() and the password checks in update() always have a buffer.
		inputBuffer = new StringBuffer();
		//在主界面时设置最大索引值。
		if (screenState == 0)
			maxIndex = menuItems.length - 1;

		// 重置游戏开始时的状态。
		GameState.highestStage = 0;
		GameState.captainLevel = 1;
		GameState.money = 0;
		GameState.chosenBoat = 0;
		// Empties the boat list, so the menu starts with no boats until the save loader refills
		// it.
		GameState.boats.removeAllElements();
	}

	/**
	 * Only pauses when audio exists and is enabled, so a muted game is left alone; onResume
	 * mirrors this.
	 */
	public final void onPause()
	{
		if (GameScreen.audio == null)
			return;

		if (GameScreen.audio.isEnabled() == true)
			GameScreen.audio.pause();
	}

	public final void onResume()
	{
		if (GameScreen.audio == null)
			return;

		if (GameScreen.audio.isEnabled() == true)
			GameScreen.audio.resume();
	}

	/**
	 * Coordinates assume a 240x320 screen, with 120,160 its centre. Layers are drawn back to
	 * front: layer 0 centred, layer 1 scrolling, layer 2 centred with its bottom 20 px above the
	 * screen bottom.
	 */
	public final void render(Graphics graphics)
	{
		// 首先绘制背景。
		if (backgroundImages[0] != null)
			graphics.drawImage(backgroundImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);

		if (backgroundImages[1] != null)
		{
			// Layer 1 is drawn twice, the second copy right next to the first. As scrollOffsets[0]
			// runs from 0 down to minus the image width, the gap is always filled and the loop
			// looks seamless.
			graphics.drawImage(backgroundImages[1], scrollOffsets[0], 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(backgroundImages[1], scrollOffsets[0] + backgroundImages[1].getWidth(), 0,
					Graphics.TOP | Graphics.LEFT);
		}

		if (backgroundImages[2] != null)
			graphics.drawImage(backgroundImages[2], 120, 320 - backgroundImages[2].getHeight() - 20,
					Graphics.TOP | Graphics.HCENTER);

		switch (screenState)
		{
		case 0:
			graphics.setColor(0xaed8f4);
			for (int i = 0; i < menuItems.length; i++)
			{
				// Each item gets a bar 17 px below its text top (67 against 50, plus i*22), 80 px
				// wide from x=80.
				drawColorBars(graphics, barColors, 80, 67 + i * 22, 80);
			}

			for (int i = 0; i < menuItems.length; i++)
			{
				// 选中项使用高亮颜色
				GfxUtil.drawColoredString(graphics, menuItems[i], 120, 50 + i * 22, Graphics.TOP | Graphics.HCENTER,
						selectedIndex == i ? 0xfafaff : 0x1b315d);
			}
			graphics.setClip(0, 0, 240, 320);
			break;

		case 1:
			// The bar sits under the selected option: x is 85 under the first option at 90, or 145
			// under the second at 150, given itemOffset 5.
			drawColorBars(graphics, barColors, selectedIndex == 0 ? 90 - this.itemOffset : 150 - this.itemOffset, 159, 10);
			GfxUtil.drawColoredString(graphics, Strings.lookup("Ask Sound"), 120, 80, Graphics.TOP | Graphics.HCENTER,
					0xf6f8ff);
			GfxUtil.drawColoredString(graphics, Strings.lookup("Open"), 90, 140, Graphics.TOP | Graphics.HCENTER,
					0xf6f8ff);
			GfxUtil.drawColoredString(graphics, Strings.lookup("Close"), 150, 140, Graphics.TOP | Graphics.HCENTER,
					0xf6f8ff);

			GfxUtil.drawTwoStrings(graphics, "确定", Strings.lookup("Return"), 0,
					240, 320, 0xffffff);
			break;

		case 2:
			drawColorBars(graphics, barColors, selectedIndex == 0 ? 90 - this.itemOffset : 150 - this.itemOffset, 159, 10);
			GfxUtil.drawColoredString(graphics, Strings.lookup("Ask Exit"), 120, 80, Graphics.TOP | Graphics.HCENTER,
					0xf6f8ff);
			GfxUtil.drawColoredString(graphics, Strings.lookup("Yes"), 90, 140, Graphics.TOP | Graphics.HCENTER,
					0xf6f8ff);
			GfxUtil.drawColoredString(graphics, Strings.lookup("No"), 150, 140, Graphics.TOP | Graphics.HCENTER,
					0xf6f8ff);
			break;

		case 3:
			{
				// The panel height sizes the slot boxes: each box is that height minus 50,
				// starting 25 px below the top of the panel, which is centred at y=160.
				int imageHeight = panelImage.getHeight();

				if (panelImage != null)
				{
					// Two copies of the panel slide in from both edges by slideState[2] pixels.
					// The left copy's right edge sits at slideState[2], and the right copy starts
					// at 240 minus it, so at the final distance of 135 it starts at x=105.
					graphics.drawImage(panelImage, -panelImage.getWidth() + slideState[2], 160, Graphics.VCENTER | Graphics.LEFT);
					graphics.drawImage(panelImage, 240 - slideState[2], 160,
							Graphics.VCENTER | Graphics.LEFT);
				}

				// Slots and text are drawn only in phase 1; during slide-in and slide-out only the
				// moving panels show.
				switch (slideState[0])
				{
				case 0: // 从左向右移动
					break;

				case 1: // 保留当前位置
					{
						// 文件条的高度
						int slotHeight = imageHeight - 50;
						// 起始垂直位置
						int startY = 160 - imageHeight / 2 + 25;

						// 绘制保存栏的边框
						drawSlot(graphics, 17, startY, 57, slotHeight);
						drawSlot(graphics, 91, startY, 57, slotHeight);
						drawSlot(graphics, 165, startY, 57, slotHeight);

						// 绘制panel的标签
						GfxUtil.drawColoredString(graphics, saveLabels[0], 20, startY,
								Graphics.TOP | Graphics.LEFT, 0xffffff);
						GfxUtil.drawColoredString(graphics, saveLabels[1], 94, startY,
								Graphics.TOP | Graphics.LEFT, 0xffffff);
						GfxUtil.drawColoredString(graphics, saveLabels[2], 168, startY,
								Graphics.TOP | Graphics.LEFT, 0xffffff);

						for (int i = 0; i < 3; i++)
						{
							// A non-empty third entry means the "new" record flagged this slot, so
							// its text is orange instead of white.
							if (slotInfo[i][2].length() != 0)
							{
								graphics.setColor(0xffa800);
							} else
							{
								graphics.setColor(0xffffff);
							}
							// The text x is the box's left edge plus 3: 17*(i+1)+i*57 gives 17, 91
							// and 165, matching the drawSlot calls, so text starts at 20, 94 and
							// 168.
							graphics.drawString(slotInfo[i][0], 17 * (i + 1) + i * 57 + 3, // x偏差值设为3。
									startY + 40, Graphics.TOP | Graphics.LEFT);
							graphics.drawString(slotInfo[i][1], 17 * (i + 1) + i * 57 + 3,
									startY + 20, Graphics.TOP | Graphics.LEFT);
						}

						// 绘制一个高亮的边框来标识当前选中的文件条
						graphics.setColor(0x82, this.highlightGreen, 0x82);
						// The same formula for the one-based selectedSlot gives x=17, 91 or 165.
						// Red and blue stay at 0x82 while green pulses.
						graphics.drawRect(17 * selectedSlot + 57 * (selectedSlot - 1), startY,
								57, slotHeight);
						// 上下左右稍微缩小一些
						graphics.drawRect(17 * selectedSlot + 57 * (selectedSlot - 1) + 1, startY
								+ 1, 55, slotHeight - 2);

						// 底部按键的提示
						GfxUtil.drawTwoStrings(graphics, saveLabels[6], saveLabels[7], 0,
								240, 160 + imageHeight / 2, 0xffffff);
						break;
					}

				default:
					break;
				}
				break;
			}

		case 4:
			{
				// Help and About both clear to black, then draw a title, the Return prompt and
				// their page text from (15,50).
				GfxUtil.fillScreen(graphics, 0x00);
				graphics.setColor(0xffffff);
				graphics.drawString(Strings.lookup("GameHelp"), 120, 10, Graphics.TOP | Graphics.HCENTER);
				//提示
				GfxUtil.drawTwoStrings(graphics, "", Strings.lookup("Return"), 0,
						240, 320, 0xffffff);

				// 游戏帮助文字
				helpPage.draw(graphics, 15, 50);

				break;
			}

		case 5:
			{
				GfxUtil.fillScreen(graphics, 0x00);
				graphics.setColor(0xffffff);
				graphics.drawString(Strings.lookup("About"), 120, 10, Graphics.TOP | Graphics.HCENTER);
				//返回主菜单的提示
				GfxUtil.drawTwoStrings(graphics, "", Strings.lookup("Return"), 0,
						240, 320, 0xffffff);

				// 绘制About文字
				aboutPage.draw(graphics, 15, 50);
				break;
			}
		}
	}

	/**
	 * Advances one frame: it scrolls background layer 1, then runs the input logic of the current
	 * screenState. States 0 to 2 share one cursor handler bounded by maxIndex. State 3 runs the
	 * save screen's slide phases, and states 4 and 5 scroll a text page.
	 */
	public final void update()
	{
		// 刷新背景位置
		if (backgroundImages[1] != null)
		{
			// Moves 2 px left per frame and wraps to 0 once a whole image width has passed; a 240
			// px wide image, for example, wraps every 120 frames.
			scrollOffsets[0] -= 2;
			if (scrollOffsets[0] <= -backgroundImages[1].getWidth())
				scrollOffsets[0] = 0;
		}

		switch (screenState)
		{
		case 0:
		case 1:
		case 2:
			// 前进/后退
			if (Input.isPressed(1028) || Input.isPressed(4112))
			{ // 上一项
				// The cursor wraps: up from 0 lands on maxIndex (5 on the main menu, 1 on the
				// two-option screens), and down from maxIndex goes back to 0.
				if (selectedIndex > 0)
					selectedIndex--;
				else
					selectedIndex = maxIndex;
			} else if (Input.isPressed(2304) || Input.isPressed(8256))
			{ // 下一项
				if (selectedIndex < maxIndex)
					selectedIndex++;
				else
					selectedIndex = 0;
			} else if (Input.isPressed(49184) || Input.isPressed(16416))
			{ // 确定
				// Confirming leaves password mode and discards any partial input.
				inputActive = false;
				clearInput();

				switch (screenState)
				{
				case 0: // 在菜单界面，则根据选择项目跳转到相应的界面。
					switch (selectedIndex)
					{
					case 0:
						// New game: raises resetRequested, hands over to a LoadingScene wrapping
						// CreditsScreen, then frees the menu backgrounds and pauses the music.
						GameConfig.resetRequested = true;
						GameScreen.setScene(new LoadingScene(new CreditsScreen()));
						releaseImages();
						break;

					case 1: // 存档
						// Records are re-read each time the save screen opens. The slide restarts
						// at phase 0 and distance 0, while selectedSlot keeps its last value.
						loadSaveSlots();
						screenState = 3;
						// 由于要执行面板滑动操作，重新设置滑动变量。
						slideState[0] = slideState[2] = 0;
						break;

					case 2: // 转到音乐设置界面。
						screenState = 1;
						// Reads the stored setting first, so the cursor opens on Open (0) when
						// sound is on or on Close (1) when it is off.
						GameScreen.audio.loadSettings("sound");
						// 根据当前设置选中开启或关闭。
						selectedIndex = GameScreen.audio.isEnabled() ? 0 : 1;
						maxIndex = 1;
						break;

					case 3: // 帮助提示

						screenState = 4;
						break;

					case 4: // 关于项目..

						screenState = 5;
						break;

					case 5:
						// 转到退出确认界面
						screenState = 2;
						// 默认为YES
						selectedIndex = 0;
						maxIndex = 1;
						break;
					}
					break;

				case 1: // 在音乐设置界面，则根据选择项目提交设置。
					switch (selectedIndex)
					{
					case 0: // 开启
						screenState = 0;
						// Back on the main menu the cursor rests on item 2, the settings entry
						// just left, and maxIndex returns to 5 for the six items.
						selectedIndex = 2;
						maxIndex = menuItems.length - 1;

						// 启用音乐。
						GameScreen.audio.setEnabled(true);

						GameScreen.audio.saveSettings("sound");

						// 播放背景音乐
						GameScreen.audio.play("/o/sex.mid");

						break;

					case 1: // 关闭
						screenState = 0;
						selectedIndex = 2;
						maxIndex = menuItems.length - 1;

						// 停止系统的背景音乐。
						if (GameScreen.audio.isEnabled())
							GameScreen.audio.pause();

						// 禁用音乐。
						GameScreen.audio.setEnabled(false);

						GameScreen.audio.saveSettings("sound");
						break;
					}
					break;

				case 2: // 根据选项，确定是否退出游戏
					switch (selectedIndex)
					{
					case 0: // YES
						// Yes stops the game; No returns to the main menu with the cursor back on
						// Exit, index 5.
						GameScreen.stopGame();
						selectedIndex = 5;
						maxIndex = menuItems.length - 1;
						break;

					case 1: // NO
						screenState = 0;
						selectedIndex = 5;
						maxIndex = menuItems.length - 1;
						break;
					}
					break;
				}

				// 清除按键的按下的记录。
				Input.clear();
			} else if (Input.isPressed(524288))
			{ // 切换密码输入状态
				// This key toggles password entry; turning entry off also discards what was typed.
				inputActive = !inputActive;
				if (!inputActive)
					clearInput();
			} else if (Input.isPressed(65536))
			{ // 从音乐设置界面返回主菜单
				// The back key acts here only on the sound screen; on the main and exit screens it
				// does nothing.
				if (screenState == 1)
				{
					screenState = 0;
					selectedIndex = 2;
					maxIndex = menuItems.length - 1;
				}
			}

			//密码判断处理 只在菜单界面获得密码
			if ((inputActive == false) || (GameConfig.godMode == true))
			{
				// Nothing is recorded while entry is off or god mode is already on, and the return
				// ends this frame's update.
				clearInput();
				return;
			}

			// Characters are collected only on the main menu, one per mapped key. The buffer only
			// grows, so after a wrong key it cannot equal cheatCode until toggling or confirming
			// clears it.
			if ((this.screenState == 0))
			{
				if (Input.isPressed(262144))
					inputBuffer.append("*");

				if (Input.isPressed(524288))
					inputBuffer.append("#");

				if (Input.isPressed(1))
					inputBuffer.append("0");

				if (Input.isPressed(2))
					inputBuffer.append("1");

				if (Input.isPressed(8))
					inputBuffer.append("3");

				if (Input.isPressed(32))
					inputBuffer.append("5");

				if (Input.isPressed(128))
					inputBuffer.append("7");

				if (Input.isPressed(512))
					inputBuffer.append("9");

				// Recomputed every frame, so godMode turns true on the frame the buffer matches
				// exactly.
				GameConfig.godMode = inputBuffer.toString().equals(cheatCode);
			}

			break;

		case 3: // 存档界面
			{
				switch (slideState[0])
				{
				case 0: // 从左向右移动
					// Slide-in moves 15 px per frame; after 9 frames the distance is 135, past
					// 120, and the screen becomes interactive.
					slideState[2] += 15;
					if (slideState[2] > 120)
						slideState[0] = 1;
					break;

				case 1: // 保留当前位置
					// 响应用户的选择。
					if (Input.isPressed(4112) && (selectedSlot > 1))
						selectedSlot--;
					if (Input.isPressed(8256) && (selectedSlot < 3))
						selectedSlot++;

					// A key press or a tap loads the selected slot only if loadSaveSlots gave it a
					// label; an empty label means no record was found.
					if (Input.isPressed(49184) || Input.isTapped(0, 192, 20, 20))
					{
						if (!slotInfo[selectedSlot - 1][0].equals(""))
						{

							// 读取选定的文件条数据。
							byte[] data = GfxUtil.readWriteRecord(true, null, (selectedSlot - 1) + "");
							// Layout as read here: byte 0 is the highest stage, 1 the captain
							// level, 2 to 5 the money, 6 the chosen boat, 7 the boat count and 8
							// onward the boat ids.
							GameState.highestStage = data[0];
							GameState.captainLevel = data[1];
							// Money is four bytes, least significant first. Each byte is masked
							// after shifting, so sign extension of a negative byte cannot spill
							// into higher bits; for example 0x10, 0x27, 0, 0 gives 0x2710 = 10000.
							GameState.money = (data[2] & 0xff) | ((data[3] << 8) & 0xff00)
									| ((data[4] << 16) & 0xff0000) | ((data[5] << 24) & 0xff000000);
							GameState.chosenBoat = data[6];

							// 清空所有物品标志。
							if (GameState.boats.size() > 0)
								GameState.boats.removeAllElements();
							// Each boatLevels list is created if missing, then emptied, so the
							// loop below appends to empty lists.
							for (int i = 0; i < GameState.boatLevels.length; i++)
							{
								if (GameState.boatLevels[i] == null)
									GameState.boatLevels[i] = new Vector();
								if (GameState.boatLevels[i].size() > 0)
									GameState.boatLevels[i].removeAllElements();
							}

							// 第7字节为物品数量，物品从第8字节开始。
							for (int i = 0; i < data[7]; i++)
								GameState.boats.addElement(data[i + 8] + "");

							// List j takes one entry per owned boat from byte 11 + j*3 + i; with
							// two boats, list 0 reads bytes 11 and 12 and list 1 reads bytes 14
							// and 15.
							for (int j = 0; j < GameState.boatLevels.length; j++)
							{
								// 从第11字节开始，每个列表向后偏移3字节。
								for (int i = 0; i < GameState.boats.size(); i++)
								{
									GameState.boatLevels[j].addElement(data[(i + 11) + j * 3] + "");
								}
							}

							// 读取33-38字节的标志位。
							// 读取43-46字节的标志位。
							GameState.boughtFlags = new boolean[]
							{
									data[33] != 0, data[34] != 0, data[35] != 0,
									data[36] != 0, data[37] != 0, data[38] != 0
							};
							GameState.stageCleared = new boolean[]
							{
									data[43] != 0, data[44] != 0, data[45] != 0, data[46] != 0
							};
							GameState.worldIndex = data[52];

							slotsLoaded = true;

							// 重置存档界面的状态并进入游戏。
							for (int i = 0; i < slideState.length; i++)
								slideState[i] = 0;
							// The menu is reset to its main state with the cursor on item 0 before
							// the scene changes. resetRequested is set false here, the opposite of
							// the new-game path.
							selectedIndex = 0;
							screenState = 0;
							if (slotsLoaded)
							{
								GameConfig.resetRequested = false;
								GameScreen.setScene(new LoadingScene(new unnamed.GameScreen()));
							}
						} else
							System.out.println("大哥，这里没有存档，你看清楚了吗？");
					} 

					// The back key or the other tap region starts the slide-out.
					if (Input.isPressed(65536) || Input.isTapped(220, 192, 20, 20))
						slideState[0] = 2;

					// highlightGreen climbs by 5 from 0 to 255 in 51 frames, then falls back to 0
					// the same way, so the selection frame pulses.
					if (fadeDirection == 0)
					{ // 打开Alpha通道
						if (highlightGreen < 0xff)
							highlightGreen += 5;
						else
							fadeDirection = 1;
					} else if (fadeDirection == 1)
					{ // 关闭Alpha通道
						if (highlightGreen > 0)
							highlightGreen -= 5;
						else
							fadeDirection = 0;
					}

					break;

				case 2: // 从右向左移动
					// Slide-out runs at 15 px per frame, so from 135 it takes 9 frames to reach 0.
					// It then returns to the main menu and clears the recorded input.
					slideState[2] -= 15;
					if (slideState[2] <= 0)
					{
						screenState = 0;
						slideState[0] = 0;
						Input.clear();
					}
					break;
				}
				break;
			}

		case 4: // 游戏帮助
			{
				// The page scrolls every frame; the back key or a tap on the given region returns
				// to the main menu without moving the cursor.
				helpPage.scroll(15, 50);
				if (Input.isPressed(65536) || Input.isTapped(200, 290, 40, 40))
					screenState = 0;
				break;
			}

		case 5: // 开发者信息
			{
				aboutPage.scroll(15, 50);
				if (Input.isPressed(65536) || Input.isTapped(200, 290, 40, 40))
					screenState = 0;
				break;
			}

		}
	}

	/**
	 * Draws one horizontal line per color on consecutive rows, so the four barColors make a bar
	 * four rows tall, from y to y+3 and from x to x+colWidth.
	 */
	private static void drawColorBars(Graphics graphics, int[] colors, int x, int y, int colWidth)
	{
		// 绘制颜色条
		for (int i = 0; i < colors.length; i++)
		{
			graphics.setColor(colors[i]);
			graphics.drawLine(x, y + i * 1, x + colWidth, y + i * 1);
		}
	}

	/**
	 * Fills a dark box and outlines it in a light color, always 57 px wide, which is the width
	 * every caller passes.
	 */
	private static void drawSlot(Graphics graphics, int x, int y, int w, int h)
	{
		graphics.setColor(0x194a6c);
		graphics.fillRect(x, y, 57, h);

		graphics.setColor(0xa6d4f3);
		graphics.drawRect(x, y, 57, h);
	}

	private void clearInput()
	{
		// 清空已输入的密码。
		if (inputBuffer != null)
			inputBuffer.delete(0, inputBuffer.length());
	}

	/**
	 * Backgrounds come from paths ending 000, 001 and 002 for i from 0 to 2. Music starts only if
	 * sound is enabled.
	 */
	public final void load()
	{
		// 加载背景动画。
		for (int i = 0; i < backgroundImages.length; i++)
			backgroundImages[i] = GfxUtil.loadImage("/j/00" + i + ".png");
		panelImage = GfxUtil.loadImage("/b/406.png");
		//播放背景音乐
		if (GameScreen.audio.isEnabled())
			GameScreen.audio.play("/o/sex.mid");

		// 清空游戏状态的标志位。
		GameState.boughtFlags = null;

		//开始加载大信息字符串语言
		aboutPage = new TextPage(210, 250, "/n/0.txt");
		// Both text pages are laid out in a 210 by 250 area, and render draws them at (15,50).
		helpPage = new TextPage(210, 250, "/n/1.txt");

	}

	/**
	 * Called only on the new-game path; it pauses music whether or not sound is enabled.
	 */
	private void releaseImages()
	{
		for (int i = 0; i < backgroundImages.length; i++)
			backgroundImages[i] = null;

		//停止背景音乐
		GameScreen.audio.pause();
	}

	/**
	 * Reads records "0", "1" and "2". A missing record keeps that slot's previous strings, empty
	 * at first, so confirm ignores the slot.
	 */
	private void loadSaveSlots()
	{
		for (int i = 0; i < 3; i++)
		{
			slotData[i] = GfxUtil.readWriteRecord(true, null, i + "");
			if (slotData[i] == null)
				continue;

			// The label is byte 52, then a dash, then byte 0. These are the same bytes loaded into
			// GameState.worldIndex and GameState.highestStage.
			slotInfo[i][0] = slotData[i][52] + "-" + slotData[i][0];
			// 第53字节为名字的长度，名字从第54字节开始。
			byte[] nameBytes = new byte[slotData[i][53]];
			// Copies exactly as many name bytes as the length byte gives, from offset 54; new
			// String decodes them with the platform's default charset.
			System.arraycopy(slotData[i], 54, nameBytes, 0, nameBytes.length);
			slotInfo[i][1] = new String(nameBytes);
		}

		// 读取新存档标志位
		byte[] tags = GfxUtil.readWriteRecord(true, null, "new");
		if (tags != null)
		{
			for (int i = 0; i < 3; i++)
				slotInfo[i][2] = (tags[i] == 0) ? "" : Strings.lookup("New");
		}

	}
}
